/*
 * Shows the category grid with scheme colors and small font sizes, and reports a "TV Categories"
 * screen view. Tapping a category stores its index in the app object, resetting the selected
 * channel to 0 when the category changes, then tells the host activity if it is a
 * CategorySelector. Outside touch mode the grid takes focus and, after a short delay, the stored
 * category index is selected. onResume reapplies font sizes and scheme colors, and
 * getFocusedPosition reads the position tag from the focused or selected grid cell.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentArg;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPApp_;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;
import org.ixvilin.android.adapter.CategoriesTVListAdapter;
import org.ixvilin.android.listener.CategorySelector;
import org.ixvilin.android.utils.SchemeUtils;
import org.ixvilin.android.utils.TVFontSizeUtils;

@EFragment(R.layout.fr_tv_categories)
public class TvCategoriesFragment extends Fragment {

    @ViewById(R.id.tv_categories_page_title)
    protected TextView mPageTitle;

    @ViewById(R.id.gv_categories)
    protected GridView mCategoriesListView;

    @ViewById(R.id.tv_pagination)
    protected TextView mPaginationTextView;

    @FragmentArg("is_touch")
    protected boolean mIsTouch;

    @Pref
    protected OTTPPrefs_ mPrefs;

    private CategoriesTVListAdapter mCategoriesAdapter;

    /**
     * Static, so one handler is shared by every instance, bound to the looper of the thread that
     * first initializes the class.
     */
    private static final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void onAfterViews() {
        mPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance()
                .smallFontSize());
        mPaginationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance()
                .smallFontSize());

        OTTPApp.getTracker().send(MapBuilder.createAppView()
                .set("&cd", "TV Categories")
                .build());

        // INVISIBLE keeps the pagination text's layout space while hiding it.
        mPaginationTextView.setVisibility(View.INVISIBLE);
        mCategoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel resets only on a change of category: with category 2 stored, tapping
                // 2 keeps the channel, tapping 4 sets channel 0 and category 4.
                if (position != OTTPApp_.get().getSelectedCategoryIndex()) {
                    OTTPApp_.get().setSelectedChannelIndex(0);
                }
                OTTPApp_.get().setSelectedCategoryIndex(position);
                // A host that is not a CategorySelector only gets the index stored.
                if (getActivity() instanceof CategorySelector)
                    ((CategorySelector) getActivity()).categorySelected();
            }
        });
        refreshCategoriesAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance()
                .smallFontSize());
        mPaginationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TVFontSizeUtils.getInstance()
                .smallFontSize());

        // Null until refreshCategoriesAdapter has run; afterwards the colors are reapplied in case
        // the scheme changed while paused.
        if (mCategoriesAdapter != null) {
            mCategoriesAdapter.setScheme(SchemeUtils.getColorForScheme(getContext(), mPrefs.scheme().get()), mPrefs.scheme().get());
        }

        // Only in key or remote mode does the grid take focus on resume.
        if (!mIsTouch) {
            mCategoriesListView.requestFocus();
            mCategoriesListView.requestFocusFromTouch();
        }
    }

    public void refreshCategoriesAdapter() {
        // A new adapter is built on each call from the current items and scheme, so a refresh
        // picks up changes to either.
        mCategoriesAdapter = new CategoriesTVListAdapter(getActivity(), OTTPApp_.get().getItems(), SchemeUtils.getColorForScheme(getContext(), mPrefs.scheme().get()), mPrefs.scheme().get());

        mCategoriesListView.setAdapter(mCategoriesAdapter);
        // Touch mode gets the tv_list_selector drawable; otherwise the grid keeps its own
        // selector.
        if (mIsTouch) {
            mCategoriesListView.setSelector(getResources().getDrawable(R.drawable.tv_list_selector));
        }
        focusTitle();
    }

    public void focusTitle() {
        if (!mIsTouch) {
            mCategoriesListView.setFocusableInTouchMode(true);
            // The 50 ms delay lets the grid lay out the new adapter before the stored category
            // index is selected and focus is requested.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCategoriesListView.setSelection(OTTPApp_.get().getSelectedCategoryIndex());
                    mCategoriesListView.requestFocusFromTouch();
                    mCategoriesListView.requestFocus();
                }
            }, 50);
        }
    }

    public int getFocusedPosition() {
        // Only cells currently laid out are checked; the first focused one with an Integer tag on
        // its tv_title wins.
        for (int i = 0; i < mCategoriesListView.getChildCount(); i++) {
            View v = mCategoriesListView.getChildAt(i);
            if (v != null) {
                if (v.hasFocus()) {
                    final TextView titleTextView = (TextView) v.findViewById(R.id.tv_title);
                    if (titleTextView != null) {
                        if (titleTextView.getTag() != null && titleTextView.getTag() instanceof Integer)
                            return (Integer) titleTextView.getTag();
                    }
                }
            }
        }
        // When no visible cell holds focus, the grid's selected cell is tried.
        final View v = mCategoriesListView.getSelectedView();
        if (v != null) {
            final TextView titleTextView = (TextView) v.findViewById(R.id.tv_title);
            if (titleTextView != null) {
                if (titleTextView.getTag() != null && titleTextView.getTag() instanceof Integer)
                    return (Integer) titleTextView.getTag();
            }
        }
        // Returns -1 when neither the focused nor the selected cell has an Integer tag, e.g. when
        // the grid is empty.
        return -1;
    }
}
