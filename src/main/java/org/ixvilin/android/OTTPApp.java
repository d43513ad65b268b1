/*
 * Holds the state the TV screens share within one process: the loaded channel groups, the chosen
 * category and channel indices, the archive list being browsed and the copy being played, and a
 * resize mode per channel. onCreate stores the instance and tracker in statics and sets up the
 * image loader, font sizes and favourites, so get() and getTracker() return null until the
 * application has been created. The lists are handed out as they are, not copied, so callers clear
 * and refill them in place and every screen sees the change.
 */
package org.ixvilin.android;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.googlecode.androidannotations.annotations.EApplication;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.android.utils.FavoritesService;
import org.ixvilin.android.utils.TVFontSizeUtils;

/**
 * Application: sets up the shared helpers and holds the state the screens share (the loaded
 * playlist, the selection and the archive lists). Nothing here survives a process restart.
 */
@EApplication
public class OTTPApp extends Application {

    private static final String TRACKING_ID = "UA-0000000-0";

    /**
     * Static so fragments reach the shared state through get() without a Context.
     */
    private static OTTPApp mInstance;
    private static Tracker mTracker;

    @Pref
    protected OTTPPrefs_ mPrefs;

    /**
     * Channel groups of the playlist, refilled by TvPagerFragment, which appends a settings group
     * at the end; mSelectedCategoryIndex indexes into it.
     */
    private final List<ChannelGroup> mItems = new ArrayList<>();
    /**
     * The archive list the archive page shows and reloads for each channel.
     */
    private final List<ArchiveEntry> mArchivedItems = new ArrayList<>();
    /**
     * Copy of mArchivedItems taken when an entry is picked, so reloading the archive page does not
     * change the list being played.
     */
    private final List<ArchiveEntry> mPlayingArchivedItems = new ArrayList<>();
    // Resize mode chosen per channel, by tvg id.
    private final Map<String, String> mChannelModes = new HashMap<>();
    /**
     * Neither index is range-checked here; mSelectedChannelIndex indexes the channels of the group
     * at mSelectedCategoryIndex.
     */
    private int mSelectedCategoryIndex;
    private int mSelectedChannelIndex;
    // Index in mPlayingArchivedItems of the entry playing, -1 for none.
    private int mPlayingArchivedItem = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that helpers initialised below, and any screen started later, can already
        // reach the application.
        mInstance = this;
        mTracker = GoogleAnalytics.getInstance(this).getTracker(TRACKING_ID);
        // ImageLoader throws on displayImage until it has a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        TVFontSizeUtils.init(this);
        FavoritesService.init(this);
    }

    public static OTTPApp get() {
        return mInstance;
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    public List<ChannelGroup> getItems() {
        return mItems;
    }

    public int getSelectedCategoryIndex() {
        return mSelectedCategoryIndex;
    }

    public void setSelectedCategoryIndex(int index) {
        mSelectedCategoryIndex = index;
    }

    public int getSelectedChannelIndex() {
        return mSelectedChannelIndex;
    }

    public void setSelectedChannelIndex(int index) {
        mSelectedChannelIndex = index;
    }

    public List<ArchiveEntry> getArchivedItems() {
        return mArchivedItems;
    }

    public List<ArchiveEntry> getPlayingArchivedItems() {
        return mPlayingArchivedItems;
    }

    public int getPlayingArchivedItem() {
        return mPlayingArchivedItem;
    }

    public void setPlayingArchivedItem(int index) {
        mPlayingArchivedItem = index;
    }

    /**
     * The mode stored for the channel, else the resizeMode preference.
     */
    public String getModeForChannel(String tvgId) {
        String mode = mChannelModes.get(tvgId);
        // A per-channel choice wins; for a channel never set, the preference is read, which is
        // "aspect_fill" until the user changes it.
        return mode != null ? mode : mPrefs.resizeMode().get();
    }

    public void setModeForChannel(String tvgId, String mode) {
        mChannelModes.put(tvgId, mode);
    }

    public boolean isAndroidTv() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // True only when the device runs in television UI mode.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
