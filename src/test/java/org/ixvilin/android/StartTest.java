/*
 * Drives TvActivity_ under Robolectric through its start-up paths: the help screen leading to
 * first-run setup, saving setup to open the channel menu, leaving with the back key, starting
 * after boot, and resuming an archived programme. Each test puts preferences through the shared
 * prefs field before start() builds the activity, because the activity reads them while it is
 * being set up. TestSupport.idle lets posted work and background HTTP finish before the fragments,
 * found by tag, are checked.
 */
package org.ixvilin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.fragment.tv.TvPagerFragment_;
import org.ixvilin.android.fragment.tv.TvSettingsFragment_;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.stub.PlaylistServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class StartTest {

    /**
     * Built on the application context, so writes here are what the activity reads when start()
     * creates it.
     */
    private final OTTPPrefs_ prefs = new OTTPPrefs_(OTTPApp.get());

    /**
     * Creates, starts and resumes the activity, then idles 200 ms (four 50 ms rounds) so work it
     * posts on start-up has run.
     */
    private TvActivity_ start() throws Exception {
        TvActivity_ a = Robolectric.buildActivity(TvActivity_.class).setup().get();
        TestSupport.idle(200);
        return a;
    }

    private Fragment tag(TvActivity_ a, String t) {
        return a.getSupportFragmentManager().findFragmentByTag(t);
    }

    /**
     * Skips the help screen and the first-run settings, and sets a playlist URL so the app counts
     * as set up; the tests that call this start no server.
     */
    private void configured() {
        prefs.tvTutorialStep().put(1);
        prefs.firstRun().put(false);
        prefs.playlistUrl().put("http://127.0.0.1:1/p.m3u");
    }

    @Test
    public void helpShowsSchemeTutorialAndGoesOnToSetup() throws Exception {
        // Scheme 3 should show the fourth tutorial image, im_tutorial_tv4, checked below.
        prefs.scheme().put(3);
        // Its close button, then the back key, go on to setup.
        for (boolean back : new boolean[]{false, true}) {
            // Reset on each round, because showing the help raises the step to 1, as asserted just
            // after.
            prefs.tvTutorialStep().put(0);
            TvActivity_ a = start();
            DialogFragment help = (DialogFragment) tag(a, "help_tag");
            ImageView image = help.getView().findViewById(R.id.iv_tutorial);
            assertEquals(R.drawable.im_tutorial_tv4, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(1, (int) prefs.tvTutorialStep().get());
            // Setup must not open while the help is still up.
            assertNull(tag(a, "dlg_tag"));
            if (back) {
                help.getDialog().onBackPressed();
            } else {
                help.getView().findViewById(R.id.close_button).performClick();
            }
            TestSupport.idle(200);
            assertNull(tag(a, "help_tag"));
            assertTrue(tag(a, "dlg_tag") instanceof TvSettingsFragment_);
        }
    }

    @Test
    public void firstRunSettingsSaveOpensMenu() throws Exception {
        HttpServer server = PlaylistServer.start(0);
        try {
            // Skips the help, but firstRun keeps its default of true, so the settings screen opens
            // with its "required" label.
            prefs.tvTutorialStep().put(1);
            TvActivity_ a = start();
            View label = a.findViewById(R.id.tv_settings_required);
            assertEquals(View.VISIBLE, label.getVisibility());
            View s = tag(a, "dlg_tag").getView();
            // Drawn over the settings screen, clear of its controls.
            ViewGroup root = (ViewGroup) label.getParent();
            // A higher child index means the label is drawn over the container that holds the
            // settings screen.
            assertTrue(root.indexOfChild(label) > root.indexOfChild(a.findViewById(R.id.container)));
            Rect shown = new Rect(), control = new Rect();
            assertTrue(label.getGlobalVisibleRect(shown));
            // No focusable control of the settings screen may lie under the label's visible area.
            for (View v : s.getFocusables(View.FOCUS_DOWN)) {
                assertFalse(v != s && v.getGlobalVisibleRect(control) && Rect.intersects(shown, control));
            }
            // The server was started on port 0, so the port it got is read back from its address.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/playlist.m3u";
            ((EditText) s.findViewById(R.id.et_playlist)).setText(url);
            s.findViewById(R.id.bt_save).performClick();
            // Longer idle, since saving loads the playlist over HTTP on another thread.
            TestSupport.idle(2000);
            assertNull(tag(a, "dlg_tag"));
            assertEquals(View.GONE, a.findViewById(R.id.tv_settings_required).getVisibility());
            assertTrue(tag(a, "mf_tag") instanceof TvPagerFragment_);
            assertEquals(url, prefs.playlistUrl().get());
            assertFalse(prefs.firstRun().get());
            // The served playlist's first group is expected to be News, in playlist order.
            assertEquals("News", OTTPApp.get().getItems().get(0).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backWithNothingOpenAsksBeforeLeaving() throws Exception {
        configured();
        TvActivity_ a = start();
        assertNotNull(tag(a, "mf_tag"));
        // The first back only closes the menu; no exit dialog appears yet.
        a.onBackPressed();
        TestSupport.idle(100);
        assertNull(tag(a, "mf_tag"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.are_you_sure), shadowOf(d).getTitle().toString());
        // The negative button keeps the app open; only the positive one on the next back finishes
        // it.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(a.isFinishing());
    }

    /**
     * autostart defaults to false, so the first broadcast must start nothing.
     */
    @Test
    public void bootStartsTheAppOnlyWithAutostart() throws Exception {
        Context c = OTTPApp.get();
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(100);
        assertNull(shadowOf(OTTPApp.get()).getNextStartedActivity());
        prefs.autostart().put(true);
        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle(100);
        Intent i = shadowOf(OTTPApp.get()).getNextStartedActivity();
        assertEquals(TvActivity_.class.getName(), i.getComponent().getClassName());
        // The receiver starts the activity from outside an activity, so NEW_TASK must be set.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Builds a Wi-Fi network state that is connected or disconnected, for the ConnectivityManager
     * shadow.
     */
    private NetworkInfo net(boolean on) {
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void restartResumesPlayingArchiveUnlessOffline() throws Exception {
        configured();
        // The key replaces {KEY} in the channel's stream URL when it is played.
        prefs.key().put("K");
        Channel ch = new Channel();
        ch.setTvgId("201");
        ch.setTvgUrl("http://h/stream/201/{KEY}.m3u8");
        ChannelGroup g = new ChannelGroup("Sport");
        g.getChannels().add(ch);
        OTTPApp app = OTTPApp.get();
        app.getItems().add(g);
        for (int i = 0; i < 2; i++) {
            ArchiveEntry e = new ArchiveEntry();
            // Two entries: 1000..1100 and 1100..1200.
            e.setTimeFrom(1000 + i * 100);
            e.setTimeTo(1100 + i * 100);
            app.getPlayingArchivedItems().add(e);
        }
        // Entry 0 is the one to resume, so its times go into the URL.
        app.setPlayingArchivedItem(0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(net(false));
        TvActivity_ a = start();
        // Offline: nothing is played and no menu is shown.
        assertNull(shadowOf((VideoView) a.findViewById(R.id.vv_content)).getVideoURIString());
        assertNull(tag(a, "mf_tag"));
        shadowOf(cm).setActiveNetworkInfo(net(true));
        // A fresh activity, now online, builds the URL from the key and entry 0: {KEY} becomes K
        // and archive=1000, archive_end=1100 are appended.
        a = start();
        assertEquals("http://h/stream/201/K.m3u8?archive=1000&archive_end=1100",
                shadowOf((VideoView) a.findViewById(R.id.vv_content)).getVideoURIString());
        assertNull(tag(a, "mf_tag"));
    }
}
