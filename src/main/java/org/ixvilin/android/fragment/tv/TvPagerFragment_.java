/*
 * Binds TvPagerFragment to its layout, preferences and threads, in a fixed order. onCreate builds
 * mPrefs before the base onCreate runs. onCreateView uses the base class's view, or inflates
 * fr_tv_pager when there is none. onViewCreated then binds every field and click handler from that
 * view before it calls onAfterViews. loadPlaylist and playlistLoaded each wrap the base
 * implementation in a Runnable, so the load and its result run on different threads.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.List;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.model.ChannelGroup;

/**
 * Subclass that injects preferences, views and clicks into TvPagerFragment, and runs
 * the playlist load in the background and its result on the main thread.
 */
public final class TvPagerFragment_
    extends TvPagerFragment
{

    private View contentView_;
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and playlistLoaded
     * posts its work there.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate so that the base onCreate can already read mPrefs.
        mPrefs = new OTTPPrefs_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Each lookup goes through findViewById below, so an id missing from the view leaves its
        // field null.
        mCategoriesPage = ((View) findViewById(R.id.vg_pager_categories));
        mChannelsListView = ((AnimatedExpandableListView) findViewById(R.id.elv_channels));
        mArchivePage = ((View) findViewById(R.id.vg_pager_archive));
        mBackButton = ((View) findViewById(R.id.bt_pager_back));
        mClockTextView = ((TextView) findViewById(R.id.tv_pager_clock));
        mSettingsButton = ((ImageButton) findViewById(R.id.ib_pager_settings));
        mLoadingBar = ((ProgressBar) findViewById(R.id.pb_pages_loading));
        View view = findViewById(R.id.bt_pager_back);
        // With no such button in the view, no listener is set and goLeft cannot be reached from
        // it.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvPagerFragment_.this.goLeft();
                }

            });
        }
        view = findViewById(R.id.ib_pager_settings);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TvPagerFragment_.this.onSettingsClicked();
                }

            });
        }
        // Called last, so onAfterViews finds every field and both listeners in place.
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fr_tv_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ was set by onCreateView, so the lookups in afterSetContentView_ search the
        // fragment's own view.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView has run, every lookup gives null instead of throwing.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void loadPlaylist() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call runs the base method; a plain loadPlaylist() here
                    // would only schedule this wrapper again.
                    TvPagerFragment_.super.loadPlaylist();
                } catch (RuntimeException e) {
                    // The RuntimeException is logged and not rethrown, so it does not propagate
                    // out of the background task.
                    Log.e("TvPagerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void playlistLoaded(final List<ChannelGroup> groups, final boolean badFormat) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // groups and badFormat are final so the Runnable can capture them; the base
                    // handling runs later on the handler's thread.
                    TvPagerFragment_.super.playlistLoaded(groups, badFormat);
                } catch (RuntimeException e) {
                    Log.e("TvPagerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
