/*
 * Subclass of TvArchiveFragment that fills in the fields the parent declares. In onCreate it
 * builds the preferences, reads the "is_touch" argument and restores channel id, channel time and
 * program position, all before the parent's onCreate runs. After the view is created it binds the
 * views by id and only then calls onAfterViews. Its delayedScroll and refreshArchiveAdapter run
 * the parent's versions later through a handler, and FragmentBuilder_ packs the arguments that
 * init_ reads back.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;

public final class TvArchiveFragment_
    extends TvArchiveFragment
{

    private View contentView_;
    /**
     * Bound to the looper of the thread that constructs the fragment; both delayed overrides post
     * to it.
     */
    private Handler handler_ = new Handler();

    /**
     * Called before super.onCreate, so the parent's onCreate already sees prefs, the touch flag
     * and any restored state.
     */
    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(getActivity());
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each field is null if its id is missing from the view; onAfterViews is called last so it can
     * rely on every field having been looked up.
     */
    private void afterSetContentView_() {
        mScrollerView = ((View) findViewById(R.id.v_scroll));
        mLoadingBar = ((ProgressBar) findViewById(R.id.pb_loading));
        mPageTitle = ((TextView) findViewById(R.id.tv_archive_page_title));
        mTickerTextView = ((TextView) findViewById(R.id.tv_name_ticker));
        mPageIcon = ((ImageView) findViewById(R.id.iv_archive_page_icon));
        mScrollerTrackView = ((View) findViewById(R.id.v_scroll_track));
        mPaginationTextView = ((TextView) findViewById(R.id.tv_pagination));
        mArchiveListView = ((GridView) findViewById(R.id.gv_archive));
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept; otherwise fr_tv_archive is inflated without
        // attaching it, since the returned view is attached by the fragment system.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fr_tv_archive, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has set contentView_, so view lookups only work from
     * onViewCreated on.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static TvArchiveFragment_.FragmentBuilder_ builder() {
        return new TvArchiveFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // With no arguments or no "is_touch" key, mIsTouch keeps its field default.
            if (args_.containsKey("is_touch")) {
                try {
                    mIsTouch = args_.getBoolean("is_touch");
                } catch (ClassCastException e) {
                    Log.e("TvArchiveFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void delayedScroll() {
        // Every call posts its own runnable, so two quick calls run the parent's scroll twice,
        // each 100 ms after its call; a RuntimeException is logged instead of propagating to the
        // looper.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    TvArchiveFragment_.super.delayedScroll();
                } catch (RuntimeException e) {
                    Log.e("TvArchiveFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }, 100);
    }

    @Override
    public void refreshArchiveAdapter() {
        // Same pattern as delayedScroll but with a 500 ms delay; repeated calls are not merged.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                try {
                    TvArchiveFragment_.super.refreshArchiveAdapter();
                } catch (RuntimeException e) {
                    Log.e("TvArchiveFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keys must match those read in restoreSavedInstanceState_; a key missing on restore gives
        // null, 0L or 0.
        bundle.putString("mChannelId", mChannelId);
        bundle.putLong("mChannelTime", mChannelTime);
        bundle.putInt("mProgramPosition", mProgramPosition);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state and the fields keep their initial values.
        if (savedInstanceState!= null) {
            mChannelId = savedInstanceState.getString("mChannelId");
            mChannelTime = savedInstanceState.getLong("mChannelTime");
            mProgramPosition = savedInstanceState.getInt("mProgramPosition");
        }
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        /**
         * Private, so instances come only from builder().
         */
        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TvArchiveFragment build() {
            TvArchiveFragment_ fragment_ = new TvArchiveFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

        /**
         * Writes the same "is_touch" key that injectFragmentArguments_ reads back into mIsTouch.
         */
        public TvArchiveFragment_.FragmentBuilder_ mIsTouch(boolean mIsTouch) {
            args_.putBoolean("is_touch", mIsTouch);
            return this;
        }

    }

}
