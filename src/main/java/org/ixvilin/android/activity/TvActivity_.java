/*
 * Wraps TvActivity so that its view fields, click handlers, preferences and saved state are filled
 * in around the activity lifecycle. onCreate first creates the preferences and restores two fields
 * from the saved Bundle, then runs the parent's onCreate, then sets the layout; each
 * setContentView overload then binds the views and listeners and ends with onAfterViews.
 * askParentalPassword and refreshProgress do not run at once: they post the parent's version to a
 * Handler and log any runtime exception instead of throwing it. IntentBuilder_ builds and starts
 * the Intent that opens this activity.
 */
package org.ixvilin.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.androidannotations.api.SdkVersionHelper;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.model.Channel;

public final class TvActivity_
    extends TvActivity
{

    /**
     * Created with no Looper argument, so the Handler belongs to the thread that constructs the
     * activity, and every runnable posted below runs on that thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mPrefs and the restored archive progress and playing flag
        // are already set when the parent's onCreate starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, so views are bound and onAfterViews
        // runs only after the parent's onCreate has returned.
        setContentView(R.layout.ac_tv);
    }

    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(this);
        // On a first launch the Bundle is null, and both restored fields keep the values the
        // parent gave them.
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * A view that is missing from the layout leaves its field null. An id that points to a
     * different widget type throws ClassCastException at its cast.
     */
    private void afterSetContentView_() {
        mTimeToTextView = ((TextView) findViewById(R.id.tv_to));
        mPlayerWrapperGroup = ((ViewGroup) findViewById(R.id.vg_player_wrapper));
        mDarkOverlayGroup = ((ViewGroup) findViewById(R.id.vg_dark_overlay));
        mTimeSeek = ((SeekBar) findViewById(R.id.sb_time));
        mTimeFromNextTextView = ((TextView) findViewById(R.id.tv_from_next));
        mDurationTextView = ((TextView) findViewById(R.id.tv_duration));
        mLargeControlsGroup = ((ViewGroup) findViewById(R.id.vg_controls_large));
        mNameNextTextView = ((TextView) findViewById(R.id.tv_name_next));
        mPlayerContentGroup = ((ViewGroup) findViewById(R.id.vg_player_content));
        mPlayerTextsGroup = ((ViewGroup) findViewById(R.id.vg_controls_texts));
        mTopClockGroup = ((ViewGroup) findViewById(R.id.vg_top_panel_clock));
        mSeekHintTextView = ((TextView) findViewById(R.id.tv_seek_info));
        mTimeToNextTextView = ((TextView) findViewById(R.id.tv_to_next));
        mFavoritesButton = ((ImageButton) findViewById(R.id.ib_favorites));
        mTuningGroup = ((ViewGroup) findViewById(R.id.vg_tuning));
        mAppLogoImageView = ((ImageView) findViewById(R.id.iv_app_logo));
        mDashTextView = ((TextView) findViewById(R.id.tv_dash));
        mVideoView = ((VideoView) findViewById(R.id.vv_content));
        mPlayPauseButton = ((ImageButton) findViewById(R.id.ib_play_pause));
        mSmallDateTextView = ((TextView) findViewById(R.id.tv_small_date));
        mTimeFromTextView = ((TextView) findViewById(R.id.tv_from));
        mMenuButton = ((ImageButton) findViewById(R.id.ib_menu));
        mSmallClockTextView = ((TextView) findViewById(R.id.tv_small_clock));
        mNameTextView = ((TextView) findViewById(R.id.tv_name));
        mFavoriteHintTextView = ((TextView) findViewById(R.id.tv_favorites_info));
        mPlayerContentGroupParent = ((ViewGroup) findViewById(R.id.vg_player_content_parent));
        mTuningTextView = ((TextView) findViewById(R.id.tv_tuning));
        mPlayerInfoGroup = ((ViewGroup) findViewById(R.id.vg_controls_data));
        mChannelLogo = ((ImageView) findViewById(R.id.iv_logo));
        mResizeButton = ((ImageButton) findViewById(R.id.ib_resize));
        mSettingsRequiredView = findViewById(R.id.tv_settings_required);
        mTopPanelGroup = ((ViewGroup) findViewById(R.id.vg_top_panel));
        mDashNextTextView = ((TextView) findViewById(R.id.tv_dash_next));
        // The three buttons are looked up again here, and each null check only decides whether
        // that button gets a click listener.
        View view = findViewById(R.id.ib_resize);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onResizeClicked();
                }

            }
            );
        }
        view = findViewById(R.id.ib_menu);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onMenuClicked();
                }

            }
            );
        }
        view = findViewById(R.id.ib_favorites);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onFavoritesClicked();
                }

            }
            );
        }
        // Called last, so every field and listener above is set before the parent's hook reads
        // them.
        onAfterViews();
    }

    /**
     * Each of the three overloads rebinds every view and calls onAfterViews again, so a second
     * setContentView call reruns the whole setup against the new layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a back press is turned into onBackPressed by hand. A repeat count
        // of 0 limits this to the first press, not the auto-repeats of a held key. The event still
        // goes on to super afterwards.
        if (SdkVersionHelper.getSdkInt() <5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typical use is TvActivity_.intent(context).flags(...).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Returns at once; the parent's dialog logic runs later on the Handler's thread, in the order
     * the calls were posted.
     */
    public void askParentalPassword(final Channel item) {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    TvActivity_.super.askParentalPassword(item);
                } catch (RuntimeException e) {
                    Log.e("TvActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    /**
     * Each call queues one separate refresh, so several quick calls produce several runs, not one
     * merged run.
     */
    public void refreshProgress() {
        handler_.post(new Runnable() {


            public void run() {
                try {
                    TvActivity_.super.refreshProgress();
                } catch (RuntimeException e) {
                    Log.e("TvActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreSavedInstanceState_; otherwise the value
        // is lost when the activity is recreated.
        bundle.putInt("mArchiveProgress", mArchiveProgress);
        bundle.putBoolean("mWasPlaying", mWasPlaying);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Missing keys give 0 and false, which are the Bundle defaults.
            mArchiveProgress = savedInstanceState.getInt("mArchiveProgress");
            mWasPlaying = savedInstanceState.getBoolean("mWasPlaying");
        }
    }

    /**
     * The Intent is made once, in the constructor, and get() returns that same object, so changes
     * a caller makes to it affect a later start().
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, TvActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public TvActivity_.IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before, so chained calls to flags keep only the last
            // value.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can deliver a result. With any other Context the Intent is started
            // plainly and requestCode is dropped.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
