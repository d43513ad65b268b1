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
 * Subclass that injects preferences, arguments, views and clicks into TvPagerFragment, and runs
 * the playlist load in the background and its result on the main thread.
 */
public final class TvPagerFragment_
    extends TvPagerFragment
{

    private View contentView_;
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(getActivity());
        injectFragmentArguments_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        mCategoriesPage = ((View) findViewById(R.id.vg_pager_categories));
        mChannelsListView = ((AnimatedExpandableListView) findViewById(R.id.elv_channels));
        mArchivePage = ((View) findViewById(R.id.vg_pager_archive));
        mBackButton = ((View) findViewById(R.id.bt_pager_back));
        mClockTextView = ((TextView) findViewById(R.id.tv_pager_clock));
        mSettingsButton = ((ImageButton) findViewById(R.id.ib_pager_settings));
        mLoadingBar = ((ProgressBar) findViewById(R.id.pb_pages_loading));
        View view = findViewById(R.id.bt_pager_back);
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
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fr_tv_pager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static TvPagerFragment_.FragmentBuilder_ builder() {
        return new TvPagerFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("shouldCLose")) {
                try {
                    mShouldClose = args_.getBoolean("shouldCLose");
                } catch (ClassCastException e) {
                    Log.e("TvPagerFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void loadPlaylist() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    TvPagerFragment_.super.loadPlaylist();
                } catch (RuntimeException e) {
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
                    TvPagerFragment_.super.playlistLoaded(groups, badFormat);
                } catch (RuntimeException e) {
                    Log.e("TvPagerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TvPagerFragment build() {
            TvPagerFragment_ fragment_ = new TvPagerFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
