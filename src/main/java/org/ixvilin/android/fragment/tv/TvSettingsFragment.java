/*
 * Drives the TV settings screen from the prefs alone. onAfterViews groups the buttons into arrays,
 * attaches one listener for choice rows and one for switches, fills the edit fields and picks the
 * first view. Each click writes a pref and then calls refresh, which repaints every control from
 * the stored prefs, so no screen state is kept apart from them. The host must be a TvActivity and
 * a SettingsDialogCaller: the fragment casts getActivity() to both. The PIN change runs as a chain
 * of dialogs, each opened from the OK button of the one before.
 */
package org.ixvilin.android.fragment.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Arrays;
import java.util.Date;

import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPApp_;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.activity.TvActivity;
import org.ixvilin.android.listener.SettingsDialogCaller;
import org.ixvilin.android.listener.TimeListener;
import org.ixvilin.android.utils.SchemeUtils;
import org.ixvilin.android.utils.TVFontSizeUtils;
import org.ixvilin.android.utils.VideoUtils.ResizeMode;

/**
 * Settings over the player. The auto view is the short first-run form (playlist and key), the
 * manual view holds every setting. Each control stores its pref at once; Save stores the playlist
 * address and key and closes.
 */
@EFragment(R.layout.fr_tv_settings)
public class TvSettingsFragment extends Fragment implements TimeListener {

    @ViewById(R.id.vg_top_panel_logo)
    protected ImageView mLogoImageView;
    @ViewById(R.id.tv_settings_title)
    protected TextView mTitleTextView;
    @ViewById(R.id.vg_top_panel_clock)
    protected View mClockGroup;
    @ViewById(R.id.tv_small_clock)
    protected TextView mTimeTextView;
    @ViewById(R.id.tv_small_date)
    protected TextView mDateTextView;
    @ViewById(R.id.bt_help)
    protected ImageButton mHelpButton;
    @ViewById(R.id.bt_help2)
    protected ImageButton mHelp2Button;
    @ViewById(R.id.v_left_line)
    protected View mLeftLine;
    @ViewById(R.id.v_right_line)
    protected View mRightLine;
    @ViewById(R.id.vg_auto_settings)
    protected View mAutoView;
    @ViewById(R.id.iv_large_logo)
    protected ImageView mLargeLogoImageView;
    @ViewById(R.id.vg_playlist_auto)
    protected ViewGroup mPlaylistAutoGroup;
    @ViewById(R.id.tv_playlist_auto)
    protected TextView mPlaylistAutoTextView;
    @ViewById(R.id.tv_key_auto)
    protected TextView mKeyAutoTextView;
    @ViewById(R.id.sv_manual_settings)
    protected View mManualView;
    @ViewById(R.id.vg_playlist)
    protected ViewGroup mPlaylistGroup;
    @ViewById(R.id.tv_playlist_prefix)
    protected TextView mPlaylistPrefixTextView;
    @ViewById(R.id.tv_playlist)
    protected TextView mPlaylistTextView;
    @ViewById(R.id.et_playlist)
    protected EditText mPlaylistEdit;
    @ViewById(R.id.tv_key_prefix)
    protected TextView mKeyPrefixTextView;
    @ViewById(R.id.tv_key)
    protected TextView mKeyTextView;
    @ViewById(R.id.et_key)
    protected EditText mKeyEdit;
    @ViewById(R.id.bt_save)
    protected Button mSaveButton;
    @ViewById(R.id.vg_scheme)
    protected ViewGroup mSchemeGroup;
    @ViewById(R.id.tv_scheme_prefix)
    protected TextView mSchemePrefixTextView;
    @ViewById(R.id.tv_scheme)
    protected TextView mSchemeTextView;
    @ViewById(R.id.ib_scheme1)
    protected View mScheme1Button;
    @ViewById(R.id.ib_scheme2)
    protected View mScheme2Button;
    @ViewById(R.id.ib_scheme3)
    protected View mScheme3Button;
    @ViewById(R.id.ib_scheme4)
    protected View mScheme4Button;
    @ViewById(R.id.ib_scheme5)
    protected View mScheme5Button;
    @ViewById(R.id.ib_scheme6)
    protected View mScheme6Button;
    @ViewById(R.id.ib_scheme7)
    protected View mScheme7Button;
    @ViewById(R.id.ib_scheme8)
    protected View mScheme8Button;
    @ViewById(R.id.vg_font)
    protected ViewGroup mFontGroup;
    @ViewById(R.id.tv_font_prefix)
    protected TextView mFontPrefixTextView;
    @ViewById(R.id.tv_font)
    protected TextView mFontTextView;
    @ViewById(R.id.bt_font1)
    protected Button mFont1Button;
    @ViewById(R.id.bt_font2)
    protected Button mFont2Button;
    @ViewById(R.id.bt_font3)
    protected Button mFont3Button;
    @ViewById(R.id.vg_font_size)
    protected View mFontSampleGroup;
    @ViewById(R.id.tv_font_size_sample_name)
    protected TextView mFontSampleName;
    @ViewById(R.id.tv_font_size_sample_time)
    protected TextView mFontSampleTime;
    @ViewById(R.id.vg_list)
    protected ViewGroup mListGroup;
    @ViewById(R.id.tv_list_prefix)
    protected TextView mListPrefixTextView;
    @ViewById(R.id.tv_list)
    protected TextView mListTextView;
    @ViewById(R.id.ib_list1)
    protected ImageButton mList1Button;
    @ViewById(R.id.ib_list2)
    protected ImageButton mList2Button;
    @ViewById(R.id.ib_list3)
    protected ImageButton mList3Button;
    @ViewById(R.id.vf_list_modes)
    protected ViewFlipper mListFlipper;
    @ViewById(R.id.tv_list_mode1_1)
    protected TextView mListMode1_1;
    @ViewById(R.id.tv_list_mode1_2)
    protected TextView mListMode1_2;
    @ViewById(R.id.tv_list_mode2_1)
    protected TextView mListMode2_1;
    @ViewById(R.id.tv_list_mode2_2)
    protected TextView mListMode2_2;
    @ViewById(R.id.tv_list_mode3_1)
    protected TextView mListMode3_1;
    @ViewById(R.id.tv_list_mode3_2)
    protected TextView mListMode3_2;
    @ViewById(R.id.vg_mode)
    protected ViewGroup mModeGroup;
    @ViewById(R.id.tv_mode_prefix)
    protected TextView mModePrefixTextView;
    @ViewById(R.id.tv_mode)
    protected TextView mModeTextView;
    @ViewById(R.id.ib_mode1)
    protected ImageButton mMode1Button;
    @ViewById(R.id.ib_mode2)
    protected ImageButton mMode2Button;
    @ViewById(R.id.ib_mode3)
    protected ImageButton mMode3Button;
    @ViewById(R.id.vg_clock)
    protected ViewGroup mClockSwitchGroup;
    @ViewById(R.id.tv_clock_prefix)
    protected TextView mClockPrefixTextView;
    @ViewById(R.id.tv_clock)
    protected TextView mClockTextView;
    @ViewById(R.id.bt_clock_switch)
    protected Button mClockSwitch;
    @ViewById(R.id.v_clock_track)
    protected View mClockSwitchTrack;
    @ViewById(R.id.v_clock_thumb)
    protected View mClockSwitchThumb;
    @ViewById(R.id.vg_autostart_margin)
    protected ViewGroup mAutostartMarginGroup;
    @ViewById(R.id.vg_tv_autostart)
    protected ViewGroup mAutostartGroup;
    @ViewById(R.id.tv_autostart_prefix)
    protected TextView mAutostartPrefixTextView;
    @ViewById(R.id.tv_autostart)
    protected TextView mAutostartTextView;
    @ViewById(R.id.bt_autostart_switch)
    protected Button mAutostartSwitch;
    @ViewById(R.id.v_autostart_track)
    protected View mAutostartSwitchTrack;
    @ViewById(R.id.v_autostart_thumb)
    protected View mAutostartSwitchThumb;
    @ViewById(R.id.vg_parental)
    protected ViewGroup mParentalGroup;
    @ViewById(R.id.tv_parental_prefix)
    protected TextView mParentalPrefixTextView;
    @ViewById(R.id.tv_parental)
    protected TextView mParentalTextView;
    @ViewById(R.id.bt_parent_switch)
    protected Button mParentalSwitch;
    @ViewById(R.id.v_parent_track)
    protected View mParentalSwitchTrack;
    @ViewById(R.id.v_parent_thumb)
    protected View mParentalSwitchThumb;
    @ViewById(R.id.tv_pin)
    protected TextView mPinTextView;
    @ViewById(R.id.tv_pin_help)
    protected TextView mPinHelpTextView;
    @ViewById(R.id.tv_pin_help2)
    protected TextView mPinHelp2TextView;
    @ViewById(R.id.tv_pin_help3)
    protected TextView mPinHelp3TextView;
    @ViewById(R.id.bt_change)
    protected Button mChangeButton;
    @ViewById(R.id.vg_emulation_margin)
    protected ViewGroup mEmulationMarginGroup;
    @ViewById(R.id.vg_tv_emulation)
    protected ViewGroup mEmulationGroup;
    @ViewById(R.id.tv_emulation_prefix)
    protected TextView mEmulationPrefixTextView;
    @ViewById(R.id.tv_emulation)
    protected TextView mEmulationTextView;
    @ViewById(R.id.bt_emulation_switch)
    protected Button mEmulationSwitch;
    @ViewById(R.id.v_emulation_track)
    protected View mEmulationSwitchTrack;
    @ViewById(R.id.v_emulation_thumb)
    protected View mEmulationSwitchThumb;
    /**
     * Set before onAfterViews runs; refresh reads every value it shows from here.
     */
    @Pref
    protected OTTPPrefs_ mPrefs;

    /**
     * resizeMode values of the three mode buttons.
     */
    private static final String[] MODES = {ResizeMode.ASPECT_FILL.value, ResizeMode.FIT_TO_SCREEN.value,
            ResizeMode.CENTER_CROP.value};
    /**
     * Indexed directly by the scheme pref, so that pref must stay within 0 to 7, one value for
     * each of the eight scheme buttons.
     */
    private static final int[] LOGOS = {R.drawable.im_logo_scheme1, R.drawable.im_logo_scheme2,
            R.drawable.im_logo_scheme3, R.drawable.im_logo_scheme4, R.drawable.im_logo_scheme5,
            R.drawable.im_logo_scheme6, R.drawable.im_logo_scheme7, R.drawable.im_logo_scheme8};

    /**
     * The position of a button in its array is the value stored for it, so the order here must
     * match the order of the pref values.
     */
    private View[] mSchemeButtons;
    private View[] mFontButtons;
    private View[] mListButtons;
    private View[] mModeButtons;

    @AfterViews
    protected void onAfterViews() {
        // Sends a screen view named "TV Settings" to the app's analytics tracker each time the
        // views are bound.
        OTTPApp.getTracker().send(MapBuilder.createAppView()
                .set("&cd", "TV Settings")
                .build());
        mSchemeButtons = new View[]{mScheme1Button, mScheme2Button, mScheme3Button, mScheme4Button,
                mScheme5Button, mScheme6Button, mScheme7Button, mScheme8Button};
        mFontButtons = new View[]{mFont1Button, mFont2Button, mFont3Button};
        mListButtons = new View[]{mList1Button, mList2Button, mList3Button};
        mModeButtons = new View[]{mMode1Button, mMode2Button, mMode3Button};
        // All choice rows share mChoiceListener, which tells the rows apart by which array holds
        // the clicked view.
        for (View[] buttons : new View[][]{mSchemeButtons, mFontButtons, mListButtons, mModeButtons}) {
            for (View button : buttons) {
                button.setOnClickListener(mChoiceListener);
            }
        }
        for (View button : new View[]{mClockSwitch, mAutostartSwitch, mParentalSwitch, mEmulationSwitch}) {
            button.setOnClickListener(mSwitchListener);
        }
        // An Android TV always navigates by remote, so there is nothing to emulate.
        if (OTTPApp_.get().isAndroidTv()) {
            mEmulationGroup.setVisibility(View.GONE);
            mEmulationMarginGroup.setVisibility(View.GONE);
        }
        // The edit fields are filled only here; later typing is stored only when Save is pressed.
        mPlaylistEdit.setText(mPrefs.playlistUrl().get());
        mKeyEdit.setText(mPrefs.key().get());
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize(0));
        mDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().tinyFontSize(0));
        // Fills the clock now instead of waiting for the next tick.
        updateTime();
        // refresh needs the four button arrays built above, because select walks them.
        refresh();

        // A new install opens the short form; back from it shows every setting.
        boolean auto = TextUtils.isEmpty(mPrefs.playlistUrl().get());
        showAutoView(auto);
        // Focus starts here and not in the menu under this screen.
        if (auto) {
            mPlaylistEdit.requestFocus();
        } else {
            // Puts focus on the button of the stored scheme, which relies on the scheme pref being
            // a valid index into mSchemeButtons.
            mSchemeButtons[mPrefs.scheme().get()].requestFocus();
        }
    }

    private final View.OnClickListener mChoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index;
            // indexOf compares with equals, which View does not override, so a button matches only
            // itself; a view in none of the arrays changes no pref but still calls refresh.
            if ((index = Arrays.asList(mSchemeButtons).indexOf(v)) >= 0) {
                mPrefs.scheme().put(index);
            } else if ((index = Arrays.asList(mFontButtons).indexOf(v)) >= 0) {
                mPrefs.fontSize().put(index);
            } else if ((index = Arrays.asList(mListButtons).indexOf(v)) >= 0) {
                mPrefs.listMode().put(index);
            } else if ((index = Arrays.asList(mModeButtons).indexOf(v)) >= 0) {
                // The pref holds the mode's string value, not the index; for example, the second
                // button stores ResizeMode.FIT_TO_SCREEN.value, and the activity is asked to
                // resize the video at once.
                mPrefs.resizeMode().put(MODES[index]);
                ((TvActivity) getActivity()).refreshSize();
            }
            // Repaints after every click, so the selected button and value text follow the pref
            // just written.
            refresh();
        }
    };

    private final View.OnClickListener mSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mClockSwitch) {
                // Each switch reads its boolean pref and writes the opposite value back.
                mPrefs.clockEnabled().put(!mPrefs.clockEnabled().get());
            } else if (v == mAutostartSwitch) {
                mPrefs.autostart().put(!mPrefs.autostart().get());
            } else if (v == mParentalSwitch) {
                // The activity's parental access is reset whenever the switch flips, in either
                // direction.
                mPrefs.parentalEnabled().put(!mPrefs.parentalEnabled().get());
                ((TvActivity) getActivity()).resetParentalAccess();
            } else if (v == mEmulationSwitch) {
                // The emulation switch shows "on" exactly when isTv is true.
                mPrefs.isTv().put(!mPrefs.isTv().get());
            }
            refresh();
        }
    };

    /**
     * Shows every pref on its control, in the colours of the current scheme.
     */
    private void refresh() {
        int scheme = mPrefs.scheme().get();
        int color = SchemeUtils.getColorForScheme(getActivity(), scheme);
        int font = mPrefs.fontSize().get();
        int list = mPrefs.listMode().get();
        // The index of the stored resizeMode in MODES, or -1 when the stored string is none of the
        // three.
        int mode = Arrays.asList(MODES).indexOf(mPrefs.resizeMode().get());

        mLogoImageView.setImageResource(LOGOS[scheme]);
        mLargeLogoImageView.setImageResource(LOGOS[scheme]);
        mLeftLine.setBackgroundColor(color);
        mRightLine.setBackgroundColor(color);
        mFontSampleName.setTextColor(color);
        // Every prefix label takes the scheme colour, and the scheme logo is also shown in both
        // the top panel and the auto view.
        for (TextView prefix : new TextView[]{mPlaylistPrefixTextView, mKeyPrefixTextView, mSchemePrefixTextView,
                mFontPrefixTextView, mListPrefixTextView, mModePrefixTextView, mClockPrefixTextView,
                mAutostartPrefixTextView, mParentalPrefixTextView, mEmulationPrefixTextView}) {
            prefix.setTextColor(color);
        }

        select(mSchemeButtons, scheme);
        select(mFontButtons, font);
        select(mListButtons, list);
        select(mModeButtons, mode);
        // Values are shown counting from 1: scheme 0 is shown as 1, and likewise for the list
        // mode.
        mSchemeTextView.setText(getString(R.string.settings_scheme_value, scheme + 1));
        // The fontSize pref indexes R.array.settings_fonts, and mode indexes
        // R.array.settings_modes, so each array needs an entry for every button of its row.
        mFontTextView.setText(getResources().getStringArray(R.array.settings_fonts)[font]);
        mListTextView.setText(getString(R.string.settings_list_value, list + 1));
        mModeTextView.setText(getResources().getStringArray(R.array.settings_modes)[mode]);

        // The samples take the sizes the menu uses, which follow the fontSize pref.
        TVFontSizeUtils sizes = TVFontSizeUtils.getInstance();
        mFontSampleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.baseFontSize());
        mFontSampleTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.smallFontSize());
        TextView[][] lines = {{mListMode1_1, mListMode1_2}, {mListMode2_1, mListMode2_2},
                {mListMode3_1, mListMode3_2}};
        // Row i of the flipper previews list mode i: its first line gets that mode's base size and
        // the row gets that mode's height, so the flipper needs at least three children.
        for (int i = 0; i < lines.length; i++) {
            lines[i][0].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.baseFontSize(i));
            lines[i][1].setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes.smallFontSize());
            mListFlipper.getChildAt(i).setMinimumHeight(sizes.adjustedChannelRowHeight(i));
        }
        // Shows the sample of the chosen list mode; the list pref doubles as the child index.
        mListFlipper.setDisplayedChild(list);

        boolean clock = mPrefs.clockEnabled().get();
        showSwitch(mClockSwitchTrack, mClockSwitchThumb, mClockTextView, clock);
        showSwitch(mAutostartSwitchTrack, mAutostartSwitchThumb, mAutostartTextView, mPrefs.autostart().get());
        showSwitch(mParentalSwitchTrack, mParentalSwitchThumb, mParentalTextView, mPrefs.parentalEnabled().get());
        showSwitch(mEmulationSwitchTrack, mEmulationSwitchThumb, mEmulationTextView, mPrefs.isTv().get());
        // INVISIBLE rather than GONE keeps the clock's space in the top panel, so the panel does
        // not reflow when the clock is switched off.
        mClockGroup.setVisibility(clock ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Marks only the button at index as selected; an index of -1 or beyond the array leaves none
     * selected.
     */
    private static void select(View[] buttons, int index) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == index);
        }
    }

    /**
     * On: the thumb sits right and both parts are selected. Off: left, not selected.
     */
    private void showSwitch(View track, View thumb, TextView state, boolean on) {
        // The cast requires the thumb's parent to be a FrameLayout; the changed params are set
        // again so that the new gravity is laid out.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumb.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL | (on ? Gravity.RIGHT : Gravity.LEFT);
        thumb.setLayoutParams(params);
        track.setSelected(on);
        thumb.setSelected(on);
        state.setText(on ? R.string.settings_on : R.string.settings_off);
    }

    private void showAutoView(boolean auto) {
        // Exactly one of the auto and manual views is visible at a time.
        mAutoView.setVisibility(auto ? View.VISIBLE : View.GONE);
        mManualView.setVisibility(auto ? View.GONE : View.VISIBLE);
    }

    public boolean isAutoSettings() {
        // Reads the state from visibility, so it stays true until exitFromAutoSettings runs, even
        // after a playlist address is saved.
        return mAutoView.getVisibility() == View.VISIBLE;
    }

    public void exitFromAutoSettings() {
        // Only switches views; whether settings may close is still decided by canLeave.
        showAutoView(false);
    }

    /**
     * Settings stay open until a playlist address is stored.
     */
    public boolean canLeave() {
        // Save trims the address before storing it, so an address of only spaces is stored as ""
        // and keeps the settings open.
        return !TextUtils.isEmpty(mPrefs.playlistUrl().get());
    }

    @Override
    public void updateTime() {
        // A time tick can come before the views are bound.
        if (mTimeTextView != null) {
            // One Date feeds both fields, so time and date cannot disagree across midnight.
            Date date = new Date();
            mTimeTextView.setText(TvActivity.SDF_TIME.format(date));
            mDateTextView.setText(TvActivity.SDF_DATE.format(date));
        }
    }

    @Click(R.id.bt_help)
    protected void onHelpClicked() {
        // Both help buttons open the same dialog under the same fragment tag.
        new HelpDialogFragment_().show(getFragmentManager(), "help_tag");
    }

    @Click(R.id.bt_help2)
    protected void onHelp2Clicked() {
        new HelpDialogFragment_().show(getFragmentManager(), "help_tag");
    }

    @Click(R.id.bt_save)
    protected void onSaveClicked() {
        // The address is trimmed before the comparison, so saving the same address with extra
        // spaces does not reset the loaded list.
        String url = mPlaylistEdit.getText().toString().trim();
        // A new address drops the loaded playlist, so the menu loads it anew.
        if (!url.equals(mPrefs.playlistUrl().get())) {
            mPrefs.playlistUrl().put(url);
            // Clearing the items and setting both selection indexes to 0 keeps the old indexes
            // from pointing into a list that is no longer there.
            OTTPApp_.get().getItems().clear();
            OTTPApp_.get().setSelectedCategoryIndex(0);
            OTTPApp_.get().setSelectedChannelIndex(0);
        }
        // The key is written on every Save, changed or not.
        mPrefs.key().put(mKeyEdit.getText().toString().trim());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard the edit fields may have opened before the host closes the dialog.
        imm.hideSoftInputFromWindow(mPlaylistEdit.getWindowToken(), 0);
        ((SettingsDialogCaller) getActivity()).dialogClosed();
    }

    @Click(R.id.bt_change)
    protected void onChangeClicked() {
        // Starts the chain by asking for the current PIN.
        askPin(R.string.settings_pin_current, true);
    }

    /**
     * Asks for the current PIN (again after a wrong one), then for the new one, which is stored.
     */
    private void askPin(int message, final boolean current) {
        // Each dialog gets its own EditText, which the OK listener reads through the captured
        // final reference.
        final EditText pinEdit = new EditText(getActivity());
        // Numeric input with the password variation, so the digits typed are masked.
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_pin)
                .setMessage(message)
                .setView(pinEdit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pin = pinEdit.getText().toString().trim();
                        if (current) {
                            // With "1234" stored, entering "1234" opens the dialog for the new PIN
                            // (current false); any other entry asks for the current PIN again with
                            // the "wrong" message, and Cancel ends the chain at any step.
                            boolean right = pin.equals(mPrefs.parentalPassword().get());
                            askPin(right ? R.string.settings_pin_new : R.string.settings_pin_wrong, !right);
                        } else if (pin.length() > 0) {
                            mPrefs.parentalPassword().put(pin);
                            ((TvActivity) getActivity()).resetParentalAccess();
                            // After a new PIN is stored, focus goes back to the Change button.
                            focusChangeButton();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void focusChangeButton() {
        mChangeButton.requestFocus();
    }
}
