/*
 * Injection subclass of HelpDialogFragment. onCreate creates the preferences before the superclass
 * runs, so code there can already use mPrefs. onCreateView falls back to inflating in_tutorial_tv
 * when the superclass gives no view, and onViewCreated then binds the tutorial image and close
 * button before calling onAfterViews.
 */
package org.ixvilin.android.fragment.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;

/**
 * Subclass that injects preferences, views and the close click into HelpDialogFragment. The view
 * made here is what the dialog from onCreateDialog shows.
 */
public final class HelpDialogFragment_
    extends HelpDialogFragment
{

    /**
     * findViewById reads from this view, so it returns null before onCreateView has run.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        mPrefs = new OTTPPrefs_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so mPrefs is set when the superclass uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        mTutorialImage = ((ImageView) findViewById(R.id.iv_tutorial));
        // The close button is optional in the layout; when absent, no click handler is set.
        View view = findViewById(R.id.close_button);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Closing goes through cancelForm.
                    HelpDialogFragment_.this.cancelForm();
                }

            });
        }
        // Called after every view is bound, so onAfterViews can use them.
        onAfterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass takes precedence over the layout.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.in_tutorial_tv, container, false);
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

}
