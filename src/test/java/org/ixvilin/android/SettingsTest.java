/*
 * Drives the settings dialog of TvActivity_ ("dlg_tag"). One test checks that each option is
 * stored in prefs and applied at once to the player and the open menu; another covers the parental
 * switch and PIN change; the last covers the first-run automatic and manual views. start seeds
 * prefs and builds the activity, settings opens the dialog with the MENU key, and channel builds a
 * Channel that is in no playlist so that stream URLs are predictable.
 */
package org.ixvilin.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import org.ixvilin.android.activity.TvActivity_;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.utils.TVFontSizeUtils;
import org.ixvilin.stub.PlaylistServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.SCREEN)
public class SettingsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own handle to the application's
     * prefs.
     */
    private final OTTPPrefs_ prefs = new OTTPPrefs_(OTTPApp.get());
    private TvActivity_ a;

    /**
     * With configured false, firstRun and playlistUrl stay unset, so startup shows settings in its
     * automatic view.
     */
    private void start(boolean configured) throws Exception {
        prefs.tvTutorialStep().put(1);
        if (configured) {
            prefs.firstRun().put(false);
            prefs.playlistUrl().put("http://127.0.0.1:1/p.m3u");
        }
        a = Robolectric.buildActivity(TvActivity_.class).setup().get();
        TestSupport.idle(200);
    }

    /**
     * The MENU key opens settings, and the dialog's root view is returned for clicking.
     */
    private View settings() throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestSupport.idle(100);
        return a.getSupportFragmentManager().findFragmentByTag("dlg_tag").getView();
    }

    /**
     * Clicks every id in the given order, then idles once.
     */
    private void click(View root, int... ids) throws Exception {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
        TestSupport.idle(100);
    }

    /**
     * Reads which drawable resource an ImageView shows, through its shadow.
     */
    private int res(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Channel channel(String adult) {
        Channel ch = new Channel();
        ch.setTvgId("60" + adult);
        ch.setTvgAdult(adult);
        ch.setTvgUrl("http://h/s/{KEY}");
        return ch;
    }

    private String playing() {
        return shadowOf((VideoView) a.findViewById(R.id.vv_content)).getVideoURIString();
    }

    @Test
    public void eachSettingIsStoredAndReachesThePlayer() throws Exception {
        HttpServer server = PlaylistServer.start(0);
        // Starts through MenuTest's helpers with its own server, stopped near the end of the test.
        a = MenuTest.start(server, "/playlist.m3u");
        a.open(channel("0"));
        TextView name = a.findViewById(R.id.tv_name);
        float size = name.getTextSize();
        // Settings open over the menu's channels page.
        a.findViewById(R.id.ib_menu).performClick();
        MenuTest.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        View s = settings();
        // Scheme 3 and font 3 are stored as 2, and list 2 as 1. Mode 2 stores fit_to_screen and
        // resizes the playing view at once. The switches turn the clock off and autostart on, and
        // emulation sets isTv.
        click(s, R.id.ib_scheme3, R.id.bt_font3, R.id.ib_list2, R.id.ib_mode2, R.id.bt_clock_switch,
                R.id.bt_autostart_switch, R.id.bt_emulation_switch);
        assertEquals(2, (int) prefs.scheme().get());
        assertEquals(R.drawable.im_logo_scheme3, res(s, R.id.vg_top_panel_logo));
        assertEquals(2, (int) prefs.fontSize().get());
        assertEquals(1, (int) prefs.listMode().get());
        assertEquals(1, ((ViewFlipper) s.findViewById(R.id.vf_list_modes)).getDisplayedChild());
        assertEquals("fit_to_screen", prefs.resizeMode().get());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.vv_content).getLayoutParams().width);
        assertFalse(prefs.clockEnabled().get());
        assertEquals("Off", ((TextView) s.findViewById(R.id.tv_clock)).getText().toString());
        assertTrue(prefs.autostart().get());
        assertTrue(prefs.isTv().get());
        // Help shows the tutorial image for scheme 3; closing it leaves the settings dialog open.
        click(s, R.id.bt_help);
        View help = a.getSupportFragmentManager().findFragmentByTag("help_tag").getView();
        assertEquals(R.drawable.im_tutorial_tv3, res(help, R.id.iv_tutorial));
        click(help, R.id.close_button);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("help_tag"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("dlg_tag"));
        ((EditText) s.findViewById(R.id.et_key)).setText("K2");
        click(s, R.id.bt_save);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dlg_tag"));
        assertEquals(R.drawable.im_logo_scheme3, res(a.getWindow().getDecorView(), R.id.iv_app_logo));
        assertTrue(a.findViewById(R.id.vg_top_panel_clock).getTranslationY() < 0);
        assertTrue(name.getTextSize() > size);
        // The open menu follows the scheme, font and list mode at once.
        TVFontSizeUtils sizes = TVFontSizeUtils.getInstance();
        GridView grid = a.findViewById(R.id.gv_categories);
        // Position 6 is the Settings category, which now uses the scheme-3 selector and the
        // adjusted row height.
        View category = grid.getAdapter().getView(6, null, grid);
        assertEquals(R.drawable.ic_tv_settings_selector3,
                AdaptersTest.res(((TextView) category.findViewById(R.id.tv_title)).getCompoundDrawables()[2]));
        assertEquals(sizes.adjustedCategoryRowHeight(), category.getLayoutParams().height);
        TestSupport.idle(200);
        View row = ((ViewGroup) a.findViewById(R.id.elv_channels)).getChildAt(1);
        // Row 1 of the channel list follows the chosen font and list mode.
        assertEquals(sizes.baseFontSize(1), ((TextView) row.findViewById(R.id.tv_title)).getTextSize(), 0);
        assertEquals(sizes.smallFontSize(), ((TextView) row.findViewById(R.id.tv_name)).getTextSize(), 0);
        assertEquals(sizes.adjustedChannelRowHeight(1), row.findViewById(R.id.vg_root).getMinimumHeight());
        // The server is stopped first; the new key K2 still replaces {KEY} in the played URL.
        server.stop(0);
        a.open(channel("0"));
        assertEquals("http://h/s/K2", playing());
    }

    private AlertDialog pin(String text) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View v = shadowOf(d).getView();
        ((EditText) (v instanceof EditText ? v : ((ViewGroup) v).getChildAt(0))).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void parentalSwitchAndPinChangeAskAgain() throws Exception {
        start(true);
        View s = settings();
        // The switch is stored at once; save closes the dialog before the adult channel is opened.
        click(s, R.id.bt_parent_switch);
        assertTrue(prefs.parentalEnabled().get());
        click(s, R.id.bt_save);
        a.open(channel("1"));
        TestSupport.idle(100);
        // Nothing plays until the PIN is given. No key is stored, so {KEY} becomes empty.
        assertNull(playing());
        pin("0000");
        assertEquals("http://h/s/", playing());
        s = settings();
        // Change PIN rejects "1111" with a message, then accepts the current "0000" and stores
        // "4321".
        click(s, R.id.bt_change);
        AlertDialog d = pin("1111");
        assertEquals(a.getString(R.string.settings_pin_wrong), shadowOf(d).getMessage().toString());
        pin("0000");
        pin("4321");
        assertEquals("4321", prefs.parentalPassword().get());
        a.onBackPressed();
        // The dialog record is reset so that the assertion sees only dialogs created after it;
        // access granted before the PIN change no longer holds.
        ShadowAlertDialog.reset();
        a.open(channel("1"));
        TestSupport.idle(100);
        assertNotNull("asks again after the PIN change", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoViewThenManualViewAndNoLeavingWithoutPlaylist() throws Exception {
        // Unconfigured start shows settings in the automatic view; back switches to the manual
        // view.
        start(false);
        View s = a.getSupportFragmentManager().findFragmentByTag("dlg_tag").getView();
        assertEquals(View.VISIBLE, s.findViewById(R.id.vg_auto_settings).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.sv_manual_settings).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, s.findViewById(R.id.vg_auto_settings).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.sv_manual_settings).getVisibility());
        // Without a playlist, neither a second back nor save closes the dialog, and no alert is
        // raised.
        a.onBackPressed();
        click(s, R.id.bt_save);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("dlg_tag"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
