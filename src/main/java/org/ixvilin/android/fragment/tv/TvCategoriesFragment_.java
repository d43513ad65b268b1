/*
 * Injection subclass of TvCategoriesFragment. onCreate creates the preferences and copies the
 * "is_touch" argument into mIsTouch before the superclass's onCreate runs. onCreateView uses the
 * superclass's view or else inflates fr_tv_categories, and onViewCreated binds the title, grid and
 * pagination views before calling onAfterViews. builder() is the way to create the fragment with
 * its arguments set.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;

/**
 * Subclass that injects preferences, arguments and views into TvCategoriesFragment.
 */
public final class TvCategoriesFragment_
    extends TvCategoriesFragment
{

    /**
     * Source for findViewById; null before onCreateView has run.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(getActivity());
        // Reads the arguments set by FragmentBuilder_, so the fragment must be created through
        // builder() for mIsTouch to be anything but false.
        injectFragmentArguments_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Views are bound here, so onAfterViews may use them but earlier calls see null.
        mPageTitle = ((TextView) findViewById(R.id.tv_categories_page_title));
        mCategoriesListView = ((GridView) findViewById(R.id.gv_categories));
        mPaginationTextView = ((TextView) findViewById(R.id.tv_pagination));
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence over the layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fr_tv_categories, container, false);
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

    public static TvCategoriesFragment_.FragmentBuilder_ builder() {
        return new TvCategoriesFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, mIsTouch keeps its default of false.
            if (args_.containsKey("is_touch")) {
                try {
                    mIsTouch = args_.getBoolean("is_touch");
                } catch (ClassCastException e) {
                    // A value of the wrong type is logged and leaves mIsTouch unchanged rather
                    // than failing.
                    Log.e("TvCategoriesFragment_", "Could not cast argument to the expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Collects arguments in a Bundle that build() attaches to a new fragment.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public TvCategoriesFragment build() {
            TvCategoriesFragment_ fragment_ = new TvCategoriesFragment_();
            // Arguments are attached before the fragment is added, so init_ finds them in
            // onCreate.
            fragment_.setArguments(args_);
            return fragment_;
        }

        public TvCategoriesFragment_.FragmentBuilder_ mIsTouch(boolean mIsTouch) {
            // Stored under the same "is_touch" key that injectFragmentArguments_ reads back.
            args_.putBoolean("is_touch", mIsTouch);
            return this;
        }

    }

}
