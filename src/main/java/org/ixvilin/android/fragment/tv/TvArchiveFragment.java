/*
 * Shows the selected channel's archive in a grid and lets a programme that has started be played.
 * onAfterViews sizes text, reports the screen view, binds an adapter over OTTPApp's shared archive
 * list and calls refreshArchiveAdapter. That method empties the list, fetches "channel/<tvg id>"
 * from the EPG base URL, sorts the entries by start time, marks the one on air at load time as
 * current and scrolls to it. A click on a started entry is passed by position to the activity,
 * which must implement ChannelSelector.
 */
package org.ixvilin.android.fragment.tv;

import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPApp_;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.adapter.ArchiveListAdapter;
import org.ixvilin.android.fragment.ArchiveFragment;
import org.ixvilin.android.listener.ChannelSelector;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.service.OTTPService;
import org.ixvilin.android.service.converter.StringConverter;
import org.ixvilin.android.utils.PlaylistService;
import org.ixvilin.android.utils.TVFontSizeUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Programmes of the selected channel in time order; a started one can be picked to play.
 */
@EFragment(R.layout.fr_tv_archive)
public class TvArchiveFragment extends Fragment {

    @ViewById(R.id.v_scroll)
    protected View mScrollerView;

    @ViewById(R.id.pb_loading)
    protected ProgressBar mLoadingBar;

    @ViewById(R.id.tv_archive_page_title)
    protected TextView mPageTitle;

    @ViewById(R.id.tv_name_ticker)
    protected TextView mTickerTextView;

    @ViewById(R.id.iv_archive_page_icon)
    protected ImageView mPageIcon;

    @ViewById(R.id.v_scroll_track)
    protected View mScrollerTrackView;

    @ViewById(R.id.tv_pagination)
    protected TextView mPaginationTextView;

    @ViewById(R.id.gv_archive)
    protected GridView mArchiveListView;

    /**
     * False on a TV, as TvPagerFragment passes the inverse of isTv; it decides whether pagination
     * follows scrolling and whether the grid takes focus.
     */
    @FragmentArg("is_touch")
    protected boolean mIsTouch;

    @Pref
    protected OTTPPrefs_ mPrefs;

    // tvg id of the channel shown, and the load time (epoch s) the current programme is taken at.
    @InstanceState
    protected String mChannelId;

    @InstanceState
    protected long mChannelTime;

    // Index of the current programme.
    @InstanceState
    protected int mProgramPosition;

    /**
     * Wraps the OTTPApp list itself, so clearing or filling that list followed by
     * notifyDataSetChanged is how the grid changes.
     */
    private ArchiveListAdapter mAdapter;

    @AfterViews
    protected void onAfterViews() {
        mPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mPaginationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().smallFontSize());
        mTickerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance().baseFontSize());

        OTTPApp.getTracker().send(MapBuilder.createAppView()
                .set("&cd", "TV Archive")
                .build());

        // Built over the shared list, not a copy; channelArchiveSelected later copies the same
        // list by the position clicked here.
        mAdapter = new ArchiveListAdapter(getActivity(), OTTPApp_.get().getArchivedItems(), ArchiveFragment.Mode.NEW);
        mArchiveListView.setAdapter(mAdapter);
        mArchiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Entry times are epoch seconds, hence the division of the clock by 1000.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a programme that has started can be played.
                if (mAdapter.getItem(position).getTimeFrom() <= System.currentTimeMillis() / 1000) {
                    ((ChannelSelector) getActivity()).channelArchiveSelected(position);
                }
            }
        });
        mArchiveListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With a D-pad the counter follows the selected item.
                showPagination(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mArchiveListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Example: track 400 px, thumb 40 px, 50 items with 10 visible gives range 40; first
            // row 20 moves the thumb 360 * 20 / 40 = 180 px. max(1, ...) avoids a division by zero
            // when everything fits, and min keeps the thumb inside the track.
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The thumb moves down the track as the list scrolls.
                int range = Math.max(1, total - visible);
                mScrollerView.setTranslationY((mScrollerTrackView.getHeight() - mScrollerView.getHeight())
                        * Math.min(first, range) / (float) range);
                // The thumb is hidden when all items fit on screen.
                mScrollerView.setVisibility(total > visible ? View.VISIBLE : View.INVISIBLE);
                // Touch has no selected item, so the counter follows the first visible row
                // instead.
                if (mIsTouch) {
                    showPagination(first);
                }
            }
        });
        refreshArchiveAdapter();
    }

    private void showPagination(int position) {
        // Shown one-based: position 2 of 20 items reads "3/20".
        mPaginationTextView.setText((position + 1) + "/" + mAdapter.getCount());
    }

    /**
     * Selects the current programme; only on a TV does the grid take focus, so the D-pad starts
     * there.
     */
    public void delayedScroll() {
        mArchiveListView.setSelection(mProgramPosition);
        showPagination(mProgramPosition);
        if (!mIsTouch) {
            mArchiveListView.setFocusableInTouchMode(true);
            mArchiveListView.requestFocusFromTouch();
        }
    }

    public void refreshArchiveAdapter() {
        // Requires both OTTPApp indices to point at an existing channel, else get throws.
        Channel channel = OTTPApp_.get().getItems().get(OTTPApp_.get().getSelectedCategoryIndex())
                .getChannels().get(OTTPApp_.get().getSelectedChannelIndex());
        mChannelId = channel.getTvgId();
        // Taken now and used in the response to decide which programme is on air.
        mChannelTime = System.currentTimeMillis() / 1000;
        mTickerTextView.setText(channel.getTvgName());
        mTickerTextView.setSelected(true);
        // The logo address is the logo base URL followed by the channel's logo path.
        ImageLoader.getInstance().displayImage(mPrefs.urlLogo().get() + channel.getTvgLogo(), mPageIcon);

        // Emptied before the request so the previous channel's programmes are not shown while
        // loading.
        OTTPApp_.get().getArchivedItems().clear();
        mAdapter.notifyDataSetChanged();
        mPaginationTextView.setText("");
        mLoadingBar.setVisibility(View.VISIBLE);

        // Captured so the response can tell whether a later call has changed mChannelId since.
        final String channelId = mChannelId;
        // The endpoint is the EPG base URL preference, and StringConverter hands the body over as
        // a raw string.
        OTTPService service = new RestAdapter.Builder()
                .setEndpoint(mPrefs.urlEpg().get())
                .setConverter(new StringConverter())
                .build()
                .create(OTTPService.class);
        // The archive of a channel is requested at the relative path "channel/<tvg id>".
        service.getArchive("channel/" + channelId, new Callback<String>() {
            @Override
            public void success(String response, Response rawResponse) {
                // Skipped when the page is gone or another channel was asked for meanwhile.
                if (!isAdded() || !channelId.equals(mChannelId)) {
                    return;
                }
                List<ArchiveEntry> items = PlaylistService.getInstance().parseChannelArchive(response);
                // Collections.sort is stable, so entries with the same start time keep their
                // parsed order.
                Collections.sort(items, new Comparator<ArchiveEntry>() {
                    @Override
                    public int compare(ArchiveEntry a, ArchiveEntry b) {
                        return Long.compare(a.getTimeFrom(), b.getTimeFrom());
                    }
                });
                // Stays 0 when no programme covers the load time. The start is inclusive and the
                // end exclusive: at time 1000, an entry 900..1000 is not current but 1000..1100
                // is. If entries overlap, the last one found sets the position, though each
                // covering entry is flagged.
                mProgramPosition = 0;
                for (int i = 0; i < items.size(); i++) {
                    ArchiveEntry entry = items.get(i);
                    if (entry.getTimeFrom() <= mChannelTime && entry.getTimeTo() > mChannelTime) {
                        entry.setIsCurrent(true);
                        mProgramPosition = i;
                    }
                }
                // The list is replaced as a whole and the adapter told once, so the grid never
                // shows a mix of channels.
                OTTPApp_.get().getArchivedItems().clear();
                OTTPApp_.get().getArchivedItems().addAll(items);
                mAdapter.notifyDataSetChanged();
                mLoadingBar.setVisibility(View.GONE);
                // Runs after the data is in, so setSelection can reach mProgramPosition.
                delayedScroll();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list stays empty; the spinner is only touched while the fragment
                // is attached.
                if (isAdded()) {
                    mLoadingBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The entry after index, or null at the end.
     */
    public static ArchiveEntry getNextEntry(List<ArchiveEntry> items, int index) {
        // For 3 items, index 1 gives the item at 2 and index 2 gives null.
        return index + 1 < items.size() ? items.get(index + 1) : null;
    }
}
