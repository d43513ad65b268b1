/*
 * Checks the views that the menu's adapters build against a PlaylistServer with colour scheme 2.
 * It covers the category grid's text colours and drawables, a channel row's title, current
 * programme, progress bar and logo, each group's icon, and the archive rows around the on-air
 * entry. The test walks the menu with right keys and builds each row straight from the page's
 * adapter, through getView, getChildView or getGroupView, with no recycled view.
 */
package org.ixvilin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.adapter.ChannelListAdapter;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.stub.PlaylistServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class AdaptersTest {

    /**
     * Compares drawables by the resource id that Robolectric's shadow recorded when inflating
     * them.
     */
    static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void rowsShowMarksColoursIconsLogoAndProgress() throws Exception {
        HttpServer server = PlaylistServer.start(0);
        OTTPPrefs_ p = new OTTPPrefs_(OTTPApp.get());
        // Scheme 2 is blueColor in SchemeUtils' table, which is the selected-state colour checked
        // below.
        p.scheme().put(2);
        TvActivity_ a = MenuTest.start(server, "/playlist.m3u");
        int green = a.getColor(R.color.green_text_color), white = a.getColor(R.color.white_text_color);

        GridView grid = a.findViewById(R.id.gv_categories);
        TextView news = text(grid.getAdapter().getView(0, null, grid), R.id.tv_title);
        // Position 6 is the settings entry: it carries a right-hand drawable, while the first
        // category has none.
        TextView settings = text(grid.getAdapter().getView(6, null, grid), R.id.tv_title);
        assertEquals(white, news.getTextColors().getDefaultColor());
        assertEquals(a.getColor(R.color.blueColor),
                news.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertNull(news.getCompoundDrawables()[2]);
        assertEquals(R.drawable.ic_tv_settings_selector3, res(settings.getCompoundDrawables()[2]));

        MenuTest.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        ExpandableListView chans = a.findViewById(R.id.elv_channels);
        ChannelListAdapter ca = (ChannelListAdapter) chans.getExpandableListAdapter();
        View row = ca.getChildView(0, 0, false, null, chans);
        // Gives the row's pending work time to finish before its views and the channel's programme
        // fields are read.
        TestSupport.idle(1000);
        Channel c = ca.getChild(0, 0);
        assertEquals("News One", text(row, R.id.tv_title).getText().toString());
        assertEquals(c.getProgramName(), text(row, R.id.tv_name).getText().toString());
        assertFalse(c.getProgramName().isEmpty());
        SeekBar bar = row.findViewById(R.id.sb_time);
        // The bar spans the programme's length in seconds, and its progress is the seconds since
        // it began, within 5 seconds.
        assertEquals(c.getTimeTo() - c.getTimeFrom(), bar.getMax());
        assertEquals(System.currentTimeMillis() / 1000 - c.getTimeFrom(), bar.getProgress(), 5);
        // The logo URL is urlLogo plus "101.png"; finding it in the memory cache shows that the
        // row requested it.
        assertFalse(MemoryCacheUtils.findCacheKeysForImageUri(p.urlLogo().get() + "101.png",
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // The expected left icon of each of the seven groups in playlist order; the first and last
        // both use the general icon.
        int[] icons = {R.drawable.ic_general, R.drawable.ic_sport, R.drawable.ic_movie, R.drawable.ic_music,
                R.drawable.ic_children, R.drawable.ic_adult, R.drawable.ic_general};
        // A separate adapter over the app's full group list, so every group view can be built
        // whatever the menu is showing.
        ChannelListAdapter all = new ChannelListAdapter(a, OTTPApp.get().getItems(), p.urlLogo().get());
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], res(text(all.getGroupView(i, false, null, chans), R.id.tv_title).getCompoundDrawables()[0]));
        }

        MenuTest.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        GridView arch = a.findViewById(R.id.gv_archive);
        List<ArchiveEntry> items = OTTPApp.get().getArchivedItems();
        // cur - 1 and cur + 1 are read below, so the on-air entry must have entries on both sides.
        int cur = 0;
        while (!items.get(cur).isCurrent()) {
            cur++;
        }
        // Done, playing and planned rows (their icons: ArchiveTest.archiveMarksPlaysSeeksAndGoesOn).
        int[][] want = {{green, green, View.INVISIBLE}, {green, white, View.VISIBLE}, {white, white, View.INVISIBLE}};
        // Past entries show both times green and no bar, the on-air entry a green start, a white
        // end and a visible bar, and planned entries both times white and no bar.
        for (int i = 0; i < 3; i++) {
            View r = arch.getAdapter().getView(cur - 1 + i, null, arch);
            assertEquals(want[i][0], text(r, R.id.tv_from).getCurrentTextColor());
            assertEquals(want[i][1], text(r, R.id.tv_to).getCurrentTextColor());
            assertEquals(want[i][2], r.findViewById(R.id.sb_time).getVisibility());
        }
        // Frees the server started at the top of the test.
        server.stop(0);
    }
}
