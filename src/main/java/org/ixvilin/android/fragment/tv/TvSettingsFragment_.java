/*
 * Subclass of TvSettingsFragment that handles its setup: it builds the preferences object before
 * the parent's onCreate, supplies the fr_tv_settings layout when the parent's onCreateView returns
 * null, then binds every inherited view field and attaches four click listeners once the view
 * exists. The root view is held in contentView_, and the local findViewById reads it, so view
 * lookups return null until onCreateView has run. focusChangeButton is deferred through a Handler,
 * and the nested builder yields new instances carrying an empty argument Bundle.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;

public final class TvSettingsFragment_
    extends TvSettingsFragment
{

    /**
     * Root view returned by onCreateView; every view lookup in this class goes through it.
     */
    private View contentView_;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * delayed work runs on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // The fragment is attached to its activity by onCreate, so getActivity() supplies the
        // Context the preferences object is built with.
        mPrefs = new OTTPPrefs_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mPrefs is already set if the parent's onCreate reads it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Each lookup uses the local findViewById against contentView_; an id missing from the
        // layout leaves the field null, and a view of an incompatible type makes the cast throw
        // ClassCastException.
        mModeGroup = (ViewGroup) findViewById(R.id.vg_mode);
        mPinHelp3TextView = (TextView) findViewById(R.id.tv_pin_help3);
        mEmulationGroup = (ViewGroup) findViewById(R.id.vg_tv_emulation);
        mEmulationMarginGroup = (ViewGroup) findViewById(R.id.vg_emulation_margin);
        mSchemeTextView = (TextView) findViewById(R.id.tv_scheme);
        mFont3Button = ((Button) findViewById(R.id.bt_font3));
        mAutostartSwitch = ((Button) findViewById(R.id.bt_autostart_switch));
        mFontTextView = (TextView) findViewById(R.id.tv_font);
        mParentalSwitch = ((Button) findViewById(R.id.bt_parent_switch));
        mScheme8Button = ((View) findViewById(R.id.ib_scheme8));
        mPinHelp2TextView = (TextView) findViewById(R.id.tv_pin_help2);
        mPlaylistAutoTextView = (TextView) findViewById(R.id.tv_playlist_auto);
        mPinHelpTextView = (TextView) findViewById(R.id.tv_pin_help);
        mScheme1Button = ((View) findViewById(R.id.ib_scheme1));
        mListMode1_2 = (TextView) findViewById(R.id.tv_list_mode1_2);
        mHelp2Button = ((ImageButton) findViewById(R.id.bt_help2));
        mKeyPrefixTextView = (TextView) findViewById(R.id.tv_key_prefix);
        mPlaylistPrefixTextView = (TextView) findViewById(R.id.tv_playlist_prefix);
        mParentalTextView = (TextView) findViewById(R.id.tv_parental);
        mAutostartGroup = (ViewGroup) findViewById(R.id.vg_tv_autostart);
        mClockGroup = ((View) findViewById(R.id.vg_top_panel_clock));
        mListGroup = (ViewGroup) findViewById(R.id.vg_list);
        mPlaylistGroup = (ViewGroup) findViewById(R.id.vg_playlist);
        mTitleTextView = (TextView) findViewById(R.id.tv_settings_title);
        mParentalGroup = (ViewGroup) findViewById(R.id.vg_parental);
        mParentalSwitchTrack = ((View) findViewById(R.id.v_parent_track));
        mLogoImageView = ((ImageView) findViewById(R.id.vg_top_panel_logo));
        mModeTextView = (TextView) findViewById(R.id.tv_mode);
        mPlaylistTextView = (TextView) findViewById(R.id.tv_playlist);
        mParentalPrefixTextView = (TextView) findViewById(R.id.tv_parental_prefix);
        mList2Button = ((ImageButton) findViewById(R.id.ib_list2));
        mAutostartTextView = (TextView) findViewById(R.id.tv_autostart);
        mListMode1_1 = (TextView) findViewById(R.id.tv_list_mode1_1);
        mDateTextView = (TextView) findViewById(R.id.tv_small_date);
        mListMode3_2 = (TextView) findViewById(R.id.tv_list_mode3_2);
        mFont2Button = ((Button) findViewById(R.id.bt_font2));
        mAutostartSwitchThumb = ((View) findViewById(R.id.v_autostart_thumb));
        mScheme5Button = ((View) findViewById(R.id.ib_scheme5));
        mPlaylistEdit = (EditText) findViewById(R.id.et_playlist);
        mKeyTextView = (TextView) findViewById(R.id.tv_key);
        mMode2Button = ((ImageButton) findViewById(R.id.ib_mode2));
        mList3Button = ((ImageButton) findViewById(R.id.ib_list3));
        mAutostartSwitchTrack = ((View) findViewById(R.id.v_autostart_track));
        mKeyAutoTextView = (TextView) findViewById(R.id.tv_key_auto);
        mModePrefixTextView = (TextView) findViewById(R.id.tv_mode_prefix);
        mMode1Button = ((ImageButton) findViewById(R.id.ib_mode1));
        mPlaylistAutoGroup = (ViewGroup) findViewById(R.id.vg_playlist_auto);
        mTimeTextView = (TextView) findViewById(R.id.tv_small_clock);
        mFontPrefixTextView = (TextView) findViewById(R.id.tv_font_prefix);
        mFontSampleGroup = findViewById(R.id.vg_font_size);
        mClockTextView = (TextView) findViewById(R.id.tv_clock);
        mFontSampleTime = (TextView) findViewById(R.id.tv_font_size_sample_time);
        mClockSwitchThumb = ((View) findViewById(R.id.v_clock_thumb));
        mSaveButton = ((Button) findViewById(R.id.bt_save));
        mPinTextView = (TextView) findViewById(R.id.tv_pin);
        mManualView = findViewById(R.id.sv_manual_settings);
        mLargeLogoImageView = ((ImageView) findViewById(R.id.iv_large_logo));
        mClockPrefixTextView = (TextView) findViewById(R.id.tv_clock_prefix);
        mClockSwitch = ((Button) findViewById(R.id.bt_clock_switch));
        mClockSwitchGroup = (ViewGroup) findViewById(R.id.vg_clock);
        mListMode3_1 = (TextView) findViewById(R.id.tv_list_mode3_1);
        mEmulationSwitch = ((Button) findViewById(R.id.bt_emulation_switch));
        mListPrefixTextView = (TextView) findViewById(R.id.tv_list_prefix);
        mAutostartMarginGroup = (ViewGroup) findViewById(R.id.vg_autostart_margin);
        mSchemePrefixTextView = (TextView) findViewById(R.id.tv_scheme_prefix);
        mScheme6Button = ((View) findViewById(R.id.ib_scheme6));
        mSchemeGroup = (ViewGroup) findViewById(R.id.vg_scheme);
        mEmulationTextView = (TextView) findViewById(R.id.tv_emulation);
        mClockSwitchTrack = ((View) findViewById(R.id.v_clock_track));
        mLeftLine = ((View) findViewById(R.id.v_left_line));
        mChangeButton = ((Button) findViewById(R.id.bt_change));
        mAutostartPrefixTextView = (TextView) findViewById(R.id.tv_autostart_prefix);
        mAutoView = findViewById(R.id.vg_auto_settings);
        mParentalSwitchThumb = ((View) findViewById(R.id.v_parent_thumb));
        mList1Button = ((ImageButton) findViewById(R.id.ib_list1));
        mEmulationSwitchTrack = ((View) findViewById(R.id.v_emulation_track));
        mHelpButton = ((ImageButton) findViewById(R.id.bt_help));
        mKeyEdit = (EditText) findViewById(R.id.et_key);
        mScheme7Button = ((View) findViewById(R.id.ib_scheme7));
        mEmulationPrefixTextView = (TextView) findViewById(R.id.tv_emulation_prefix);
        mRightLine = ((View) findViewById(R.id.v_right_line));
        mListMode2_2 = (TextView) findViewById(R.id.tv_list_mode2_2);
        mFont1Button = ((Button) findViewById(R.id.bt_font1));
        mListTextView = (TextView) findViewById(R.id.tv_list);
        mFontGroup = (ViewGroup) findViewById(R.id.vg_font);
        mScheme3Button = ((View) findViewById(R.id.ib_scheme3));
        mEmulationSwitchThumb = ((View) findViewById(R.id.v_emulation_thumb));
        mFontSampleName = (TextView) findViewById(R.id.tv_font_size_sample_name);
        mListFlipper = (ViewFlipper) findViewById(R.id.vf_list_modes);
        mMode3Button = ((ImageButton) findViewById(R.id.ib_mode3));
        mListMode2_1 = (TextView) findViewById(R.id.tv_list_mode2_1);
        mScheme4Button = ((View) findViewById(R.id.ib_scheme4));
        mScheme2Button = ((View) findViewById(R.id.ib_scheme2));
        // Listeners are attached only when the view is found, so a layout without one of these ids
        // skips that listener instead of throwing.
        View view = findViewById(R.id.bt_help2);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each listener only forwards the click to the matching parent handler, so
                    // click behaviour lives in TvSettingsFragment.
                    TvSettingsFragment_.this.onHelp2Clicked();
                }

            });
        }
        view = findViewById(R.id.bt_save);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onSaveClicked();
                }

            });
        }
        view = findViewById(R.id.bt_change);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onChangeClicked();
                }

            });
        }
        view = findViewById(R.id.bt_help);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvSettingsFragment_.this.onHelpClicked();
                }

            });
        }
        // Called last, after every field is bound and every listener attached, so the parent's
        // setup code can rely on all of them.
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority; inflating fr_tv_settings is only the fallback when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fr_tv_settings, container, false);
        }
        // Storing the view before returning it is what lets findViewById work from onViewCreated
        // onward.
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after the view is created and super.onViewCreated has run, since
        // lookups need contentView_ to be non-null.
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has stored the root view; afterwards searches only within
     * that view's hierarchy.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * A static helper to build the TvSettingsFragment_ instance with the initial state needed.
     */
    public static FragmentBuilder_ builder() {
        // Each call returns a new builder holding its own empty argument Bundle.
        return new FragmentBuilder_();
    }

    @Override
    public void focusChangeButton() {
        // Defers the parent's focusChangeButton by 300 ms, so a call at time t runs at about t +
        // 300 ms on the handler's thread; each call schedules a separate run.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    // Qualified super call so the deferred Runnable invokes the parent
                    // implementation rather than this override, which would only schedule another
                    // delayed run.
                    TvSettingsFragment_.super.focusChangeButton();
                } catch (RuntimeException e) {
                    // Any RuntimeException from the deferred call is logged and swallowed, so it
                    // does not propagate out of the Runnable on the handler's thread.
                    Log.e("TvSettingsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }, 300L);
    }

    /**
     * Builder whose only state is the argument Bundle passed to each fragment it builds.
     */
    public static class FragmentBuilder_ {

        /**
         * Starts empty and nothing in this builder adds entries, so built fragments receive an
         * empty argument Bundle.
         */
        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TvSettingsFragment build() {
            // The return type is the parent class, while the instance is this subclass, so its
            // lifecycle overrides still apply.
            TvSettingsFragment_ fragment_ = new TvSettingsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
