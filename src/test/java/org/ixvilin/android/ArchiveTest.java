/*
 * Drives TvActivity_ under Robolectric against a PlaylistServer to check archive playback. It
 * covers the icons of past, on-air and planned entries, the URL each kind plays, seeking by keys
 * and by touch with its hint text, and what plays when an entry ends. Before each test the
 * playlist URL is stored, the activity is built and the archive page of the selected category is
 * opened, with cur set to the on-air entry. Playback is faked by passing a Robolectric MediaPlayer
 * holding a 30-minute clip to the video view's prepared and completion listeners.
 */
package org.ixvilin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.stub.PlaylistServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class ArchiveTest {
    private static final int ENTER = KeyEvent.KEYCODE_ENTER, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private HttpServer server;
    private TvActivity_ a;
    private String url;
    private List<ArchiveEntry> items;
    /**
     * The index of the on-air entry in items, set by archivePage; if several were marked current,
     * the last one would win.
     */
    private int cur;
    /**
     * The player's seek bar, whose progress is in seconds: a position of 300000 ms shows as 300.
     */
    private SeekBar sb;

    @Before
    public void start() throws Exception {
        server = PlaylistServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every expected play URL starts with this prefix, and the archive or timeshift parameters
        // follow the "?".
        url = base + "/stream/101/.m3u8?";
        OTTPPrefs_ p = new OTTPPrefs_(OTTPApp.get());
        p.playlistUrl().put(base + "/playlist.m3u");
        // Stored before the activity is built, so it starts with these preferences already in
        // place.
        p.firstRun().put(false);
        p.tvTutorialStep().put(1);
        a = Robolectric.buildActivity(TvActivity_.class).setup().get();
        sb = a.findViewById(R.id.sb_time);
        // Gives the activity time to load from the server before the menu is used.
        TestSupport.idle(1500);
        archivePage(-1);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    // The menu's archive page (category index c, or the selected one when c < 0) through its right key.
    private void archivePage(int c) throws Exception {
        // A category click takes the place of the first right key, so both paths end two steps
        // right of the categories, on the archive page.
        if (c >= 0) {
            ((AdapterView<?>) a.findViewById(R.id.gv_categories)).performItemClick(null, c, 0);
        } else {
            key(RIGHT, 1);
        }
        key(RIGHT, 1);
        TestSupport.idle(1500);
        // Read again on every opening, because the page refills the app's archive list, and cur is
        // recomputed from it.
        items = OTTPApp.get().getArchivedItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCurrent()) {
                cur = i;
            }
        }
    }

    private void pick(int i) {
        ((AdapterView<?>) a.findViewById(R.id.gv_archive)).performItemClick(null, i, 0);
    }

    private void key(int code, int times) {
        for (int i = 0; i < times; i++) {
            // A down and an up together count as one press.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private ShadowVideoView vv() {
        return shadowOf((VideoView) a.findViewById(R.id.vv_content));
    }

    private String video() {
        return vv().getVideoURIString();
    }

    private String hint() {
        return ((TextView) a.findViewById(R.id.tv_seek_info)).getText().toString();
    }

    private String range(ArchiveEntry e) {
        // For a past entry, the expected URL carries its start and end seconds as archive and
        // archive_end.
        return url + "archive=" + e.getTimeFrom() + "&archive_end=" + e.getTimeTo();
    }

    private MediaPlayer prepared(int position) throws Exception {
        // Registers a 1800000 ms clip under the data source "m" so that prepare succeeds under
        // Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("m"), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("m");
        mp.prepare();
        // The position is set before the listener runs, so the activity sees playback already that
        // far in.
        shadowOf(mp).setCurrentPosition(position);
        vv().getOnPreparedListener().onPrepared(mp);
        TestSupport.idle(1500);
        return mp;
    }

    // Seek mode on the focused bar, as up (controls) and ENTER give it.
    private void seekMode() {
        key(KeyEvent.KEYCODE_DPAD_UP, 1);
        sb.requestFocus();
        key(ENTER, 1);
    }

    @Test
    public void archiveMarksPlaysSeeksAndGoesOn() throws Exception {
        AdapterView<?> grid = a.findViewById(R.id.gv_archive);
        for (int i = 0; i < items.size(); i++) {
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_icon);
            int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
            // Entries before the on-air one show done, the on-air one shows play, and later ones
            // show plan.
            assertEquals(i < cur ? R.drawable.ic_done : i == cur ? R.drawable.ic_play_small : R.drawable.ic_plan, res);
        }
        // The steps below need three past entries and at least one planned entry.
        assertTrue(cur > 2 && cur < items.size() - 1);
        pick(cur - 3);
        assertEquals(range(items.get(cur - 3)), video());
        MediaPlayer mp = prepared(0);
        seekMode();
        assertEquals("0:00", hint());
        // Each right key moves the target by 10 seconds, so six keys give +1:00.
        key(RIGHT, 6);
        assertEquals("+1:00", hint());
        key(ENTER, 1);
        TestSupport.idle(200);
        // ENTER applies the offset: 0 + 60 s gives 60000 ms.
        assertEquals(60000, mp.getCurrentPosition());
        // When a past entry finishes, the entry after it in the list plays, here cur - 2.
        vv().getOnCompletionListener().onCompletion(mp);
        assertEquals(range(items.get(cur - 2)), video());
        a.findViewById(R.id.ib_menu).performClick();
        archivePage(-1);
        pick(cur);
        // The on-air entry plays as a timeshift from its start time, with a timenow parameter.
        assertTrue(video(), video().startsWith(url + "timeshift=" + items.get(cur).getTimeFrom() + "&timenow="));
    }

    @Test
    public void seekHintsOfPastEntryByKeysAndTouch() throws Exception {
        pick(cur - 3);
        MediaPlayer mp = prepared(300000);
        assertEquals(300, sb.getProgress());
        seekMode();
        // From 300 s, seven left keys give -70 s, shown as -1:10, and fourteen right keys then
        // reach +70 s.
        key(LEFT, 7);
        assertEquals("-1:10", hint());
        key(RIGHT, 14);
        assertEquals("+1:10", hint());
        key(LEFT, 2);
        assertEquals("0:00", hint());
        SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(sb);
        // Dragging to 900 s from a position of 300 s shows the +10:00 difference.
        sb.setProgress(900);
        l.onProgressChanged(sb, 900, true);
        assertEquals("+10:00", hint());
        l.onStopTrackingTouch(sb);
        TestSupport.idle(200);
        // Releasing the touch seeks the player to 900 s, which is 900000 ms.
        assertEquals(900000, mp.getCurrentPosition());
    }

    @Test
    public void seekHintsOfCurrentEntryAndTimeshiftOffset() throws Exception {
        ArchiveEntry e = items.get(cur);
        // On air for an hour already, so there is room to move back without reaching live.
        e.setTimeFrom(System.currentTimeMillis() / 1000 - 3600);
        pick(cur);
        prepared(0);
        // A touch without a move leaves seek mode: the bar is enabled and goes on.
        SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
        int touched = sb.getProgress();
        l.onStartTrackingTouch(sb);
        l.onStopTrackingTouch(sb);
        TestSupport.idle(2100);
        // After 2.1 s the bar has moved on, which shows that tracking resumed.
        assertTrue(sb.isEnabled() && sb.getProgress() > touched);
        int s = sb.getProgress();
        seekMode();
        key(RIGHT, 7);
        assertEquals("+1:10", hint());
        key(LEFT, 1);
        assertEquals("0:00", hint());
        key(RIGHT, 1);
        key(ENTER, 1);
        // The new timeshift start is the entry's start, plus the bar position in seconds, plus the
        // 70 s offset.
        assertTrue(video(), video().startsWith(url + "timeshift=" + (e.getTimeFrom() + s + 70) + "&timenow="));
        prepared(0);
        seekMode();
        key(LEFT, 7);
        assertEquals("-1:10", hint());
        l.onStartTrackingTouch(sb);
        assertEquals("0:00", hint());
        // 3590 s into a programme that began 3600 s ago is ten seconds before now, and the hint
        // shows Live.
        sb.setProgress(3590);
        l.onProgressChanged(sb, 3590, true);
        assertEquals("Live", hint());
        // Menu in seek mode leaves it: the bar goes on under the settings.
        key(KeyEvent.KEYCODE_MENU, 1);
        TestSupport.idle(1100);
        // Two reads 1.1 s apart show the bar still advancing.
        int m = sb.getProgress();
        TestSupport.idle(1100);
        assertTrue(sb.getProgress() > m);
    }

    @Test
    public void nextEntryComesFromPlayingListAfterArchivePageRefill() throws Exception {
        pick(0);
        // Kept from entry 0's play; once the page is refilled for category 1, a completion must
        // still take the next entry from this list.
        List<ArchiveEntry> playing = OTTPApp.get().getPlayingArchivedItems();
        a.findViewById(R.id.ib_menu).performClick();
        archivePage(1);
        vv().getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(range(playing.get(1)), video());
        // Steps back left before category 0's archive page is opened.
        key(LEFT, 2);
        archivePage(0);
        long now = System.currentTimeMillis() / 1000;
        // The on-air entry ends a second from now, so its timeshift play reaches its end at once.
        items.get(cur).setTimeFrom(now - 1);
        items.get(cur).setTimeTo(now + 1);
        pick(cur);
        // Taken by index from the playing list before the page is refilled for another category.
        ArchiveEntry next = playing.get(cur + 1);
        a.findViewById(R.id.ib_menu).performClick();
        archivePage(1);
        prepared(0);
        TestSupport.idle(1500);
        // After the on-air entry ends, the following entry starts as a timeshift from its own
        // start.
        assertTrue(video(), video().startsWith(url + "timeshift=" + next.getTimeFrom() + "&timenow="));
    }
}
