/*
 * Plays live channel streams and archived programmes in a VideoView, and routes remote-control
 * keys between the player overlay, the channel list fragment tagged "mf_tag", the settings
 * fragment tagged "dlg_tag" and the help dialog tagged "help_tag". onAfterViews sizes the overlay
 * and then either shows help or calls initPlayback, which resumes a stored archive item or opens
 * the list. Choosing a channel goes through open, confirmedChannelOpen or openArchive into
 * openStream, which builds the stream URI, starts playback and installs the prepared, completion,
 * seek and key listeners. Once a player exists, startRefreshing begins a one-second
 * refreshProgress chain that moves the seek bar, auto-hides the controls and advances to the next
 * programme. The handlers share mChannel, mArchive, the three timeshift offsets, mCurrentName
 * (non-null only while the user is choosing a seek target), mControlsShown and mLastUserAction.
 */
package org.ixvilin.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvilin.android.OTTPApp_;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.fragment.tv.HelpDialogFragment;
import org.ixvilin.android.fragment.tv.HelpDialogFragment_;
import org.ixvilin.android.fragment.tv.TvArchiveFragment;
import org.ixvilin.android.fragment.tv.TvPagerFragment_;
import org.ixvilin.android.fragment.tv.TvSettingsFragment;
import org.ixvilin.android.fragment.tv.TvSettingsFragment_;
import org.ixvilin.android.listener.CategorySelector;
import org.ixvilin.android.listener.ChannelSelector;
import org.ixvilin.android.listener.ChannelSelectorCallback;
import org.ixvilin.android.listener.SettingsDialogCaller;
import org.ixvilin.android.listener.TimeListener;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.service.OTTPService;
import org.ixvilin.android.service.converter.StringConverter;
import org.ixvilin.android.utils.FavoritesService;
import org.ixvilin.android.utils.PlaylistService;
import org.ixvilin.android.utils.TVFontSizeUtils;
import org.ixvilin.android.utils.Utils;
import org.ixvilin.android.utils.VideoUtils;
import org.ixvilin.android.utils.VideoUtils.ResizeMode;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.ac_tv)
public class TvActivity extends FragmentActivity implements SettingsDialogCaller, ChannelSelectorCallback,
        CategorySelector, ChannelSelector {

    /**
     * Formats epoch-based Dates as hours and minutes for the clock and for programme start and end
     * times; the date format below feeds the small date label. Both are static, so all instances
     * share them.
     */
    public final static SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public final static SimpleDateFormat SDF_DATE = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    @ViewById(R.id.vv_content)
    protected VideoView mVideoView;
    @ViewById(R.id.vg_player_content)
    protected ViewGroup mPlayerContentGroup;
    @ViewById(R.id.vg_player_content_parent)
    protected ViewGroup mPlayerContentGroupParent;
    @ViewById(R.id.vg_player_wrapper)
    protected ViewGroup mPlayerWrapperGroup;
    @ViewById(R.id.iv_logo)
    protected ImageView mChannelLogo;
    @ViewById(R.id.tv_name)
    protected TextView mNameTextView;
    @ViewById(R.id.tv_from)
    protected TextView mTimeFromTextView;
    @ViewById(R.id.tv_dash)
    protected TextView mDashTextView;
    @ViewById(R.id.tv_to)
    protected TextView mTimeToTextView;
    @ViewById(R.id.sb_time)
    protected SeekBar mTimeSeek;
    @ViewById(R.id.tv_duration)
    protected TextView mDurationTextView;
    @ViewById(R.id.tv_name_next)
    protected TextView mNameNextTextView;
    @ViewById(R.id.tv_from_next)
    protected TextView mTimeFromNextTextView;
    @ViewById(R.id.tv_dash_next)
    protected TextView mDashNextTextView;
    @ViewById(R.id.tv_to_next)
    protected TextView mTimeToNextTextView;
    @ViewById(R.id.tv_small_clock)
    protected TextView mSmallClockTextView;
    @ViewById(R.id.tv_small_date)
    protected TextView mSmallDateTextView;
    @ViewById(R.id.ib_menu)
    protected ImageButton mMenuButton;
    @ViewById(R.id.ib_play_pause)
    protected ImageButton mPlayPauseButton;
    @ViewById(R.id.ib_resize)
    protected ImageButton mResizeButton;
    @ViewById(R.id.ib_favorites)
    protected ImageButton mFavoritesButton;
    @ViewById(R.id.tv_favorites_info)
    protected TextView mFavoriteHintTextView;
    /**
     * Dims the screen behind the channel list. openList shows it when the list opens with
     * shouldClose, and openStream, onSettingsClicked and the list-closing paths hide it.
     */
    @ViewById(R.id.vg_dark_overlay)
    protected ViewGroup mDarkOverlayGroup;
    @ViewById(R.id.tv_seek_info)
    protected TextView mSeekHintTextView;
    @ViewById(R.id.iv_app_logo)
    protected ImageView mAppLogoImageView;
    @ViewById(R.id.vg_controls_data)
    protected ViewGroup mPlayerInfoGroup;
    @ViewById(R.id.vg_controls_texts)
    protected ViewGroup mPlayerTextsGroup;
    @ViewById(R.id.tv_settings_required)
    protected View mSettingsRequiredView;
    @ViewById(R.id.vg_top_panel)
    protected ViewGroup mTopPanelGroup;
    @ViewById(R.id.vg_top_panel_clock)
    protected ViewGroup mTopClockGroup;
    @ViewById(R.id.vg_controls_large)
    protected ViewGroup mLargeControlsGroup;
    @ViewById(R.id.vg_tuning)
    protected ViewGroup mTuningGroup;
    @ViewById(R.id.tv_tuning)
    protected TextView mTuningTextView;
    /**
     * Set once a parental password has been accepted; from then on open skips the password dialog
     * for adult channels until resetParentalAccess clears it.
     */
    private boolean mParentalAsked;
    /**
     * Channel currently playing. Its programme name, times and description are overwritten in
     * place by the EPG responses in loadNextProgramInfo and refreshCurrentChannel.
     */
    private Channel mChannel = null;
    /**
     * Fills the "next programme" row; it is built from the following archive entry or from the EPG
     * entry after the current one, and null blanks that row.
     */
    private Channel mChannelNextProgram = null;
    /**
     * Null means live playback. Non-null means archive playback, and when isCurrent() is true the
     * entry is the programme on air, played with a timeshift offset instead of a fixed archive
     * range.
     */
    private ArchiveEntry mArchive = null;
    /**
     * Becomes true on the first broadcast received by mReceiver and stays true for the life of the
     * activity. From then on onPause no longer stops playback and onResume resumes the paused
     * video instead of reopening the stream.
     */
    private boolean mHasHdmiCallbacks;
    private DisplayImageOptions options;
    /**
     * True while the bottom controls and top panel are on screen; setFullControllsPanelVisibility
     * keeps it in step with the animations, and the key and back handlers branch on it.
     */
    private boolean mControlsShown = false;
    /**
     * Wall-clock milliseconds of the last user action; refreshProgress hides the controls on the
     * first tick after this is more than 10 seconds old.
     */
    private long mLastUserAction = 0;
    /**
     * Non-null only in seek mode, holding the programme title text captured when seeking started.
     * Key, back and seek-bar handlers test it to decide whether a press commits or cancels a seek.
     */
    private String mCurrentName;
    private TvSettingsFragment_ mSettingsFragment;
    /**
     * The executor and future of the refresh chain. startRefreshing replaces both each time, and
     * refreshProgress schedules its next tick on whatever executor is stored here.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Accent colour of the active colour scheme, applied to the current programme's name and
     * times.
     */
    private int mFocusedColor;
    /**
     * Saved with the instance state. onPause stores whether the video was playing and the player
     * position in milliseconds; onResume uses them only after mHasHdmiCallbacks has been set.
     */
    @InstanceState
    protected boolean mWasPlaying;
    @InstanceState
    protected int mArchiveProgress;
    /**
     * While true, refreshProgress does nothing and does not schedule its next tick, so the seek
     * bar stays where the user puts it.
     */
    private boolean mIsSeeking;
    @Pref
    protected OTTPPrefs_ mPrefs;
    /**
     * MediaPlayer handed over in onPrepared; it is null until the first stream has been prepared,
     * and startRefreshing does nothing while it is null.
     */
    private MediaPlayer mPlayer;
    /**
     * Created in refreshCurrentChannel. Until that has run at least once, loadNextProgramInfo
     * skips its EPG request.
     */
    private OTTPService mServiceEPG;
    private float mTopPanelHeight;
    /**
     * Volume step from 0 to MAX_VOLUME - 1, changed one step per left or right press and stored in
     * preferences so onCreate restores it.
     */
    protected int mVolume;
    private Button mPasswordPossitiveButton;
    private static final int MAX_VOLUME = 100;

    /**
     * Timeshift state for the programme on air, all in seconds. mTimeshiftCurrent is now minus
     * programme start when the stream was opened. mTimeshiftSeek is the seek-bar progress when
     * seeking began. mTimeshiftSeekEnd is the chosen offset from programme start, set by
     * fillHintLabel. Opening a channel or archive entry resets all three to 0.
     */
    private long mTimeshiftCurrent;
    private long mTimeshiftSeek;
    private long mTimeshiftSeekEnd;

    /**
     * Builds the logo loading options, registers the clock receiver and restores the stored volume
     * step. mPrefs can be used here because the generated subclass injects it before calling this
     * method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.im_channel_placeholder)
                .showImageForEmptyUri(R.drawable.im_channel_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mHasHdmiCallbacks = false;
        // The clock receiver lives from here until onDestroy, unlike mReceiver, which is
        // registered in onResume and unregistered in onPause.
        registerReceiver(mTimeChangedReceiver, mIntentFilter);

        mVolume = mPrefs.nexusVolume().get();
    }

    /**
     * The clock group's tag records that the background transition has run forward.
     * hideClockBackground reverses the transition only when that tag is set, so a reverse never
     * runs on a background that was not shown.
     */
    private void showClockBackground() {
        ((TransitionDrawable) mTopClockGroup.getBackground()).startTransition(300);
        mTopClockGroup.setTag(true);
    }

    private void hideClockBackground() {
        TransitionDrawable transition = ((TransitionDrawable) mTopClockGroup.getBackground());
        if((mTopClockGroup.getTag() instanceof  Boolean)) {
            transition.reverseTransition(300);
            mTopClockGroup.setTag(null);
        }
    }

    /**
     * Runs once the views are bound. It records Android TV mode in preferences, sizes the top
     * panel and bottom controls, sets the clock state, wires play/pause and tap-to-toggle, starts
     * with the player and controls hidden, applies the colour scheme, and then shows help or
     * starts playback.
     */
    @AfterViews
    protected void onAfterViews() {
        if (OTTPApp_.get().isAndroidTv()) {
            mPrefs.isTv().put(true);
            mPrefs.isAsked().put(true);
        }
        findViewById(R.id.container).setVisibility(View.VISIBLE);

        mTopPanelHeight = TVFontSizeUtils.getInstance().topPanelHeight();
        // The top panel is sized to the computed height and shifted up by that same height, so it
        // starts fully off screen; setFullControllsPanelVisibility later animates it between that
        // offset and 0.
        mTopPanelGroup.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mTopPanelHeight));
        mTopPanelGroup.setTranslationY(-mTopPanelHeight);
        if(mPrefs.clockEnabled().get()) {
            showClockBackground();
        } else {
            // With the clock disabled, the clock group starts off screen as well and slides in
            // only together with the controls.
            mTopClockGroup.setTranslationY(-mTopPanelHeight);
            hideClockBackground();
        }

        FrameLayout.LayoutParams controlsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                TVFontSizeUtils.getInstance().videoPanelHeight());
        controlsLayoutParams.gravity = Gravity.BOTTOM;
        mLargeControlsGroup.setLayoutParams(controlsLayoutParams);

        Date date = new Date();
        mSmallClockTextView.setText(SDF_TIME.format(date));
        mSmallDateTextView.setText(SDF_DATE.format(date));

        // The button's selected state mirrors playback (selected while playing). A player in the
        // wrong state throws IllegalStateException, which is logged, leaving the button unchanged.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mVideoView != null) {
                        if (mVideoView.isPlaying()) {
                            mPlayPauseButton.setSelected(false);
                            mVideoView.pause();
                        } else {
                            mPlayPauseButton.setSelected(true);
                            mVideoView.start();
                        }
                        mLastUserAction = System.currentTimeMillis();
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        });

        // The video area stays hidden until openStream makes it visible. Tapping it toggles the
        // controls only when the channel list fragment is not shown.
        mPlayerContentGroup.setVisibility(View.GONE);
        mPlayerContentGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fr = TvActivity.this.getSupportFragmentManager().findFragmentByTag("mf_tag");
                if (fr == null) {
                    setFullControllsPanelVisibility(!mControlsShown);
                }
            }
        });
        mPlayerContentGroupParent.setVisibility(View.GONE);

        // mControlsShown is set to true first because the hide path animates only when the
        // controls count as shown; this forces the initial slide-down and the GONE state at its
        // end.
        mControlsShown = true;
        setFullControllsPanelVisibility(false);

        ((FrameLayout.LayoutParams) mSeekHintTextView.getLayoutParams()).bottomMargin =
                TVFontSizeUtils.getInstance().videoPanelHeight() + TVFontSizeUtils.getInstance().baseMargin();

        // Applies the stored scheme index, which also sets every text size and button size of the
        // overlay.
        updateColorsForScheme(mPrefs.scheme().get());

        // Tutorial step 0 shows the help dialog first and defers playback. afterClosingHelp,
        // reached from the back key, starts playback only once the step has become 1.
        if (mPrefs.tvTutorialStep().get() == 0) {
            final HelpDialogFragment_ helpDialogFragment = new HelpDialogFragment_();
            helpDialogFragment.show(getSupportFragmentManager(), "help_tag");
            mSettingsRequiredView.setVisibility(View.GONE);
        } else {
            initPlayback();
        }
    }

    /**
     * Needs a finished first run and a non-empty playlist URL; otherwise it opens settings and
     * shows the "settings required" notice. When the device is offline nothing is opened at all.
     */
    private void initPlayback() {
        if (!mPrefs.firstRun().get() && !TextUtils.isEmpty(mPrefs.playlistUrl().get())) {
            FragmentManager fm = getSupportFragmentManager();
            if (OTTPApp_.get().isOnline()) {
                // resume a stored archive position if the selected channel is still valid
                if (OTTPApp_.get().getPlayingArchivedItems().size() > 0 && OTTPApp_.get().getPlayingArchivedItem() >= 0
                        && OTTPApp_.get().getItems().size() > 0
                        && OTTPApp_.get().getSelectedCategoryIndex() >= 0
                        && OTTPApp_.get().getSelectedCategoryIndex() < OTTPApp_.get().getItems().size()
                        && OTTPApp_.get().getItems().get(OTTPApp_.get().getSelectedCategoryIndex()).getChannels().size() > 0
                        && OTTPApp_.get().getSelectedChannelIndex() >= 0
                        && OTTPApp_.get().getSelectedChannelIndex() < OTTPApp_.get().getItems().get(OTTPApp_.get().getSelectedCategoryIndex()).getChannels().size()) {
                    mChannel = OTTPApp_.get().getItems().get(OTTPApp_.get().getSelectedCategoryIndex()).getChannels().get(OTTPApp_.get().getSelectedChannelIndex());
                    mArchive = OTTPApp_.get().getPlayingArchivedItems().get(OTTPApp_.get().getPlayingArchivedItem());
                    ArchiveEntry nextEntry = null;
                    // The next entry exists only when the stored index is not the last one. For
                    // example, with 3 items and index 2 the size 3 is not greater than 3, so
                    // nextEntry stays null and the next-programme row is blanked.
                    if (OTTPApp_.get().getPlayingArchivedItems().size() > OTTPApp_.get().getPlayingArchivedItem() + 1) {
                        nextEntry = OTTPApp_.get().getPlayingArchivedItems().get(OTTPApp_.get().getPlayingArchivedItem() + 1);
                    }
                    openArchive(mChannel, mArchive, nextEntry);
                } else {
                    // Opens the list with shouldClose set, which dims the background, unless a
                    // list fragment is already present.
                    Fragment fr = fm.findFragmentByTag("mf_tag");
                    if (fr == null) {
                        openList(true);
                    }
                }
            }
        } else {
            showSettingsDialog();
            mSettingsRequiredView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from the back key after the help dialog is dismissed; playback starts only when the
     * tutorial step has been moved to 1.
     */
    private void afterClosingHelp() {
        if (mPrefs.tvTutorialStep().get() == 1) {
            initPlayback();
        }
    }

    /**
     * Returning true consumes a key, and falling out of the switch passes it to the default
     * handling, which moves focus. While the settings fragment is tagged "dlg_tag", arrow and
     * Enter keys go straight to the default handling so the fragment's own views receive them.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        final FragmentManager fm = getSupportFragmentManager();
        switch (keycode) {
            // Menu leaves seek mode without seeking: it restores the remaining-time text from the
            // bar's current position, clears mCurrentName and mIsSeeking, restarts refreshing, and
            // then hides the controls and opens settings.
            case KeyEvent.KEYCODE_MENU:
                if (mCurrentName != null) {
                    // Remaining time is bar maximum minus progress in seconds; for a 3600-second
                    // programme at progress 1200, Channel.getDurationString is given 2400.
                    mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                    mCurrentName = null;
                    mIsSeeking = false;
                    startRefreshing(1);
                }
                setFullControllsPanelVisibility(false);
                onSettingsClicked();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (fm.findFragmentByTag("dlg_tag") instanceof TvSettingsFragment) {
                    return super.onKeyDown(keycode, e);
                }
                // Up shows the controls and focuses the menu button only when no list is open and
                // the controls are hidden; in every other case the key moves focus normally.
                if (fm.findFragmentByTag("mf_tag") == null && !mControlsShown) {
                    setFullControllsPanelVisibility(true);
                    mMenuButton.requestFocusFromTouch();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (fm.findFragmentByTag("dlg_tag") instanceof TvSettingsFragment) {
                    return super.onKeyDown(keycode, e);
                }
                // Down first cancels any seek in progress. A focused seek bar sends focus up to
                // the menu button instead of hiding; otherwise the controls hide and startTracking
                // lets a held Down key reach onKeyLongPress.
                if (fm.findFragmentByTag("mf_tag") == null) {
                    if (mControlsShown) {
                        mLastUserAction = System.currentTimeMillis();
                    }
                    if (mCurrentName != null) {
                        mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                        mCurrentName = null;
                        mIsSeeking = false;
                        mTimeSeek.setSelected(false);
                        mSeekHintTextView.animate().alpha(0).setDuration(300).start();
                        startRefreshing(1);
                    }
                    if (mTimeSeek.hasFocus()) {
                        mMenuButton.requestFocusFromTouch();
                        return true;
                    }
                    setFullControllsPanelVisibility(false);
                    e.startTracking();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (fm.findFragmentByTag("dlg_tag") instanceof TvSettingsFragment) {
                    return super.onKeyDown(keycode, e);
                }
                // Left pages the channel list when it is open. With nothing open and the controls
                // hidden, the key is consumed, and it changes the volume only on the device model
                // named in the check once a player exists. With the controls shown it only
                // refreshes the auto-hide timer and then moves focus.
                Fragment fr = fm.findFragmentByTag("mf_tag");
                if (fr instanceof TvPagerFragment_) {
                    ((TvPagerFragment_) fr).goLeft();
                    return true;
                } else if (fr == null && !mControlsShown) {
                    if(Build.MODEL.equals("Nexus Player") && mPlayer != null) {
                        // One step per key press, clamped to 0..MAX_VOLUME - 1 (MAX_VOLUME would
                        // take the log of 0 below). Only the device model named in the check gets
                        // this, and only once a player exists.
                        mVolume--;
                        if(mVolume > MAX_VOLUME - 1) {
                            mVolume = MAX_VOLUME - 1;
                        } else if(mVolume < 0) {
                            mVolume = 0;
                        }
                        // Shows the step as a percentage: step 37 gives 37 * 100 / 100 = "37%",
                        // and the clamp makes 99% the highest value shown.
                        mTuningTextView.setText(String.format(Locale.getDefault(), "%d%%", (int) (mVolume * 100f/ MAX_VOLUME)));
                        // Makes the volume overlay visible and restarts its 3-second hide timer;
                        // removing the pending runnable first means each press extends the display
                        // to 3 seconds from that press.
                        if(mTuningGroup.getAlpha() == 0) {
                            mTuningGroup.setAlpha(1f);
                        }
                        mHandler.removeCallbacks(mHideTuningRunnable);
                        mHandler.postDelayed(mHideTuningRunnable, 3000);
                        // Maps the 0..99 step to a logarithmic gain for MediaPlayer.setVolume. 0
                        // gives 1 - log100/log100 = 0. 50 gives about 0.15. 90 gives 1 -
                        // log10/log100 = 0.5. 99 gives 1.
                        float volume = (float) (1 - (Math.log(MAX_VOLUME - mVolume) / Math.log(MAX_VOLUME)));
                        try {
                            mPlayer.setVolume(volume, volume);
                        } catch (IllegalStateException ignored) {
                        }
                        // Persisted on every press so onCreate restores the same step next time.
                        mPrefs.nexusVolume().put(mVolume);
                    }
                    return true;
                } else {
                    if (mControlsShown) {
                        mLastUserAction = System.currentTimeMillis();
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (fm.findFragmentByTag("dlg_tag") instanceof TvSettingsFragment) {
                    return super.onKeyDown(keycode, e);
                }
                Fragment fragment = fm.findFragmentByTag("mf_tag");
                // On Android TV, a right press while the list's settings button has focus returns
                // false without calling super, so the key is reported as unhandled instead of
                // paging the list.
                if (fragment instanceof TvPagerFragment_) {
                    if (OTTPApp_.get().isAndroidTv() && ((TvPagerFragment_) fragment).isSettingsButtonFocused()) {
                        return false;
                    } else {
                        ((TvPagerFragment_) fragment).goRight();
                        return true;
                    }
                } else if (fragment == null && !mControlsShown) {
                    // Mirrors the left-key branch with a step of +1, clamped at MAX_VOLUME - 1,
                    // and uses the same logarithmic gain.
                    if(Build.MODEL.equals("Nexus Player") && mPlayer != null) {
                        mVolume ++;
                        if(mVolume > MAX_VOLUME - 1) {
                            mVolume = MAX_VOLUME - 1;
                        } else if(mVolume < 0) {
                            mVolume = 0;
                        }
                        mTuningTextView.setText(String.format(Locale.getDefault(), "%d%%", (int) (mVolume * 100f/ MAX_VOLUME)));
                        if(mTuningGroup.getAlpha() == 0) {
                            mTuningGroup.setAlpha(1f);
                        }
                        mHandler.removeCallbacks(mHideTuningRunnable);
                        mHandler.postDelayed(mHideTuningRunnable, 3000);
                        float volume = (float) (1 - (Math.log(MAX_VOLUME - mVolume) / Math.log(MAX_VOLUME)));
                        try {
                            mPlayer.setVolume(volume, volume);
                        } catch (IllegalStateException ignored) {
                        }

                        mPrefs.nexusVolume().put(mVolume);
                    }
                    return true;
                } else {
                    if (mControlsShown) {
                        mLastUserAction = System.currentTimeMillis();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The media play/pause key reuses the on-screen button's click listener, so the
                // button's selected state stays in step with playback.
                mPlayPauseButton.callOnClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (fm.findFragmentByTag("dlg_tag") instanceof TvSettingsFragment) {
                    return super.onKeyDown(keycode, e);
                }
                // The seek bar's own key listener sees Enter first. With mCurrentName null it
                // enters seek mode and consumes the key; otherwise the key reaches this point, so
                // the second press commits the chosen position.
                if (mTimeSeek.hasFocus()) {
                    mLastUserAction = System.currentTimeMillis();
                    mTimeSeek.setEnabled(true);
                    mTimeSeek.setSelected(false);
                    if (mCurrentName != null) {
                        mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                        try {
                            // For the programme on air, the new position becomes a stream reopened
                            // with a timeshift offset; progress 0 only clears the end offset and
                            // keeps the current stream. Past archive entries seek the existing
                            // player, converting seconds to milliseconds (progress 900 gives
                            // seekTo(900000)).
                            if(mArchive != null && mArchive.isCurrent()) {
                                mTimeshiftSeek = mTimeSeek.getProgress();
                                if(mTimeshiftSeek == 0) {
                                    mTimeshiftSeekEnd = 0;
                                } else {
                                    // The bar stays disabled until onPrepared or onSeekComplete
                                    // re-enables it; those callbacks also clear mCurrentName.
                                    mTimeSeek.setEnabled(false);
                                    openStream();
                                }
                            } else{

                                try {
                                    mPlayer.seekTo(mTimeSeek.getProgress() * 1000);
                                    mTimeSeek.setEnabled(false);
                                } catch (IllegalStateException ise) {
                                    ise.printStackTrace();
                                }
                            }
                        } catch (IllegalStateException ise) {
                            ise.printStackTrace();
                        }
                        mSeekHintTextView.animate().alpha(0).setDuration(300).start();
                    }
                    return true;
                }
                // With no list open, Enter hides the controls and opens the list without dimming,
                // or opens settings when no playlist is configured yet.
                if (fm.findFragmentByTag("mf_tag") == null) {
                    setFullControllsPanelVisibility(false);
                    if (!mPrefs.firstRun().get() && !TextUtils.isEmpty(mPrefs.playlistUrl().get())) {
                        openList(false);
                    } else {
                        showSettingsDialog();
                    }
                    return true;
                }
                break;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * Receives long presses only for keys that called startTracking, which the Down handler does;
     * a long Down cycles the video resize mode.
     */
    @Override
    public boolean onKeyLongPress(int keycode, KeyEvent e) {
        if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
            chooseNextSize();
            return true;
        }
        return super.onKeyDown(keycode, e);
    }

    /**
     * Hides the dim overlay before adding the settings fragment so the fragment is not drawn over
     * a darkened screen.
     */
    public void onSettingsClicked() {
        mDarkOverlayGroup.setVisibility(View.GONE);
        showSettingsDialog();
    }

    /**
     * Adds a new settings fragment over the container without removing the list, with a back-stack
     * entry so popping returns to what was below. commitAllowingStateLoss lets the commit go
     * through even after instance state has been saved.
     */
    public void showSettingsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        mSettingsFragment = new TvSettingsFragment_();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, mSettingsFragment, "dlg_tag");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dialogClosed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("dlg_tag");
        if (fr instanceof TvSettingsFragment_) {
            if (((TvSettingsFragment_) fr).canLeave()) {
                getSupportFragmentManager().popBackStackImmediate();
                applySchemeAndClock();
                if (!TextUtils.isEmpty(mPrefs.playlistUrl().get())) {
                    mSettingsRequiredView.setVisibility(View.GONE);
                    if (mPrefs.firstRun().get()) {
                        openList(true);
                    }
                    mPrefs.firstRun().put(false);
                }
                fr = fm.findFragmentByTag("mf_tag");
                if (fr != null) {
                    fr.onResume();
                }
            }
        }
    }

    @Override
    public void helpClosed() {
        Fragment fr = getSupportFragmentManager().findFragmentByTag("help_tag");
        if (fr instanceof HelpDialogFragment_) {
            ((HelpDialogFragment_) fr).dismiss();
        }
    }

    @Override
    public void selected(Channel ch, boolean sameChannel) {
    }

    /**
     * Does nothing if the list is already shown. replace removes whatever is in the container,
     * including settings, and the back-stack entry lets Back restore it.
     * executePendingTransactions makes the fragment findable by tag straight away for the key
     * handlers.
     */
    private void openList(boolean shouldClose) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("mf_tag");
        if (fr == null) {
            if (shouldClose) {
                mDarkOverlayGroup.setVisibility(View.VISIBLE);
            }
            TvPagerFragment_ f = new TvPagerFragment_();
            Bundle args = new Bundle();
            // The argument key is spelled "shouldCLose" here and must match the spelling the list
            // fragment reads.
            args.putBoolean("shouldCLose", shouldClose);
            f.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, f, "mf_tag");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Switches to live playback of the channel: it drops the app-wide archive playlist and sets
     * its index to -1 so neither the completion listener nor initPlayback continues an archive. It
     * then resets the timeshift state, stores the last channel and category, starts the stream and
     * pops the list if one is shown.
     */
    private void confirmedChannelOpen(Channel channel) {
        mChannel = channel;
        mArchive = null;
        OTTPApp_.get().getPlayingArchivedItems().clear();
        OTTPApp_.get().setPlayingArchivedItem(-1);
        mChannelNextProgram = null;

        mTimeshiftSeek = 0;
        mTimeshiftCurrent = 0;
        mTimeshiftSeekEnd = 0;
        // Any exception while storing the last channel or category is logged and does not stop the
        // channel from opening.
        try{
            mPrefs.lastChannel().put(mChannel.getTvgId());
            mPrefs.lastCategory().put(mChannel.getGroupTitle());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        openStream();
        FragmentManager fm = getSupportFragmentManager();
        TvPagerFragment_ frList = (TvPagerFragment_) fm.findFragmentByTag("mf_tag");
        if (frList != null) {
            fm.popBackStackImmediate();
            mDarkOverlayGroup.setVisibility(View.GONE);
        }
    }

    @UiThread
    protected void askParentalPassword(final Channel item) {
        LinearLayout editFields = new LinearLayout(this);
        editFields.setOrientation(LinearLayout.VERTICAL);
        editFields.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText passwordEditText = new EditText(this);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.general_double_padding);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.general_double_padding);
        passwordEditText.setLayoutParams(lp);
        passwordEditText.addTextChangedListener(mPasswordInputTextWatcher);
        editFields.addView(passwordEditText);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.blocked)
                .setMessage(R.string.enter_password)
                .setView(editFields)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmedChannelOpen(item);
                        // After one accepted password, further adult channels open without asking
                        // until resetParentalAccess.
                        mParentalAsked = true;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();
        mPasswordPossitiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mPasswordPossitiveButton.setEnabled(false);
    }

    @Override
    public void open(Channel item) {
        if ("1".equals(item.getTvgAdult()) && mPrefs.parentalEnabled().get() && !mParentalAsked) {
            askParentalPassword(item);
        } else {
            confirmedChannelOpen(item);
        }
    }

    public void resetParentalAccess() {
        mParentalAsked = false;
    }

    /**
     * Plays an archive entry. Unlike confirmedChannelOpen it keeps the app-wide archive playlist,
     * and it turns the following entry into a Channel that carries only the name and times for the
     * next-programme row.
     */
    public void openArchive(Channel item, ArchiveEntry entry, ArchiveEntry nextEntry) {
        mArchive = entry;
        mChannel = item;

        mTimeshiftSeek = 0;
        mTimeshiftCurrent = 0;
        mTimeshiftSeekEnd = 0;

        mChannelNextProgram = null;
        if (nextEntry != null) {
            mChannelNextProgram = new Channel();
            mChannelNextProgram.setProgramName(nextEntry.getName());
            mChannelNextProgram.setTimeFrom(nextEntry.getTimeFrom());
            mChannelNextProgram.setTimeTo(nextEntry.getTimeTo());
        }
        mPrefs.lastChannel().put(mChannel.getTvgId());
        mPrefs.lastCategory().put(mChannel.getGroupTitle());
        openStream();
        FragmentManager fm = getSupportFragmentManager();
        TvPagerFragment_ frList = (TvPagerFragment_) fm.findFragmentByTag("mf_tag");
        if (frList != null) {
            fm.popBackStackImmediate();
            mDarkOverlayGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (mControlsShown) {
            // Back first leaves seek mode and hides the controls. Then, in order, it dismisses help
            // and continues setup, exits auto settings or closes settings, asks before leaving
            // when the back stack is empty, or pops the back stack after reapplying scheme and
            // clock.
            if (mCurrentName != null) {
                mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                mCurrentName = null;
                mIsSeeking = false;
                mTimeSeek.setSelected(false);
                mSeekHintTextView.animate().alpha(0).setDuration(300).start();
                startRefreshing(1);
            }
            setFullControllsPanelVisibility(false);
        } else {
            Fragment fr = fm.findFragmentByTag("dlg_tag");
            Fragment helpFragment = fm.findFragmentByTag("help_tag");
            if (helpFragment instanceof HelpDialogFragment) {
                ((HelpDialogFragment) helpFragment).dismissAllowingStateLoss();
                afterClosingHelp();
            } else if (fr instanceof TvSettingsFragment_) {
                if (((TvSettingsFragment) fr).isAutoSettings()) {
                    ((TvSettingsFragment) fr).exitFromAutoSettings();
                } else {
                    dialogClosed();
                    mDarkOverlayGroup.setVisibility(View.GONE);
                }
            } else {
                // With an empty back stack Back would leave the activity, so it asks first; only
                // "yes" calls the default handling, which finishes it.
                if (fm.getBackStackEntryCount() == 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.are_you_sure)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TvActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // Reapplies scheme and clock before popping so changes made in a fragment
                    // above are visible once it is gone.
                    applySchemeAndClock();
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Brings the clock in line with the stored preference: shown in place with its background, or
     * moved off screen with the background reversed.
     */
    private void applySchemeAndClock() {
        updateColorsForScheme(mPrefs.scheme().get());
        if(mPrefs.clockEnabled().get()) {
            mTopClockGroup.setTranslationY(0);
            showClockBackground();
        } else {
            mTopClockGroup.setTranslationY(-mTopPanelHeight);
            hideClockBackground();
        }
    }

    /**
     * Scheme indexes 1 to 7 pick matching drawable and colour sets, and 0 or any other value falls
     * to the default set. Every branch sets the same views, so a new scheme needs the logo, accent
     * colour, progress drawable, four button selectors and thumb. Text sizes and button sizes
     * below do not depend on the scheme.
     */
    private void updateColorsForScheme(int scheme) {
        switch (scheme) {
            default:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme1);
                mFocusedColor = getResources().getColor(R.color.green_text_color);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector_tv));
                break;
            case 1:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme2);
                mFocusedColor = getResources().getColor(R.color.cherryColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress2));
                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector2);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector2);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector2);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector2);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector2_tv));
                break;
            case 2:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme3);
                mFocusedColor = getResources().getColor(R.color.blueColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress3));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector3);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector3);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector3);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector3);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector3_tv));
                break;
            case 3:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme4);
                mFocusedColor = getResources().getColor(R.color.redColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress4));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector4);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector4);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector4);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector4);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector4_tv));
                break;
            case 4:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme5);
                mFocusedColor = getResources().getColor(R.color.yellowColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress5));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector5);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector5);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector5);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector5);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector5_tv));
                break;
            case 5:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme6);
                mFocusedColor = getResources().getColor(R.color.orangeColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress6));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector6);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector6);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector6);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector6);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector6_tv));
                break;
            case 6:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme7);
                mFocusedColor = getResources().getColor(R.color.purpleColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress7));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector7);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector7);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector7);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector7);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector7_tv));
                break;
            case 7:
                mAppLogoImageView.setImageResource(R.drawable.im_logo_scheme8);
                mFocusedColor = getResources().getColor(R.color.paleRedColor);

                mTimeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.tv_progress8));

                mMenuButton.setImageResource(R.drawable.ic_tv_panel_menu_selector8);
                mPlayPauseButton.setImageResource(R.drawable.ic_tv_panel_play_selector8);
                mResizeButton.setImageResource(R.drawable.ic_tv_panel_mode_selector8);
                mFavoritesButton.setImageResource(R.drawable.ic_tv_panel_star_selector8);
                mTimeSeek.setThumb(getResources().getDrawable(R.drawable.thumb_selector8_tv));
                break;
        }
        mTimeFromTextView.setTextColor(mFocusedColor);
        mDashTextView.setTextColor(mFocusedColor);
        mTimeToTextView.setTextColor(mFocusedColor);
        mNameTextView.setTextColor(mFocusedColor);

        mDurationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mTimeFromTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mDashTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mTimeToTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize());
        mTimeFromNextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mDashNextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mTimeToNextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mNameNextTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize());

        // The clock and date use the size helpers with argument 0, separately from the programme
        // text sizes above.
        mSmallClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize(0));
        mSmallDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().tinyFontSize(0));

        TVFontSizeUtils.getInstance().adjustAppLogoSize(mAppLogoImageView);
        TVFontSizeUtils.getInstance().adjustClockSize(mTopClockGroup);

        // All seek-bar and button geometry derives from one row height R: bar padding 0.2R and
        // side margins R with a top margin of -0.1R, info margins 0.8R with a top margin of -0.3R,
        // and square buttons of R. With R = 100 px this gives padding 20, margins 100, a top
        // margin of -10 and 80, -30 for the info group.
        mTimeSeek.setPadding((int) (0.2f * TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0)), 0,
                (int) (0.2f * TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0)), 0);

        ((LinearLayout.LayoutParams) mTimeSeek.getLayoutParams()).leftMargin = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
        ((LinearLayout.LayoutParams) mTimeSeek.getLayoutParams()).rightMargin = ((LinearLayout.LayoutParams) mTimeSeek.getLayoutParams()).leftMargin;
        ((LinearLayout.LayoutParams) mTimeSeek.getLayoutParams()).topMargin = -(int) (TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0) * 0.1f);

        ((LinearLayout.LayoutParams) mPlayerInfoGroup.getLayoutParams()).leftMargin = (int) (TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0) * 0.8f);
        ((LinearLayout.LayoutParams) mPlayerInfoGroup.getLayoutParams()).rightMargin = ((LinearLayout.LayoutParams) mPlayerInfoGroup.getLayoutParams()).leftMargin;
        ((LinearLayout.LayoutParams) mPlayerInfoGroup.getLayoutParams()).topMargin = -(int) (TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0) * 0.3f);

        ((LinearLayout.LayoutParams) mPlayerTextsGroup.getLayoutParams()).leftMargin = TVFontSizeUtils.getInstance().baseMargin();

        ((LinearLayout.LayoutParams) mPlayPauseButton.getLayoutParams()).height = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
        ((LinearLayout.LayoutParams) mPlayPauseButton.getLayoutParams()).width = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);

        ((LinearLayout.LayoutParams) mMenuButton.getLayoutParams()).height = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
        ((LinearLayout.LayoutParams) mMenuButton.getLayoutParams()).width = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);

        ((LinearLayout.LayoutParams) mResizeButton.getLayoutParams()).height = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
        ((LinearLayout.LayoutParams) mResizeButton.getLayoutParams()).width = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);

        ((LinearLayout.LayoutParams) mFavoritesButton.getLayoutParams()).height = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
        ((LinearLayout.LayoutParams) mFavoritesButton.getLayoutParams()).width = TVFontSizeUtils.getInstance().adjustedChannelRowHeight(0);
    }

    /**
     * Starts playback for mChannel and mArchive. It shows the player, disables play/pause until
     * prepared, picks the resize mode, builds a live, timeshift or archive URI, starts the video
     * and installs listeners. It finishes by filling the programme row from the EPG when live or
     * from the archive entry.
     */
    private void openStream() {
        mDarkOverlayGroup.setVisibility(View.GONE);
        mPlayerContentGroup.setVisibility(View.VISIBLE);
        mPlayerContentGroupParent.setVisibility(View.VISIBLE);
        mPlayPauseButton.setEnabled(false);
        // The logo URL is the stored logo base followed by the channel's logo path; the options
        // show a placeholder while loading and for an empty URI.
        ImageLoader.getInstance().displayImage(mPrefs.urlLogo().get() + mChannel.getTvgLogo(), mChannelLogo, options);

        // Defaults to ASPECT_FILL; any other value also falls back to it here. The stored mode
        // string is expected to be non-null.
        ResizeMode mode = ResizeMode.ASPECT_FILL;
        String channelMode = OTTPApp_.get().getModeForChannel(mChannel.getTvgId());
        if (channelMode.equals(ResizeMode.ASPECT_FILL.value)) {
            mode = ResizeMode.ASPECT_FILL;
        } else if (channelMode.equals(ResizeMode.FIT_TO_SCREEN.value)) {
            mode = ResizeMode.FIT_TO_SCREEN;
        } else if (channelMode.equals(ResizeMode.CENTER_CROP.value)) {
            mode = ResizeMode.CENTER_CROP;
        }

        // The mode travels through the view's tag, which switchVideoMode is given the view to use
        // and which chooseNextSize reads to choose the next mode.
        mVideoView.setTag(mode.value);
        VideoUtils.switchVideoMode(mVideoView);
        Uri vidUri;
        if (mArchive == null) {
            // Live URLs are the channel URL with the {KEY} placeholder replaced by the stored key.
            vidUri = Uri.parse(mChannel.getTvgUrl().replaceAll("\\{KEY\\}", mPrefs.key().get()));
        } else {
            // The seek hint is made visible but fully transparent; it fades in only when the user
            // starts seeking.
            mSeekHintTextView.setText(getString(R.string.live_zero));
            mSeekHintTextView.setVisibility(View.VISIBLE);
            mSeekHintTextView.setAlpha(0f);

            // For the programme on air, timeshift = timenow - (timenow - start) + seekEnd = start
            // + seekEnd. With start 1000, now 2800 and seekEnd 600 the URL asks for timeshift=1600
            // with timenow=2800; with seekEnd 0 it starts from the programme's beginning.
            if (mArchive.isCurrent()) {
                long timenow = System.currentTimeMillis() / 1000;

                mTimeshiftCurrent = timenow - mArchive.getTimeFrom();

                vidUri = Uri.parse(mChannel.getTvgUrl().replaceAll("\\{KEY\\}", mPrefs.key().get())
                        + String.format(Locale.ENGLISH, "?timeshift=%d&timenow=%d", (timenow - mTimeshiftCurrent + mTimeshiftSeekEnd), timenow));
            } else {
                // Past programmes request their full range by the entry's start and end epoch
                // seconds.
                vidUri = Uri.parse(mChannel.getTvgUrl().replaceAll("\\{KEY\\}", mPrefs.key().get())
                        + String.format(Locale.ENGLISH, "?archive=%d&archive_end=%d", mArchive.getTimeFrom(), mArchive.getTimeTo()));
            }
        }
        if (FavoritesService.getInstance().isFavorite(mChannel)) {
            mFavoritesButton.setSelected(true);
        } else {
            mFavoritesButton.setSelected(false);
        }

        try {
            mVideoView.setVideoURI(vidUri);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        mVideoView.start();

        // Only archive playback gets the completion handler. The programme on air ends by falling
        // back to live; a past entry moves on to the next item of the app-wide playlist, and the
        // last item just stops. An index outside the list also falls back to live.
        if (mArchive != null && OTTPApp_.get().getPlayingArchivedItem() >= -1) {
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        if (mArchive != null && mArchive.isCurrent()) {
                            mArchive = null;
                            openStream();
                        } else {
                            if (OTTPApp_.get().getPlayingArchivedItems() != null && OTTPApp_.get().getPlayingArchivedItems().size() > OTTPApp_.get().getPlayingArchivedItem() + 1) {
                                OTTPApp_.get().setPlayingArchivedItem(OTTPApp_.get().getPlayingArchivedItem() + 1);
                                mArchive = OTTPApp_.get().getPlayingArchivedItems().get(OTTPApp_.get().getPlayingArchivedItem());
                                mChannelNextProgram = null;
                                ArchiveEntry nextArchiveEntry = TvArchiveFragment.getNextEntry(OTTPApp_.get().getPlayingArchivedItems(), OTTPApp_.get().getPlayingArchivedItem());
                                if (nextArchiveEntry != null) {
                                    mChannelNextProgram = new Channel();
                                    mChannelNextProgram.setProgramName(nextArchiveEntry.getName());
                                    mChannelNextProgram.setTimeFrom(nextArchiveEntry.getTimeFrom());
                                    mChannelNextProgram.setTimeTo(nextArchiveEntry.getTimeTo());
                                }
                                openStream();
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {
                        mArchive = null;
                        openStream();
                    }
                }
            });
        }
        // Runs each time a stream is ready. It leaves seek mode, keeps the MediaPlayer for volume,
        // seeking and position reads, applies the stored volume on the named device model with the
        // same log formula as the key handlers, enables play/pause and starts refreshing.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mIsSeeking = false;
                mTimeSeek.setSelected(false);
                if (mArchive != null) {
                    mTimeSeek.setEnabled(true);
                    mCurrentName = null;
                }
                mPlayer = mediaPlayer;
                if(Build.MODEL.equals("Nexus Player")) {
                    float volume = (float) (1 - (Math.log(MAX_VOLUME - mVolume) / Math.log(MAX_VOLUME)));
                    mPlayer.setVolume(volume, volume);
                }
                // After a seek finishes, seek mode ends, the archive seek bar is enabled again and
                // refreshing restarts one second later.
                mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        mIsSeeking = false;
                        if (mArchive != null) {
                            mTimeSeek.setEnabled(true);
                        }
                        mCurrentName = null;
                        startRefreshing(1);
                    }
                });

                mPlayPauseButton.setEnabled(true);

                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER_HORIZONTAL;
                mPlayerWrapperGroup.setLayoutParams(flp);

                if (mArchive != null) {
                    if (mArchive.isCurrent()) {
                        // The programme on air uses its scheduled length in seconds, because the
                        // timeshift stream's duration does not match it. A past entry uses the
                        // media duration: 5,400,000 ms gives a maximum of 5400.
                        mTimeSeek.setMax((int) (mArchive.getTimeTo() - mArchive.getTimeFrom()));
                    } else {
                        mTimeSeek.setMax(mediaPlayer.getDuration() / 1000);
                    }
                }

                mLastUserAction = System.currentTimeMillis();
                mPlayPauseButton.setSelected(true);

                startRefreshing(1);
            }
        });
        // The seek bar is interactive only for archive playback; live playback disables it and
        // leaves its progress to refreshProgress.
        if (mArchive != null) {
            mTimeSeek.setEnabled(true);
            // First Enter on the focused bar enters seek mode: it stops refreshing, fades the hint
            // in, stores the start position for the programme on air, and captures the title in
            // mCurrentName. Left and right then move the target by 10 seconds per press.
            mTimeSeek.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = true;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            mLastUserAction = System.currentTimeMillis();
                            if (mTimeSeek.hasFocus() && mCurrentName == null) {
                                mTimeSeek.setSelected(true);
                                mIsSeeking = true;
                                stopRefreshing();
                                mSeekHintTextView.animate().alpha(1f).setDuration(300).start();

                                if (mArchive != null && mArchive.isCurrent()) {
                                    mTimeshiftSeek = mTimeSeek.getProgress();
                                } else {
                                    mSeekHintTextView.setText(R.string.live_zero);
                                }

                                mCurrentName = mNameTextView.getText().toString();
                                mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                            } else {
                                handled = false;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Only ACTION_DOWN moves the bar, since this listener also receives
                            // the release of each press. setProgress clamps to 0..max, so repeated
                            // presses stop at either end.
                            if (mCurrentName != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                                mTimeSeek.setProgress(mTimeSeek.getProgress() - 10);
                                if (mTimeSeek.getMax() > 0) {
                                    // Places the hint over the thumb: with a 1000 px bar, 20 px
                                    // padding each side, progress 1800 and max 3600, the track is
                                    // 960 px and the hint goes to 20 + 1800 * 960 / 3600 = 500 px.
                                    int width = mTimeSeek.getWidth()
                                            - mTimeSeek.getPaddingLeft()
                                            - mTimeSeek.getPaddingRight();
                                    int thumbPos = mTimeSeek.getPaddingLeft()
                                            + mTimeSeek.getProgress() * width
                                            / mTimeSeek.getMax();
                                    mSeekHintTextView.setTranslationX(thumbPos);
                                }

                                fillHintLabel();
                                if (mCurrentName != null) {
                                    mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (mCurrentName != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                                mTimeSeek.setProgress(mTimeSeek.getProgress() + 10);
                                if (mTimeSeek.getMax() > 0) {
                                    int width = mTimeSeek.getWidth()
                                            - mTimeSeek.getPaddingLeft()
                                            - mTimeSeek.getPaddingRight();
                                    int thumbPos = mTimeSeek.getPaddingLeft()
                                            + mTimeSeek.getProgress() * width
                                            / mTimeSeek.getMax();
                                    mSeekHintTextView.setTranslationX(thumbPos);
                                }

                                fillHintLabel();
                                if (mCurrentName != null) {
                                    mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                                }
                            }
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
            });

            // Leaving the bar fades the hint out but does not leave seek mode; the Down, Menu and
            // Back handlers do that.
            mTimeSeek.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        mSeekHintTextView.animate().alpha(0f).setDuration(300).start();
                    }
                }
            });

            mTimeSeek.setOnSeekBarChangeListener(mSeekListener);
        } else {
            mTimeSeek.setEnabled(false);
        }
        // Live playback takes programme data from the EPG, and archive playback takes it from the
        // entry being played.
        if (mArchive == null) {
            loadNextProgramInfo();
        } else {
            populateArchiveViews();
        }
    }

    /**
     * Requests the channel's programme list from the EPG service and, on success, copies the
     * current and next entries into mChannel and mChannelNextProgram. Failures are ignored and
     * leave the row as it was. Retrofit delivers the callback on the main thread, which
     * populateProgramViews needs.
     */
    private void loadNextProgramInfo() {
        if(mChannel != null && mServiceEPG != null) {
            mServiceEPG.getArchive("channel/" + mChannel.getTvgId(), new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                }

                @Override
                public void success(String response, Response rawResponse) {
                    List<ArchiveEntry> items = PlaylistService.getInstance().parseChannelArchive(response);
                    // Picks the entry on air at the current epoch second (its start second
                    // included, so a programme that starts now matches), and the entry after it as
                    // the next programme. If no entry matches, mChannel keeps its previous values.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getTimeFrom() <= System.currentTimeMillis() / 1000
                                && items.get(i).getTimeTo() > System.currentTimeMillis() / 1000) {
                            mChannel.setDescription(items.get(i).getDescr());
                            mChannel.setTimeFrom(items.get(i).getTimeFrom());
                            mChannel.setTimeTo(items.get(i).getTimeTo());
                            mChannel.setProgramName(items.get(i).getName());
                            // The category comes from the stored last category, which
                            // confirmedChannelOpen and openArchive set when the channel was
                            // opened.
                            mChannel.setGroupTitle(mPrefs.lastCategory().get());
                            mChannel.setTvgLogo(items.get(i).getImg());
                            if (items.size() > i + 1) {
                                mChannelNextProgram = new Channel();
                                mChannelNextProgram.setDescription(items.get(i + 1).getDescr());
                                mChannelNextProgram.setTimeFrom(items.get(i + 1).getTimeFrom());
                                mChannelNextProgram.setTimeTo(items.get(i + 1).getTimeTo());
                                mChannelNextProgram.setProgramName(items.get(i + 1).getName());
                                mChannelNextProgram.setGroupTitle(mPrefs.lastCategory().get());
                                mChannelNextProgram.setTvgLogo(items.get(i + 1).getImg());
                            } else {
                                mChannelNextProgram = null;
                            }
                            break;
                        }
                    }
                    // Runs even when no entry matched, redrawing the row from whatever mChannel
                    // held before.
                    populateProgramViews();
                }
            });
        }
    }

    /**
     * Live playback keeps the seek bar out of focus order. Bar maximum is the programme length in
     * seconds and progress is the seconds since it began, both from epoch seconds: for 20:00 to
     * 21:00 at 20:15 this gives max 3600, progress 900 and 2700 seconds remaining.
     */
    private void populateProgramViews() {
        mTimeSeek.setFocusable(false);
        mNameTextView.setText(mChannel.getProgramName());
        mTimeFromTextView.setText(SDF_TIME.format(new Date(mChannel.getTimeFrom() * 1000)));
        mTimeToTextView.setText(SDF_TIME.format(new Date(mChannel.getTimeTo() * 1000)));
        mTimeSeek.setMax((int) (mChannel.getTimeTo() - mChannel.getTimeFrom()));
        mTimeSeek.setProgress((int) (System.currentTimeMillis() / 1000 - mChannel.getTimeFrom()));
        mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
        if (mChannelNextProgram != null) {
            mNameNextTextView.setText(mChannelNextProgram.getProgramName());
            mTimeFromNextTextView.setText(SDF_TIME.format(new Date(mChannelNextProgram.getTimeFrom() * 1000)));
            mTimeToNextTextView.setText(SDF_TIME.format(new Date(mChannelNextProgram.getTimeTo() * 1000)));
        } else {
            mNameNextTextView.setText("");
            mTimeFromNextTextView.setText("");
            mTimeToNextTextView.setText("");
        }
    }

    /**
     * Archive playback makes the seek bar focusable. A past entry starts at progress 0, while the
     * programme on air keeps its progress, which refreshProgress sets from the timeshift offsets.
     */
    private void populateArchiveViews() {
        mTimeSeek.setFocusable(true);
        mNameTextView.setText(mArchive.getName());
        mTimeFromTextView.setText(SDF_TIME.format(new Date(mArchive.getTimeFrom() * 1000)));
        mTimeToTextView.setText(SDF_TIME.format(new Date(mArchive.getTimeTo() * 1000)));
        mTimeSeek.setMax((int) (mArchive.getTimeTo() - mArchive.getTimeFrom()));
        if (!mArchive.isCurrent()) {
            mTimeSeek.setProgress(0);
        }
        mDurationTextView.setText(mArchive.getDurationString());
        mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
        if (mChannelNextProgram != null) {
            mNameNextTextView.setText(mChannelNextProgram.getProgramName());
            mTimeFromNextTextView.setText(SDF_TIME.format(new Date(mChannelNextProgram.getTimeFrom() * 1000)));
            mTimeToNextTextView.setText(SDF_TIME.format(new Date(mChannelNextProgram.getTimeTo() * 1000)));
        } else {
            mNameNextTextView.setText("");
            mTimeFromNextTextView.setText("");
            mTimeToNextTextView.setText("");
        }
    }

    /**
     * Hiding animates only when the controls were shown: the top panel slides up, the clock either
     * stays with its background or slides away, and the controls slide down by their height and
     * become GONE when that animation ends. Showing always refreshes the auto-hide timer, and when
     * the controls were hidden it jumps them to the off-screen offset before sliding them in, so
     * the animation starts from below.
     */
    protected void setFullControllsPanelVisibility(boolean visible) {
        if (!visible) {
            if (mControlsShown) {
                mTopPanelGroup.animate().translationY(-mTopPanelHeight).setDuration(300).start();
                if(mPrefs.clockEnabled().get()) {
                    showClockBackground();
                } else {
                    hideClockBackground();
                    mTopClockGroup.animate().translationY(-mTopPanelHeight).setDuration(300).start();
                }
                ObjectAnimator an = ObjectAnimator.ofFloat(mLargeControlsGroup, "translationY", TVFontSizeUtils.getInstance().videoPanelHeight());
                an.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLargeControlsGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                an.setDuration(300).start();
            }
            mControlsShown = false;
        } else {
            mLastUserAction = System.currentTimeMillis();
            mLargeControlsGroup.setVisibility(View.VISIBLE);
            if (!mControlsShown) {
                mLargeControlsGroup.bringToFront();
                mLargeControlsGroup.requestFocus();
                ObjectAnimator.ofFloat(mLargeControlsGroup, "translationY", TVFontSizeUtils.getInstance().videoPanelHeight()).setDuration(0).start();
                ObjectAnimator.ofFloat(mLargeControlsGroup, "translationY", 0).setDuration(300).start();
                mTopPanelGroup.animate().translationY(0).setDuration(300).start();

                if(mPrefs.clockEnabled().get()) {
                    hideClockBackground();
                } else {
                    hideClockBackground();
                    mTopClockGroup.animate().translationY(0).setDuration(300).start();
                }
                mMenuButton.setVisibility(View.VISIBLE);
            }
            mControlsShown = true;
        }
    }

    private void startRefreshing(int delay) {
        if (mPlayer != null) {
            if (mScheduledFuture != null) {
                mScheduledFuture.cancel(true);
            }
            if (mScheduledExecutorService != null) {
                mScheduledExecutorService.shutdown();
                mScheduledExecutorService = null;
            }
            mScheduledExecutorService = Executors.newScheduledThreadPool(3);

            mScheduledFuture = mScheduledExecutorService
                    .schedule(
                            new Runnable() {
                                public void run() {
                                    refreshProgress();
                                }
                            }, delay, TimeUnit.SECONDS
                    );
        }
    }

    /**
     * Cancels the pending tick and shuts the executor down but keeps the field; startRefreshing
     * creates a fresh executor next time.
     */
    private void stopRefreshing() {
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
        }
    }

    /**
     * Registers the receiver for the two custom on/off broadcasts for as long as the activity is
     * resumed. Before any of those broadcasts arrives, the stream is reopened because onPause
     * stopped it. Afterwards, a video that was playing is resumed at the saved millisecond
     * position when that position is above 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.ixvilin.android.broadcast.on");
        filter.addAction("org.ixvilin.android.broadcast.off");
        registerReceiver(mReceiver, filter);

        startRefreshing(1);
        try {
            if (!mHasHdmiCallbacks) {
                if (mChannel != null) {
                    openStream();
                }
            } else {
                if (mVideoView != null && mWasPlaying && !mVideoView.isPlaying()) {
                    mPlayPauseButton.setSelected(true);
                    if (mArchiveProgress > 0) {
                        mVideoView.seekTo(mArchiveProgress);
                    }
                    mVideoView.start();
                }
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Mirrors onResume: it unregisters the on/off receiver, stops the refresh chain and records
     * the playing state and position. Playback is stopped only while no on/off broadcast has been
     * received.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        stopRefreshing();
        try {
            if (mVideoView != null) {
                mWasPlaying = mVideoView.isPlaying();
            }
            if (mPlayer != null) {
                mArchiveProgress = mPlayer.getCurrentPosition();
            }
            if (!mHasHdmiCallbacks) {
                mVideoView.stopPlayback();
            }
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Seconds subtracted from the archive progress when the player reports a position past its
     * duration. It is measured on the first archive refresh and kept afterwards, since nothing
     * here sets it back to -1.
     */
    private int mCurrentPositionCorrelation = -1;

    @UiThread
    protected void refreshProgress() {
        if (!mIsSeeking) {
            if (mChannel != null) {
                if (mArchive == null) {
                    mTimeSeek.setProgress((int) (System.currentTimeMillis() / 1000 - mChannel.getTimeFrom()));
                    // A live programme has ended once elapsed seconds reach its length. Refreshing
                    // then stops and the current programme is fetched again. refreshCurrentChannel
                    // restarts refreshing when the fetch succeeds or fails.
                    if (mTimeSeek.getMax() <= mTimeSeek.getProgress()) {
                        stopRefreshing();
                        refreshCurrentChannel();
                        return;
                    }
                } else {
                    // A position greater than the duration is taken as an offset: position
                    // 7,200,000 ms with duration 5,400,000 ms gives a correction of 7200 seconds.
                    // A normal position, or a player in the wrong state, gives 0.
                    if(mCurrentPositionCorrelation == -1) {
                        try{
                            if(mPlayer.getCurrentPosition() > mPlayer.getDuration()) {
                                mCurrentPositionCorrelation = mPlayer.getCurrentPosition()/1000;
                            } else {
                                mCurrentPositionCorrelation = 0;
                            }
                        }catch (IllegalStateException ise) {
                            mCurrentPositionCorrelation = 0;
                        }
                    }
                    // For the programme on air, progress is the time since the stream was opened
                    // plus the chosen offset. Opened with seekEnd 600, 30 seconds later nowTime is
                    // start + 30 and progress is 630, minus the correction.
                    if(mArchive != null && mArchive.isCurrent()) {
                        long nowTime = System.currentTimeMillis() / 1000;
                        if(mTimeshiftCurrent != 0) {
                            nowTime -= mTimeshiftCurrent;
                        }
                        long progress = (nowTime - mArchive.getTimeFrom() + mTimeshiftSeekEnd);
                        Log.d("TAG", "progress = " + progress);
                        mTimeSeek.setProgress((int) progress - mCurrentPositionCorrelation);
                    } else {
                        mTimeSeek.setProgress((mPlayer.getCurrentPosition() / 1000) - mCurrentPositionCorrelation);
                    }
                    if (mTimeSeek.getMax() > 0) {
                        int width = mTimeSeek.getWidth()
                                - mTimeSeek.getPaddingLeft()
                                - mTimeSeek.getPaddingRight();
                        int thumbPos = mTimeSeek.getPaddingLeft()
                                + mTimeSeek.getProgress() * width
                                / mTimeSeek.getMax();
                        mSeekHintTextView.setTranslationX(thumbPos);

                    }
                    // When the bar reaches the end of the programme on air, the next item of the
                    // archive playlist is marked current and opened with fresh timeshift state;
                    // with no next item playback goes live. The return skips the reschedule
                    // because openStream's onPrepared starts a new chain.
                    if (mArchive.isCurrent() && mTimeSeek.getProgress() >= mTimeSeek.getMax()) {
                        if (OTTPApp_.get().getPlayingArchivedItems() != null && OTTPApp_.get().getPlayingArchivedItems().size() > OTTPApp_.get().getPlayingArchivedItem() + 1) {
                            int currentPlayingArchiveItem = OTTPApp_.get().getPlayingArchivedItem();

                            mTimeshiftSeek = 0;
                            mTimeshiftCurrent = 0;
                            mTimeshiftSeekEnd = 0;

                            OTTPApp_.get().setPlayingArchivedItem(currentPlayingArchiveItem + 1);
                            mArchive = OTTPApp_.get().getPlayingArchivedItems().get(OTTPApp_.get().getPlayingArchivedItem());
                            mArchive.setIsCurrent(true);

                            mChannelNextProgram = null;
                            ArchiveEntry nextArchiveEntry = TvArchiveFragment.getNextEntry(OTTPApp_.get().getPlayingArchivedItems(), OTTPApp_.get().getPlayingArchivedItem());
                            if (nextArchiveEntry != null) {
                                mChannelNextProgram = new Channel();
                                mChannelNextProgram.setProgramName(nextArchiveEntry.getName());
                                mChannelNextProgram.setTimeFrom(nextArchiveEntry.getTimeFrom());
                                mChannelNextProgram.setTimeTo(nextArchiveEntry.getTimeTo());
                            }

                            openStream();
                        } else {
                            mArchive = null;
                            stopRefreshing();
                            openStream();
                        }
                        return;
                    }
                }

                mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
                // Controls hide on the first tick more than 10,000 ms after the last user action;
                // for an action at t = 0 that is the tick after t = 10 s.
                if ((mLastUserAction + 10 * 1000) < System.currentTimeMillis()) {
                    if (mControlsShown) {
                        setFullControllsPanelVisibility(false);
                    }
                }
                mScheduledFuture = mScheduledExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        refreshProgress();
                    }
                }, 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Builds a new EPG client from the stored URL on each call; the string converter hands back
     * the raw body, and the service is kept for loadNextProgramInfo. Success and failure both
     * restart refreshing, so a response that leaves the programme times unchanged leads to another
     * fetch on the next tick.
     */
    private void refreshCurrentChannel() {
        String path = mPrefs.urlEpg().get();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(path)
                .setConverter(new StringConverter())
                .build();
        mServiceEPG = restAdapter.create(OTTPService.class);
        mServiceEPG.getChannelNow(new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                startRefreshing(1);
            }

            @Override
            public void success(String response, Response rawResponse) {
                // The response is a JSON object keyed by channel id; the matching entry supplies
                // name, start "time", end "time_to" and "descr". A missing key or malformed JSON
                // leaves mChannel unchanged, apart from a partial update when a later field fails
                // to parse.
                if (mChannel != null && response != null) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        Iterator<String> keys = jo.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals(mChannel.getTvgId())) {
                                JSONObject ch = jo.getJSONObject(key);
                                mChannel.setProgramName(ch.getString("name"));
                                mChannel.setTimeFrom(ch.getLong("time"));
                                mChannel.setTimeTo(ch.getLong("time_to"));
                                mChannel.setDescription(ch.getString("descr"));
                                break;
                            }
                        }
                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                }
                loadNextProgramInfo();
                startRefreshing(1);
            }
        });
    }

    /**
     * Listens for the two custom on/off actions. Any broadcast also switches the activity into the
     * mode where onPause and onResume pause and resume instead of stopping and reopening. "on"
     * reopens the current channel's stream, and any other action stops playback.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHasHdmiCallbacks = true;
            if (mVideoView != null) {
                try {
                    if ("org.ixvilin.android.broadcast.on".equals(intent.getAction())) {
                        if (mChannel != null) {
                            openStream();
                        }
                    } else {
                        mVideoView.stopPlayback();
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        OTTPApp_.get().setPlayingArchivedItem(-1);
        unregisterReceiver(mTimeChangedReceiver);
    }

    /**
     * Sets the hint label while the user moves the seek bar. For the programme on air it compares
     * target and start in seconds: a target within a minute of now shows the live label, a change
     * of at most a minute shows the zero label, and larger changes show a signed offset and store
     * the target in mTimeshiftSeekEnd. Only that last case updates the stored offset.
     */
    private void fillHintLabel() {
        if (mArchive != null) {
            try {
                if (mArchive.isCurrent()) {
                    long initialSeekTime = mArchive.getTimeFrom() + mTimeshiftSeek;
                    long timeToSeek = mArchive.getTimeFrom() + mTimeSeek.getProgress();
                    long timeIntervalDifference = (initialSeekTime - timeToSeek);
                    // Example: start 1000, seeking began at progress 1800 and the target is 1200,
                    // so the difference is 600. The target is far from now and more than a minute
                    // from the start position, so the label shows "-" with 600 seconds formatted
                    // and mTimeshiftSeekEnd becomes 1200.
                    if (timeToSeek + 1 * 60 > System.currentTimeMillis() / 1000) {
                        mSeekHintTextView.setText(R.string.live);
                    } else if (Math.abs(timeIntervalDifference) <= 1 * 60) {
                        mSeekHintTextView.setText(R.string.live_zero);
                    } else if (Math.abs(timeIntervalDifference) > 1 * 60) {
                        if (Math.abs(timeIntervalDifference) < 1 * 60) {
                            mSeekHintTextView.setText(R.string.live_zero);
                        } else {
                            if (timeIntervalDifference <= 0) {
                                mSeekHintTextView.setText("+" + Utils.timeFormattedWithSeconds(Math.abs(timeIntervalDifference)));

                            } else if (timeIntervalDifference > 0) {
                                mSeekHintTextView.setText("-" + Utils.timeFormattedWithSeconds(Math.abs(timeIntervalDifference)));
                            }
                        }
                        mTimeshiftSeekEnd = timeToSeek - mArchive.getTimeFrom();
                    } else {
                        mSeekHintTextView.setText(R.string.live);
                    }
                } else {
                    // For past entries both values are in milliseconds and the programme start
                    // cancels out: player at 600,000 ms and target progress 900 give (600000 -
                    // 900000) / 1000 = -300, shown as "+" with 300 seconds formatted. A difference
                    // under a minute shows the zero label.
                    int timeToSeek = mTimeSeek.getProgress() * 1000;
                    int playerProgress = mPlayer.getCurrentPosition();

                    long progressDate = mArchive.getTimeFrom() + playerProgress;
                    long timeIntervalToSeek = mArchive.getTimeFrom() + timeToSeek;
                    long timeIntervalDifference = (progressDate - timeIntervalToSeek) / 1000;
                    if (Math.abs(timeIntervalDifference) < 1 * 60) {
                        mSeekHintTextView.setText(R.string.live_zero);
                    } else if (timeIntervalDifference <= 0) {
                        mSeekHintTextView.setText("+" + Utils.timeFormattedWithSeconds(-timeIntervalDifference));
                    } else if (timeIntervalDifference > 0) {
                        mSeekHintTextView.setText("-" + Utils.timeFormattedWithSeconds(timeIntervalDifference));
                    }
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
    }

    /**
     * Handles touch dragging of the seek bar, following the same seek-mode rules as the key
     * listener: start of tracking enters seek mode, dragging moves the hint and label, and release
     * commits.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mCurrentName != null) {
                mCurrentName = null;
            }
            mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
            try {
                // For past entries the release seeks the player to the bar position in
                // milliseconds, and onSeekComplete then ends seek mode.
                if(mArchive != null && mArchive.isCurrent()) {
                    // A zero offset means no move was chosen, so the stream is left as is and seek
                    // mode ends as after a finished seek. Any other offset reopens the stream.
                    if(mTimeshiftSeekEnd == 0) {
                        mTimeshiftSeek = 0;
                        mIsSeeking = false;
                        startRefreshing(1);
                    } else {
                        openStream();
                    }
                } else {
                    mPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
            // Disabled until the seek or the reopened stream completes.
            mTimeSeek.setEnabled(!mIsSeeking);
            mSeekHintTextView.animate().alpha(0f).setDuration(300).start();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the refresh chain so ticks do not move the bar under the finger, and records
            // the start position that fillHintLabel measures the offset against for the programme
            // on air.
            mIsSeeking = true;
            mSeekHintTextView.animate().alpha(1f).setDuration(300).start();
            stopRefreshing();
            mCurrentName = mNameTextView.getText().toString();
            mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(mTimeSeek.getMax() - mTimeSeek.getProgress()));
            if(mArchive != null && mArchive.isCurrent()) {
                mTimeshiftSeek = mTimeSeek.getProgress();
                mSeekHintTextView.setText(R.string.live_zero);
            } else {
                mSeekHintTextView.setText(R.string.live_zero);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes move the hint and relabel it; progress set by refreshProgress or
            // by the key handlers' setProgress calls arrives with fromUser false.
            if (fromUser) {
                if (mTimeSeek.getMax() > 0) {
                    int width = mTimeSeek.getWidth()
                            - mTimeSeek.getPaddingLeft()
                            - mTimeSeek.getPaddingRight();
                    int thumbPos = mTimeSeek.getPaddingLeft()
                            + width * progress / seekBar.getMax();
                    mSeekHintTextView.setTranslationX(thumbPos);
                }
                fillHintLabel();

                if (mCurrentName != null) {
                    mDurationTextView.setText(getString(R.string.remaining) + " " + Channel.getDurationString(seekBar.getMax() - seekBar.getProgress()));
                }
            } else if (fromUser) {
                if (mTimeSeek.hasFocus()) {
                    if (mCurrentName == null) {
                        mTimeSeek.clearFocus();
                        mPlayPauseButton.requestFocus();
                    }
                }
            }
        }
    };

    //force update time UI elements
    private void updateTime() {
        // Called by the clock receiver on each minute tick and on time or time-zone changes; it
        // also passes the update to the list and settings fragments when they implement
        // TimeListener.
        if (mSmallClockTextView != null) {
            Date date = new Date();
            mSmallClockTextView.setText(SDF_TIME.format(date));
            mSmallDateTextView.setText(SDF_DATE.format(date));
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("mf_tag");
        if (fr instanceof TimeListener) {
            ((TimeListener) fr).updateTime();
        }
        Fragment dialogFragment = fm.findFragmentByTag("dlg_tag");
        if (dialogFragment instanceof TimeListener) {
            ((TimeListener) dialogFragment).updateTime();
        }
    }

    @Override
    public void categorySelected() {
        Fragment fr = getSupportFragmentManager().findFragmentByTag("mf_tag");
        if (fr instanceof CategorySelector) {
            ((CategorySelector) fr).categorySelected();
        }
    }

    @Override
    public void channelSelected() {
        Fragment fr = getSupportFragmentManager().findFragmentByTag("mf_tag");
        if (fr instanceof CategorySelector) {
            ((ChannelSelector) fr).channelSelected();
        }
    }

    @Click(R.id.ib_favorites)
    protected void onFavoritesClicked() {
        mLastUserAction = System.currentTimeMillis();
        if (mChannel != null) {
            if (FavoritesService.getInstance().switchFavorite(mChannel)) {
                mFavoritesButton.setSelected(true);
                mFavoriteHintTextView.setAlpha(0f);
                mFavoriteHintTextView.setText(R.string.added_to_favorites);
                mFavoriteHintTextView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mFavoriteHintTextView, "alpha", 1).setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFavoriteHintTextView.animate().alpha(0f).setDuration(300);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();

            } else {
                mFavoritesButton.setSelected(false);
                mFavoriteHintTextView.setAlpha(0f);
                mFavoriteHintTextView.setText(R.string.removed_from_favorites);
                mFavoriteHintTextView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mFavoriteHintTextView, "alpha", 1).setDuration(100);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFavoriteHintTextView.animate().alpha(0f).setDuration(300);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
            }
        }
    }

    @Click(R.id.ib_menu)
    protected void onMenuClicked() {
        setFullControllsPanelVisibility(false);
        openList(false);
    }

    @Click(R.id.ib_resize)
    protected void onResizeClicked() {
        chooseNextSize();
    }

    @Override
    public void channelArchiveSelected(int position) {
        Fragment fr = getSupportFragmentManager().findFragmentByTag("mf_tag");
        if (fr instanceof CategorySelector) {
            ((ChannelSelector) fr).channelArchiveSelected(position);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cycles CENTER_CROP to ASPECT_FILL, ASPECT_FILL to FIT_TO_SCREEN and FIT_TO_SCREEN to
     * CENTER_CROP; a missing or unknown tag gives ASPECT_FILL. The mode is stored for the channel,
     * which openStream reads, and as the global preference that refreshSize applies.
     */
    private void chooseNextSize() {
        if (mChannel != null && mChannel.getTvgId() != null) {
            ResizeMode mode = ResizeMode.ASPECT_FILL;
            if (mVideoView.getTag() == null) {
                mode = ResizeMode.ASPECT_FILL;
            } else if (mVideoView.getTag().toString().equals(ResizeMode.CENTER_CROP.value)) {
                mode = ResizeMode.ASPECT_FILL;
            } else if (mVideoView.getTag().toString().equals(ResizeMode.ASPECT_FILL.value)) {
                mode = ResizeMode.FIT_TO_SCREEN;
            } else if (mVideoView.getTag().toString().equals(ResizeMode.FIT_TO_SCREEN.value)) {
                mode = ResizeMode.CENTER_CROP;
            }

            mVideoView.setTag(mode.value);
            OTTPApp_.get().setModeForChannel(mChannel.getTvgId(), mode.value);
            mPrefs.resizeMode().put(mode.value);
            VideoUtils.switchVideoMode(mVideoView);
        }
    }

    /**
     * Applies the global resize preference to the current channel, replacing its stored
     * per-channel mode; an unknown preference value gives ASPECT_FILL.
     */
    public void refreshSize() {
        if (mChannel != null && mChannel.getTvgId() != null) {
            ResizeMode mode = ResizeMode.ASPECT_FILL;
            if (mPrefs.resizeMode().get().equals(ResizeMode.ASPECT_FILL.value)) {
                mode = ResizeMode.ASPECT_FILL;
            } else if (mPrefs.resizeMode().get().equals(ResizeMode.FIT_TO_SCREEN.value)) {
                mode = ResizeMode.FIT_TO_SCREEN;
            } else if (mPrefs.resizeMode().get().equals(ResizeMode.CENTER_CROP.value)) {
                mode = ResizeMode.CENTER_CROP;
            }

            OTTPApp_.get().setModeForChannel(mChannel.getTvgId(), mode.value);
            mVideoView.setTag(mode.value);
            VideoUtils.switchVideoMode(mVideoView);
        }
    }

    /**
     * Enables the password dialog's OK button only while the whole text equals the stored parental
     * password. askParentalPassword sets mPasswordPossitiveButton right after showing the dialog,
     * before the user can type.
     */
    private TextWatcher mPasswordInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().equals(mPrefs.parentalPassword().get())) {
                mPasswordPossitiveButton.setEnabled(true);
            } else {
                mPasswordPossitiveButton.setEnabled(false);
            }
        }
    };

    /**
     * Shared by all instances and used for the delayed fades of the volume overlay and the
     * favourites message.
     */
    private final static Handler mHandler = new Handler();
    /**
     * Filled once in the static block. ACTION_TIME_TICK is delivered only to receivers registered
     * in code, which is why onCreate registers the clock receiver with this filter instead of
     * declaring it in the manifest.
     */
    private static IntentFilter mIntentFilter = new IntentFilter();

    static {
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
    }

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)) {
                updateTime();
            }
        }
    };

    /**
     * Fades the volume overlay out over 300 ms; the volume handlers check for alpha 0 to make it
     * visible again on the next press.
     */
    private Runnable mHideTuningRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator.ofFloat(mTuningGroup, "alpha", 0).setDuration(300).start();
        }
    };

    /**
     * Shows an informational dialog with a single OK button that only dismisses it; nothing in
     * this activity calls it.
     */
    public void showIncorrectPlaylistFormatAlert() {
        new AlertDialog.Builder(TvActivity.this)
                .setTitle(R.string.advertising)
                .setMessage(getString(R.string.try_ottclub_tv))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
}
