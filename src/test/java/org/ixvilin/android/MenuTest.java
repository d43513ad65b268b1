/*
 * Checks the menu side of TvActivity_ under Robolectric against a local stub playlist server. The
 * tests cover how a playlist becomes the category grid and channel groups, the alert shown for a
 * body that is not a playlist, D-pad paging between the categories, channels and archive pages,
 * the clock tick, and opening settings. The static helpers start and key seed prefs, build the
 * activity and press keys, and SettingsTest reuses both. Each test must assign server, because the
 * @After method stops it.
 */
package org.ixvilin.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Date;

import org.ixvilin.android.activity.TvActivity;
import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.stub.PlaylistServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class MenuTest {

    /**
     * Assigned by each test before the activity starts; stop() dereferences it after every test.
     */
    HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Reads the port back from the bound address, so the URL matches whatever port the stub
     * actually took.
     */
    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Prefs are written before the activity is built so that setup reads them: the playlist URL
     * points at the stub, and with firstRun false the first-run settings view is skipped. The idle
     * afterwards gives the playlist load time to finish before callers inspect views.
     */
    static TvActivity_ start(HttpServer server, String path) throws Exception {
        OTTPPrefs_ p = new OTTPPrefs_(OTTPApp.get());
        p.playlistUrl().put(base(server) + path);
        p.firstRun().put(false);
        p.tvTutorialStep().put(1);
        TvActivity_ a = Robolectric.buildActivity(TvActivity_.class).setup().get();
        TestSupport.idle(2000);
        return a;
    }

    /**
     * Fails the test unless onKeyDown consumed the key, then idles so that UI changes posted by
     * the key are applied before the caller checks visibility.
     */
    static void key(TvActivity_ a, int code) throws Exception {
        assertTrue(a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        TestSupport.idle(1000);
    }

    @Test
    public void playlistBecomesGroupsAndChannels() throws Exception {
        server = PlaylistServer.start(0);
        // Opening the activity loads this playlist, whose header sets the EPG and logo bases
        // checked below.
        TvActivity_ a = start(server, "/playlist.m3u");
        OTTPPrefs_ p = new OTTPPrefs_(a);
        assertEquals(base(server), p.urlEpg().get());
        assertEquals(base(server) + "/logo/", p.urlLogo().get());
        GridView grid = a.findViewById(R.id.gv_categories);
        // Titles are joined with a trailing comma so that one assertion checks both the set and
        // the order; Settings is the seventh entry, position 6, which the last test clicks.
        String titles = "";
        for (int i = 0; i < grid.getCount(); i++) {
            titles += ((ChannelGroup) grid.getItemAtPosition(i)).getTitle() + ",";
        }
        assertEquals("News,Sport,Movie,Music,Children,Adult,Settings,", titles);
        // Group index 1 is Sport; its first channel keeps the {KEY} placeholder in its model URL,
        // and the placeholder is replaced only when the channel plays.
        Channel c = OTTPApp.get().getItems().get(1).getChannels().get(0);
        assertEquals("Sport Arena", c.getTvgName());
        assertEquals(base(server) + "/stream/201/{KEY}.m3u8", c.getTvgUrl());
    }

    @Test
    public void notAPlaylistShowsFormatAlert() throws Exception {
        server = PlaylistServer.start(0);
        // The stub serves a body that is not a playlist, so the activity shows the format alert
        // and leaves the item list empty.
        TvActivity_ a = start(server, "/bad.txt");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.try_ottclub_tv), shadowOf(d).getMessage().toString());
        assertTrue(OTTPApp.get().getItems().isEmpty());
    }

    @Test
    public void pagesKeysSettingsAndClock() throws Exception {
        server = PlaylistServer.start(0);
        TvActivity_ a = start(server, "/playlist.m3u");
        FragmentManager fm = a.getSupportFragmentManager();
        // The menu fragment is found by its "mf_tag" tag, and each page is looked up inside its
        // root view.
        View v = fm.findFragmentByTag("mf_tag").getView();
        View cats = v.findViewById(R.id.vg_pager_categories), arch = v.findViewById(R.id.vg_pager_archive);
        ExpandableListView chans = v.findViewById(R.id.elv_channels);
        // The first DPAD_RIGHT moves from the categories page to the channels page, whose first
        // group is News.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, chans.getVisibility());
        assertEquals(View.GONE, cats.getVisibility());
        assertEquals("News", ((ChannelGroup) chans.getExpandableListAdapter().getGroup(0)).getTitle());
        // A second DPAD_RIGHT opens the archive page for the first channel, News One, with more
        // than two archive entries.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, arch.getVisibility());
        assertEquals("News One", ((TextView) arch.findViewById(R.id.tv_name_ticker)).getText().toString());
        assertTrue(((GridView) arch.findViewById(R.id.gv_archive)).getCount() > 2);
        // Each DPAD_LEFT steps back one page, from archive to channels and then to categories.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, chans.getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, cats.getVisibility());

        TextView clock = v.findViewById(R.id.tv_pager_clock);
        // The clock is cleared first, so the assertion proves that the TIME_TICK broadcast rewrote
        // it in SDF_TIME format.
        clock.setText("");
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(getMainLooper()).idle();
        assertEquals(TvActivity.SDF_TIME.format(new Date()), clock.getText().toString());

        // The settings button opens the "dlg_tag" dialog, and back removes it.
        v.findViewById(R.id.ib_pager_settings).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("dlg_tag"));
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(fm.findFragmentByTag("dlg_tag"));
        GridView grid = v.findViewById(R.id.gv_categories);
        // Position 6 is the Settings category, so clicking it opens the same dialog.
        grid.performItemClick(null, 6, 6);
        shadowOf(getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("dlg_tag"));
    }
}
