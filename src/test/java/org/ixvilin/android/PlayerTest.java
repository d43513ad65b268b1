/*
 * Checks playback in TvActivity_ against a fresh stub server per test. Prefs carry the key "K7",
 * so a channel's {KEY} URL resolves to base/stream/<id>/K7.m3u8. start waits until the playlist
 * has loaded; the helpers find channels by tvg id, read the URI from ShadowVideoView and fire
 * onPrepared by hand. The tests cover the programme guide and its refresh, the parental PIN,
 * favorites, resize modes, play/pause, the control panel timing, Nexus volume and the HDMI
 * broadcasts.
 */
package org.ixvilin.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static android.view.KeyEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.ixvilin.android.activity.TvActivity;
import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.stub.PlaylistServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class PlayerTest {

    private HttpServer server;
    private String base;
    /**
     * Bound to the application context, so these values are the ones the activity reads at setup.
     */
    private OTTPPrefs_ prefs;

    @Before
    public void setUp() throws Exception {
        server = PlaylistServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs = new OTTPPrefs_(OTTPApp.get());
        prefs.playlistUrl().put(base + "/playlist.m3u");
        prefs.firstRun().put(false);
        prefs.tvTutorialStep().put(1);
        prefs.key().put("K7");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private TvActivity_ start() throws Exception {
        // Polls up to 100 times until the playlist has items. A timeout is not an error here; the
        // later assertions fail instead.
        TvActivity_ a = Robolectric.buildActivity(TvActivity_.class).setup().get();
        until(() -> !OTTPApp.get().getItems().isEmpty(), 100);
        return a;
    }

    /**
     * Checks the condition before each idle and stops at the first true result. After steps idles
     * it returns without failing, so callers assert on their own.
     */
    private static void until(Callable<Boolean> done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.call(); i++) {
            TestSupport.idle(100);
        }
    }

    /**
     * Linear search across every group for the tvg id; it returns null when no channel matches,
     * and callers dereference the result directly, so the id must exist in the stub playlist.
     */
    private static Channel ch(String id) {
        for (ChannelGroup g : OTTPApp.get().getItems()) {
            for (Channel c : g.getChannels()) {
                if (id.equals(c.getTvgId())) {
                    return c;
                }
            }
        }
        return null;
    }

    private static ShadowVideoView video(TvActivity a) {
        return shadowOf((VideoView) a.findViewById(R.id.vv_content));
    }

    /**
     * Returns null while nothing has been played, which the parental tests use to show that
     * playback waits for the PIN.
     */
    private static String uri(TvActivity a) {
        return video(a).getVideoURIString();
    }

    /**
     * The expected playing URL: the stub base, the channel id, and K7 in place of {KEY}.
     */
    private String stream(String id) {
        return base + "/stream/" + id + "/K7.m3u8";
    }

    private static String text(TvActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Guide times are Unix seconds, so they are scaled to milliseconds and formatted with the
     * activity's own SDF_TIME, which makes the strings compare exactly.
     */
    private static String hm(JSONObject o, String k) throws Exception {
        return TvActivity.SDF_TIME.format(new Date(o.getLong(k) * 1000));
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Opens the channel, drains the main looper, then fires the VideoView's onPrepared as the
     * framework would once the stream is ready. The player is returned so that tests can read its
     * volume through its shadow.
     */
    private static MediaPlayer play(TvActivity_ a, String id) {
        a.open(ch(id));
        idle();
        MediaPlayer mp = new MediaPlayer();
        video(a).getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    /**
     * Unlike MenuTest.key, this neither asserts nor idles; it only reports whether the activity
     * consumed the key.
     */
    private static boolean key(TvActivity a, int code) {
        return a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
    }

    /**
     * The first child of the dialog's view is the PIN field. The method types text and reports
     * whether OK is enabled: "000" leaves it disabled and "0000" enables it.
     */
    private static boolean pin(AlertDialog d, String text) {
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(text);
        return d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
    }

    /**
     * Returns the latest dialog, not necessarily one shown by this open. When no PIN is asked it
     * is an earlier dialog or null, which is how the tests detect that none appeared.
     */
    private static AlertDialog ask(TvActivity_ a, String id) throws Exception {
        a.open(ch(id));
        TestSupport.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private JSONObject[] programmes(String id) throws Exception {
        // The "\A" delimiter makes the whole response body one token, and the stub's full schedule
        // for the channel is parsed from it.
        JSONArray all = new JSONArray(new Scanner(new URL(base + "/channel/" + id).openStream()).useDelimiter("\\A").next());
        long now = System.currentTimeMillis() / 1000;
        int i = 0;
        // Skips entries already over. For example, with time_to values of now-10 and now+300 the
        // loop stops at index 1, and entries 1 and 2 are returned as current and next.
        while (all.getJSONObject(i).getLong("time_to") <= now) {
            i++;
        }
        return new JSONObject[] {all.getJSONObject(i), all.getJSONObject(i + 1)};
    }

    @Test
    public void pickedChannelPlaysKeyedUrlLogoAndProgrammes() throws Exception {
        TvActivity_ a = start();
        OTTPApp.get().setSelectedCategoryIndex(0);
        // Selecting category 0 makes the activity fetch programmes for its channels; the wait ends
        // once 101 has a current programme name.
        a.categorySelected();
        until(() -> ch("101").getProgramName() != null, 50);
        // As if its programme had just begun: the first refresh tick still fetches it.
        ch("101").setTimeFrom(System.currentTimeMillis() / 1000);
        ((ExpandableListView) a.findViewById(R.id.elv_channels)).performItemClick(null, 1, 0);
        assertEquals(stream("101"), uri(a));
        // Only the prefix is checked, since the loading URI may carry more after the file name.
        String logo = ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(R.id.iv_logo));
        assertTrue(logo, logo.startsWith(base + "/logo/101.png"));
        // The programme panel fills in only after the player reports prepared, so onPrepared is
        // fired by hand and the test waits for the next programme's name.
        video(a).getOnPreparedListener().onPrepared(new MediaPlayer());
        until(() -> text(a, R.id.tv_name_next).length() > 0, 50);
        JSONObject[] p = programmes("101");
        assertEquals(p[0].getString("name"), text(a, R.id.tv_name));
        assertEquals(hm(p[0], "time"), text(a, R.id.tv_from));
        assertEquals(p[1].getString("name"), text(a, R.id.tv_name_next));
        assertEquals(hm(p[1], "time_to"), text(a, R.id.tv_to_next));
        SeekBar bar = a.findViewById(R.id.sb_time);
        // The bar's max is the programme length in seconds and its progress is the elapsed
        // seconds, allowing 5 seconds of drift. For example, time 1000, time_to 4600 and now 2000
        // give max 3600 and progress 1000, so the label shows the remaining 2600 seconds.
        assertEquals(p[0].getLong("time_to") - p[0].getLong("time"), bar.getMax());
        assertEquals(System.currentTimeMillis() / 1000 - p[0].getLong("time"), bar.getProgress(), 5);
        assertEquals(a.getString(R.string.remaining) + " " + Channel.getDurationString(bar.getMax() - bar.getProgress()),
                text(a, R.id.tv_duration));
        // The programme ends; the guide, asked in the second that "B" starts, has "C" after it.
        // Its first answer on the current programme fails, and the refresh goes on to ask again.
        int[] asked = {0};
        // A second guide server on any free port. /channel_now answers with a JSON object naming B
        // as current; every other path answers with the A, B, C array of 600-second shows around
        // now.
        HttpServer epg = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        epg.createContext("/", ex -> {
            long now = System.currentTimeMillis() / 1000;
            byte[] body = (ex.getRequestURI().getPath().equals("/channel_now") ? "{\"101\":" + show("B", now) + "}"
                    : "[" + show("A", now - 600) + "," + show("B", now) + "," + show("C", now + 600) + "]").getBytes();
            // Only /channel_now bodies start with '{'. The post-increment makes only the first
            // such request get 500, and later requests get 200.
            ex.sendResponseHeaders(body[0] == '{' && asked[0]++ == 0 ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        epg.start();
        // Points the activity's guide base at this server, then clears the stored start time; the
        // wait ends once the display shows B.
        prefs.urlEpg().put("http://127.0.0.1:" + epg.getAddress().getPort());
        ch("101").setTimeFrom(0);
        until(() -> text(a, R.id.tv_name).equals("B"), 50);
        // The server is stopped before asserting. The assertions repeat the wait condition because
        // until returns silently on timeout.
        epg.stop(0);
        assertEquals("B", text(a, R.id.tv_name));
        assertEquals("C", text(a, R.id.tv_name_next));
    }

    /**
     * Builds one guide entry as JSON text with a fixed 600-second length and an empty descr;
     * show("C", now + 600) begins exactly as B ends.
     */
    private static String show(String name, long from) {
        return "{\"name\":\"" + name + "\",\"time\":" + from + ",\"time_to\":" + (from + 600) + ",\"descr\":\"\"}";
    }

    @Test
    public void adultChannelAsksPinOnceUntilReset() throws Exception {
        // Parental control is enabled before start so that adult channel 601 asks for a PIN.
        prefs.parentalEnabled().put(true);
        TvActivity_ a = start();
        AlertDialog d = ask(a, "601");
        assertNull(uri(a));
        // Three digits keep OK disabled, and four digits enable it; "0000" is accepted and starts
        // the stream.
        assertFalse(pin(d, "000"));
        assertTrue(pin(d, "0000"));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(stream("601"), uri(a));
        // After switching to 101 and back, no new dialog appears, the latest is still d, and 601
        // plays, so access is remembered. resetParentalAccess makes the next open ask again.
        a.open(ch("101"));
        assertSame(d, ask(a, "601"));
        assertEquals(stream("601"), uri(a));
        a.resetParentalAccess();
        assertNotSame(d, ask(a, "601"));
    }

    @Test
    public void parentalGate_onlyAdultWithControlOnAndCancelKeepsPlaying() throws Exception {
        TvActivity_ a = start();
        // Without parentalEnabled set, the adult channel plays with no dialog.
        ask(a, "601");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(stream("601"), uri(a));
        prefs.parentalEnabled().put(true);
        // With control on, non-adult channel 101 still plays without asking.
        ask(a, "101");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(stream("101"), uri(a));
        AlertDialog d = ask(a, "601");
        // Cancel hides the dialog and leaves the earlier channel 101 playing.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(stream("101"), uri(a));
    }

    @Test
    public void starTogglesWithHintAndIsKept() throws Exception {
        TvActivity_ a = start();
        a.open(ch("201"));
        View star = a.findViewById(R.id.ib_favorites);
        assertFalse(star.isSelected());
        star.performClick();
        assertTrue(star.isSelected());
        assertEquals(a.getString(R.string.added_to_favorites), text(a, R.id.tv_favorites_info));
        // Re-running FavoritesService.init and starting a second activity shows that the star
        // state comes back from what was saved, not from the first activity's views.
        org.ixvilin.android.utils.FavoritesService.init(OTTPApp.get());
        TvActivity_ b = start();
        b.open(ch("201"));
        View star2 = b.findViewById(R.id.ib_favorites);
        assertTrue(star2.isSelected());
        star2.performClick();
        assertFalse(star2.isSelected());
        assertEquals(b.getString(R.string.removed_from_favorites), text(b, R.id.tv_favorites_info));
    }

    @Test
    @Config(qualifiers = "w960dp-h720dp-land-mdpi")
    public void resizeCyclesKeptPerChannelAndAsDefault() throws Exception {
        TvActivity_ a = start();
        a.open(ch("101"));
        View v = a.findViewById(R.id.vv_content);
        // The view's tag holds the current resize mode, which starts as aspect_fill.
        assertEquals("aspect_fill", v.getTag());
        LayoutParams fill = v.getLayoutParams();
        // The button and a long press of DPAD_DOWN both advance the cycle aspect_fill →
        // fit_to_screen → center_crop, and each step is saved as resizeMode.
        a.findViewById(R.id.ib_resize).performClick();
        assertEquals("fit_to_screen", v.getTag());
        assertEquals("fit_to_screen", prefs.resizeMode().get());
        LayoutParams fit = v.getLayoutParams();
        assertTrue(a.onKeyLongPress(KEYCODE_DPAD_DOWN, new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_DOWN)));
        assertEquals("center_crop", v.getTag());
        assertEquals("center_crop", prefs.resizeMode().get());
        LayoutParams crop = v.getLayoutParams();
        assertEquals(LayoutParams.MATCH_PARENT, fit.width);
        // fit_to_screen fills the width, and center_crop is larger than aspect_fill in both
        // dimensions.
        assertTrue(fill.width > 0 && crop.width > fill.width && crop.height > fill.height);
        // Channel 201 has no mode of its own, so it takes the saved default center_crop. Changing
        // 201 to aspect_fill leaves 101 on center_crop.
        a.open(ch("201"));
        assertEquals("center_crop", v.getTag());
        a.findViewById(R.id.ib_resize).performClick();
        assertEquals("aspect_fill", v.getTag());
        a.open(ch("101"));
        assertEquals("center_crop", v.getTag());
    }

    @Test
    public void resizeRules_noChannelNoChange() throws Exception {
        TvActivity_ a = start();
        // With no channel open, the resize button changes neither the tag nor the saved mode.
        a.findViewById(R.id.ib_resize).performClick();
        assertNull(a.findViewById(R.id.vv_content).getTag());
        assertEquals("aspect_fill", prefs.resizeMode().get());
    }

    @Test
    public void buttonAndMediaKeyPauseAndStart() throws Exception {
        TvActivity_ a = start();
        play(a, "101");
        View button = a.findViewById(R.id.ib_play_pause);
        // Once prepared, the button is enabled and selected while playing. A click pauses and
        // deselects it, and the media key resumes and selects it again.
        assertTrue(button.isEnabled() && button.isSelected());
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, video(a).getCurrentVideoState());
        assertFalse(button.isSelected());
        assertTrue(key(a, KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertTrue(button.isSelected());
    }

    @Test
    public void keysShowAndHidePanelTimeoutAndClock() throws Exception {
        TvActivity_ a = start();
        // With the clock enabled, its panel rests at zero translation.
        assertEquals(0f, a.findViewById(R.id.vg_top_panel_clock).getTranslationY(), 0);
        play(a, "101");
        View panel = a.findViewById(R.id.vg_controls_large);
        // After onPrepared the control panel is hidden. DPAD_UP shows it at zero translation,
        // DPAD_DOWN hides it slid downwards, and back also hides it.
        TestSupport.idle(400);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(key(a, KEYCODE_DPAD_UP));
        TestSupport.idle(400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0);
        assertTrue(key(a, KEYCODE_DPAD_DOWN));
        TestSupport.idle(400);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(panel.getTranslationY() > 0);
        key(a, KEYCODE_DPAD_UP);
        a.onBackPressed();
        TestSupport.idle(400);
        assertEquals(View.GONE, panel.getVisibility());
        key(a, KEYCODE_DPAD_UP);
        // Once shown and left alone, the panel hides after at least 10 seconds of wall time; the
        // wait allows up to 150 idles.
        long shown = System.currentTimeMillis();
        until(() -> panel.getVisibility() == View.GONE, 150);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(System.currentTimeMillis() - shown >= 10000);
        // ENTER opens the menu fragment.
        assertTrue(key(a, KEYCODE_ENTER));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("mf_tag"));
        // With the clock turned off, a new activity starts with the clock panel slid up, at
        // negative translation.
        prefs.clockEnabled().put(false);
        TvActivity_ b = start();
        assertTrue(b.findViewById(R.id.vg_top_panel_clock).getTranslationY() < 0);
    }

    @Test
    public void nexusVolumeStepsShowsAndKeeps() throws Exception {
        // The model is set before start; the volume keys act only on this model, as the next test
        // shows.
        ShadowBuild.setModel("Nexus Player");
        TvActivity_ a = start();
        MediaPlayer mp = play(a, "101");
        assertTrue(key(a, KEYCODE_DPAD_LEFT));
        assertTrue(key(a, KEYCODE_DPAD_LEFT));
        // Two presses of DPAD_LEFT take the level from 99 to 97.
        assertEquals("97%", text(a, R.id.tv_tuning));
        assertEquals(97, (int) prefs.nexusVolume().get());
        // The player volume is logarithmic: 1 - ln(100 - 97) / ln(100) = 1 - ln 3 / ln 100 ≈
        // 0.761.
        assertEquals(1 - Math.log(3) / Math.log(100), shadowOf(mp).getLeftVolume(), 1e-4);
        key(a, KEYCODE_DPAD_RIGHT);
        assertEquals("98%", text(a, R.id.tv_tuning));
        assertEquals(98, (int) prefs.nexusVolume().get());
    }

    @Test
    public void volumeRules_clampedAndOnlyNexusWithPanelHidden() throws Exception {
        ShadowBuild.setModel("Nexus Player");
        prefs.nexusVolume().put(1);
        TvActivity_ a = start();
        play(a, "101");
        // The stored level starts at 1, and two presses stop at 0 instead of going to -1.
        key(a, KEYCODE_DPAD_LEFT);
        key(a, KEYCODE_DPAD_LEFT);
        assertEquals("0%", text(a, R.id.tv_tuning));
        assertEquals(0, (int) prefs.nexusVolume().get());
        // 102 presses of DPAD_RIGHT stop at 99, the upper limit.
        for (int i = 0; i < 102; i++) {
            key(a, KEYCODE_DPAD_RIGHT);
        }
        assertEquals("99%", text(a, R.id.tv_tuning));
        assertEquals(99, (int) prefs.nexusVolume().get());
        // With the panel shown, DPAD_LEFT no longer changes the volume.
        key(a, KEYCODE_DPAD_UP);
        key(a, KEYCODE_DPAD_LEFT);
        assertEquals(99, (int) prefs.nexusVolume().get());
        // On another model the key leaves the stored level alone and no tuning label appears.
        ShadowBuild.setModel("Other");
        TvActivity_ b = start();
        play(b, "101");
        key(b, KEYCODE_DPAD_LEFT);
        assertEquals(99, (int) prefs.nexusVolume().get());
        assertEquals("", text(b, R.id.tv_tuning));
    }

    @Test
    public void hdmiBroadcastsStopAndReopenTimeTickUpdatesClock() throws Exception {
        TvActivity_ a = start();
        play(a, "101");
        // The off broadcast stops the video, and the on broadcast starts the same stream again.
        a.sendBroadcast(new Intent("org.ixvilin.android.broadcast.off"));
        idle();
        assertEquals(ShadowVideoView.STOP, video(a).getCurrentVideoState());
        a.sendBroadcast(new Intent("org.ixvilin.android.broadcast.on"));
        idle();
        assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
        assertEquals(stream("101"), uri(a));
        ((TextView) a.findViewById(R.id.tv_small_clock)).setText("");
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(TvActivity.SDF_TIME.format(new Date()), text(a, R.id.tv_small_clock));
    }
}
