/*
 * Shows the three menu pages, categories, one category's channels and a channel's archive, one at
 * a time. onAfterViews adds the categories fragment and wires the channel list; onResume loads the
 * playlist on a background thread when OTTPApp has none, and playlistLoaded fills OTTPApp's groups
 * plus a trailing settings group on the UI thread. Choosing a category sets the OTTPApp indices
 * and shows its channels along with the programmes on air; choosing a channel hands it to the
 * activity, and a long press or the right key opens its archive. The activity must be a TvActivity
 * that implements ChannelSelector and ChannelSelectorCallback.
 */
package org.ixvilin.android.fragment.tv;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ixvilin.android.OTTPApp_;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.activity.TvActivity;
import org.ixvilin.android.adapter.ChannelListAdapter;
import org.ixvilin.android.listener.CategorySelector;
import org.ixvilin.android.listener.ChannelSelector;
import org.ixvilin.android.listener.ChannelSelectorCallback;
import org.ixvilin.android.listener.TimeListener;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.android.service.OTTPService;
import org.ixvilin.android.service.converter.StringConverter;
import org.ixvilin.android.utils.PlaylistService;
import org.ixvilin.android.utils.TVFontSizeUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The channel menu: categories, the channels of one category, and a channel's archive, shown one
 * page at a time. Left and right keys move between the pages.
 */
@EFragment(R.layout.fr_tv_pager)
public class TvPagerFragment extends Fragment implements CategorySelector, ChannelSelector, TimeListener {

    /**
     * mPage holds one of these; goLeft and goRight step between neighbouring values.
     */
    private static final int PAGE_CATEGORIES = 0;
    private static final int PAGE_CHANNELS = 1;
    private static final int PAGE_ARCHIVE = 2;

    @ViewById(R.id.vg_pager_categories)
    protected View mCategoriesPage;

    @ViewById(R.id.elv_channels)
    protected AnimatedExpandableListView mChannelsListView;

    @ViewById(R.id.vg_pager_archive)
    protected View mArchivePage;

    @ViewById(R.id.bt_pager_back)
    protected View mBackButton;

    @ViewById(R.id.tv_pager_clock)
    protected TextView mClockTextView;

    @ViewById(R.id.ib_pager_settings)
    protected ImageButton mSettingsButton;

    @ViewById(R.id.pb_pages_loading)
    protected ProgressBar mLoadingBar;

    @Pref
    protected OTTPPrefs_ mPrefs;

    /**
     * Created in onAfterViews, which runs before onResume reads it.
     */
    private TvCategoriesFragment mCategoriesFragment;
    /**
     * Created on the first showArchive and reused after that.
     */
    private TvArchiveFragment mArchiveFragment;
    private ChannelListAdapter mChannelsAdapter;
    private int mPage;
    /**
     * Set while a playlist load is running, so onResume cannot start a second one.
     */
    private boolean mLoading;

    @AfterViews
    protected void onAfterViews() {
        mClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        updateTime();

        // Touch mode is the inverse of the isTv preference.
        mCategoriesFragment = TvCategoriesFragment_.builder().mIsTouch(!mPrefs.isTv().get()).build();
        getChildFragmentManager().beginTransaction().replace(R.id.vg_pager_categories, mCategoriesFragment).commit();

        mChannelsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter holds only the selected group, so the child position is the
                // channel's index within it.
                OTTPApp_.get().setSelectedChannelIndex(childPosition);
                ((ChannelSelector) getActivity()).channelSelected();
                return true;
            }
        });
        // The category header leads back to the categories.
        mChannelsListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                goLeft();
                return true;
            }
        });
        // A long touch on a channel shows its archive.
        mChannelsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat list position is turned into a packed group/child position; a long
                // press on the header returns false and is not consumed.
                long packed = mChannelsListView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    return false;
                }
                // The category stays as it is; only the channel index changes.
                OTTPApp_.get().setSelectedChannelIndex(ExpandableListView.getPackedPositionChild(packed));
                showArchive();
                return true;
            }
        });
        // The menu always opens on the categories page.
        showPage(PAGE_CATEGORIES);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called by the activity when settings close: the pages take the scheme and sizes
        // that settings may have changed, and an emptied playlist is loaded anew.
        if (mCategoriesFragment.isResumed()) {
            // Calling onResume directly lets the child refresh itself without a lifecycle change.
            mCategoriesFragment.onResume();
        }
        if (mChannelsAdapter != null) {
            mChannelsAdapter.notifyDataSetChanged();
        }
        // Loads only when there is no playlist; clearing OTTPApp's groups elsewhere makes the next
        // resume fetch it again.
        if (OTTPApp_.get().getItems().isEmpty() && !mLoading) {
            mLoading = true;
            mLoadingBar.setVisibility(View.VISIBLE);
            loadPlaylist();
        }
    }

    @Background
    protected void loadPlaylist() {
        // groups stays null on a format error or an I/O error; only the first is reported to the
        // user.
        List<ChannelGroup> groups = null;
        boolean badFormat = false;
        try {
            // Runs on a background thread, so the network read does not block the UI.
            groups = PlaylistService.getInstance().loadPlaylist(mPrefs.playlistUrl().get());
        } catch (PlaylistService.IncorrectFormatException e) {
            badFormat = true;
        } catch (IOException e) {
            Log.w("TvPagerFragment", "Playlist not loaded", e);
        }
        playlistLoaded(groups, badFormat);
    }

    @UiThread
    protected void playlistLoaded(List<ChannelGroup> groups, boolean badFormat) {
        // Reset before the attached check, so a detached fragment does not block later loads.
        mLoading = false;
        if (!isAdded()) {
            return;
        }
        mLoadingBar.setVisibility(View.GONE);
        // On success the shared list is replaced in place, so screens holding it see the new
        // groups.
        if (groups != null) {
            List<ChannelGroup> items = OTTPApp_.get().getItems();
            items.clear();
            items.addAll(groups);
            // The settings entry is a group whose title is the action_settings string; isSettings
            // recognises it by that title alone.
            items.add(new ChannelGroup(getString(R.string.action_settings)));
            // Only refreshed once the child has its views.
            if (mCategoriesFragment.getView() != null) {
                mCategoriesFragment.refreshCategoriesAdapter();
            }
        } else if (badFormat) {
            ((TvActivity) getActivity()).showIncorrectPlaylistFormatAlert();
        }
    }

    private void showPage(int page) {
        mPage = page;
        // Exactly one page is visible, and the back button is hidden only on the categories page.
        mCategoriesPage.setVisibility(page == PAGE_CATEGORIES ? View.VISIBLE : View.GONE);
        mChannelsListView.setVisibility(page == PAGE_CHANNELS ? View.VISIBLE : View.GONE);
        mArchivePage.setVisibility(page == PAGE_ARCHIVE ? View.VISIBLE : View.GONE);
        mBackButton.setVisibility(page == PAGE_CATEGORIES ? View.GONE : View.VISIBLE);
        if (page == PAGE_CATEGORIES && mCategoriesFragment.getView() != null) {
            mCategoriesFragment.focusTitle();
        } else if (page == PAGE_CHANNELS && mPrefs.isTv().get()) {
            // Group 0 because the adapter holds one group. The saved index is restored only when
            // it fits: index 5 in a group of 3 channels leaves no child selected.
            if (OTTPApp_.get().getSelectedChannelIndex() < selectedGroup().getChannels().size()) {
                mChannelsListView.setSelectedChild(0, OTTPApp_.get().getSelectedChannelIndex(), true);
            }
            // Focus is taken so the D-pad starts on the channel list.
            mChannelsListView.setFocusableInTouchMode(true);
            mChannelsListView.requestFocusFromTouch();
        }
    }

    private ChannelGroup selectedGroup() {
        return OTTPApp_.get().getItems().get(OTTPApp_.get().getSelectedCategoryIndex());
    }

    private Channel selectedChannel() {
        return selectedGroup().getChannels().get(OTTPApp_.get().getSelectedChannelIndex());
    }

    private boolean isSettings(ChannelGroup group) {
        return getString(R.string.action_settings).equals(group.getTitle());
    }

    private void showChannels() {
        ChannelGroup group = selectedGroup();
        // A single group, so its group position is always 0.
        mChannelsAdapter = new ChannelListAdapter(getActivity(), Collections.singletonList(group), mPrefs.urlLogo().get());
        mChannelsListView.setAdapter(mChannelsAdapter);
        // Expanded at once so the channels show under the header.
        mChannelsListView.expandGroupWithAnimation(0);
        showPage(PAGE_CHANNELS);
        // The programmes on air are filled in after the page is shown.
        loadPrograms(group);
    }

    /**
     * Fills the group's channels with the programmes on air now.
     */
    private void loadPrograms(final ChannelGroup group) {
        // Without an EPG base URL no programme info is fetched.
        if (TextUtils.isEmpty(mPrefs.urlEpg().get())) {
            return;
        }
        new RestAdapter.Builder()
                .setEndpoint(mPrefs.urlEpg().get())
                .setConverter(new StringConverter())
                .build()
                .create(OTTPService.class)
                .getChannelNow(new Callback<String>() {
                    @Override
                    public void success(String response, Response rawResponse) {
                        try {
                            // The response is one object keyed by tvg id; channels without a key
                            // keep their values, and missing fields read as "" or 0.
                            JSONObject jo = new JSONObject(response);
                            for (Channel channel : group.getChannels()) {
                                JSONObject now = jo.optJSONObject(channel.getTvgId());
                                if (now != null) {
                                    channel.setProgramName(now.optString("name"));
                                    channel.setTimeFrom(now.optLong("time"));
                                    channel.setTimeTo(now.optLong("time_to"));
                                    channel.setDescription(now.optString("descr"));
                                }
                            }
                        } catch (JSONException e) {
                            // Channels filled before the error keep their new values, and the list
                            // is still refreshed below.
                            Log.w("TvPagerFragment", "Bad programme list", e);
                        }
                        // The response may arrive after the fragment has left its activity.
                        if (isAdded() && mChannelsAdapter != null) {
                            mChannelsAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    private void showArchive() {
        // Does nothing when the channel index is past the end of the group.
        if (OTTPApp_.get().getSelectedChannelIndex() >= selectedGroup().getChannels().size()) {
            return;
        }
        if (mArchiveFragment == null) {
            // Loads the selected channel once its views are made.
            mArchiveFragment = TvArchiveFragment_.builder().mIsTouch(!mPrefs.isTv().get()).build();
            // A new fragment loads the selected channel in its own onAfterViews; an existing one
            // is reloaded through refreshArchiveAdapter.
            getChildFragmentManager().beginTransaction().replace(R.id.vg_pager_archive, mArchiveFragment).commit();
        } else {
            mArchiveFragment.refreshArchiveAdapter();
        }
        showPage(PAGE_ARCHIVE);
    }

    @Click(R.id.bt_pager_back)
    public void goLeft() {
        // Archive goes to channels, channels to categories; on categories nothing happens.
        if (mPage == PAGE_ARCHIVE) {
            showPage(PAGE_CHANNELS);
        } else if (mPage == PAGE_CHANNELS) {
            showPage(PAGE_CATEGORIES);
        }
    }

    public void goRight() {
        if (mPage == PAGE_CATEGORIES) {
            // A negative position means no category has focus, and the current selection is used.
            int position = mCategoriesFragment.getFocusedPosition();
            if (position < 0) {
                position = OTTPApp_.get().getSelectedCategoryIndex();
            }
            // The index must be in range, and the settings group cannot be entered with the right
            // key.
            if (position < OTTPApp_.get().getItems().size() && !isSettings(OTTPApp_.get().getItems().get(position))) {
                // The channel index is reset on a category change so it does not point past the
                // new group: channel 7 from a 20-channel group starts at 0 in the next.
                if (position != OTTPApp_.get().getSelectedCategoryIndex()) {
                    OTTPApp_.get().setSelectedChannelIndex(0);
                }
                OTTPApp_.get().setSelectedCategoryIndex(position);
                showChannels();
            }
        } else if (mPage == PAGE_CHANNELS) {
            // The previous channel index is kept when no child is selected; showArchive checks its
            // range.
            long packed = mChannelsListView.getSelectedPosition();
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                OTTPApp_.get().setSelectedChannelIndex(ExpandableListView.getPackedPositionChild(packed));
            }
            showArchive();
        }
    }

    public boolean isSettingsButtonFocused() {
        return mSettingsButton.isFocused();
    }

    @Click(R.id.ib_pager_settings)
    protected void onSettingsClicked() {
        ((TvActivity) getActivity()).showSettingsDialog();
    }

    @Override
    public void categorySelected() {
        // The settings group opens the dialog instead of a channel page.
        if (isSettings(selectedGroup())) {
            ((TvActivity) getActivity()).showSettingsDialog();
        } else {
            showChannels();
        }
    }

    @Override
    public void channelSelected() {
        ((ChannelSelectorCallback) getActivity()).open(selectedChannel());
    }

    @Override
    public void channelArchiveSelected(int index) {
        // The archive list is copied so it stays fixed while the archive page reloads; the entry
        // at index and the one after it, null at the end, go to the activity.
        List<ArchiveEntry> playing = OTTPApp_.get().getPlayingArchivedItems();
        playing.clear();
        playing.addAll(OTTPApp_.get().getArchivedItems());
        OTTPApp_.get().setPlayingArchivedItem(index);
        ((TvActivity) getActivity()).openArchive(selectedChannel(), playing.get(index),
                TvArchiveFragment.getNextEntry(playing, index));
    }

    @Override
    public void updateTime() {
        // Null before the views are bound; onAfterViews calls this once and TimeListener calls it
        // afterwards.
        if (mClockTextView != null) {
            mClockTextView.setText(TvActivity.SDF_TIME.format(new Date()));
        }
    }
}
