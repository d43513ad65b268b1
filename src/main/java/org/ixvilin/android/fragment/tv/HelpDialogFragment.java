/*
 * Shows a full-screen help dialog whose tutorial image depends on the stored scheme preference,
 * reports a "Help" screen view to the tracker, and adds one to a tutorial-step preference each
 * time its views are bound. Pressing back cancels the dialog and goes through onCancel to
 * cancelForm, the same method the close button runs, and both call the activity's onBackPressed.
 * On resume it first hides the soft keyboard.
 */
package org.ixvilin.android.fragment.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.R;

@EFragment(R.layout.in_tutorial_tv)
public class HelpDialogFragment extends DialogFragment {

    @ViewById(R.id.iv_tutorial)
    protected ImageView mTutorialImage;

    @Pref
    protected OTTPPrefs_ mPrefs;

    @AfterViews
    protected void onAfterViews() {
        OTTPApp.getTracker().send(MapBuilder.createAppView()
                .set("&cd", "Help")
                .build());
        // Scheme values 1 to 7 pick the image one number above them, so scheme 3 shows
        // im_tutorial_tv4; any other value, 0 included, falls back to im_tutorial_tv.
        switch (mPrefs.scheme().get()) {
            case 1:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv2);
                break;
            case 2:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv3);
                break;
            case 3:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv4);
                break;
            case 4:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv5);
                break;
            case 5:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv6);
                break;
            case 6:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv7);
                break;
            case 7:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv8);
                break;
            default:
                mTutorialImage.setImageResource(R.drawable.im_tutorial_tv);
                break;
        }

        // Reads the stored step and writes it back one higher, so a stored 2 becomes 3 each time
        // the help views are bound.
        mPrefs.tvTutorialStep().put(mPrefs.tvTutorialStep().get() + 1);
    }

    @Override
    public void onResume() {
        // A focused view is needed for a window token; without this check getCurrentFocus()
        // returns null and getWindowToken() throws.
        if (getActivity().getWindow().getCurrentFocus() != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touches outside cannot dismiss the dialog, but it stays cancelable, so the back key
        // still cancels it and reaches onCancel.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The back key cancels the dialog: it goes on as the close button does.
        cancelForm();
    }

    @Click(R.id.close_button)
    protected void cancelForm() {
        // When the fragment is no longer added, getActivity() can be null, so a late click or
        // cancel does nothing.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }
}
