package org.ixvilin.android.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.ixvilin.android.OTTPPrefs_;

/**
 * Text and panel sizes in pixels, from the screen height, so the UI looks alike on every TV.
 * The fontSize preference (0..2) is read on each call, so a change applies where a screen reads the
 * sizes again.
 */
public class TVFontSizeUtils {

    // Scale of the base size for fontSize 0, 1, 2.
    private static final float[] FONT_SCALES = {0.85f, 1f, 1.2f};

    private static TVFontSizeUtils mInstance;

    private final Context mContext;
    private final OTTPPrefs_ mPrefs;

    private TVFontSizeUtils(Context context) {
        mContext = context;
        mPrefs = new OTTPPrefs_(context);
    }

    /**
     * Called once from OTTPApp.onCreate.
     */
    public static void init(Context context) {
        mInstance = new TVFontSizeUtils(context);
    }

    public static TVFontSizeUtils getInstance() {
        return mInstance;
    }

    private int height() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    private float base() {
        return height() / 24f * FONT_SCALES[mPrefs.fontSize().get()];
    }

    public int baseFontSize() {
        return (int) base();
    }

    /**
     * The base size for a channel list mode: modes 1 and 2 show more lines, a bit smaller.
     */
    public int baseFontSize(int listMode) {
        return (int) (listMode == 0 ? base() : base() * 0.9f);
    }

    public int smallFontSize() {
        return (int) (base() * 0.75f);
    }

    public int tinyFontSize(int listMode) {
        return (int) (baseFontSize(listMode) * 0.6f);
    }

    public float topPanelHeight() {
        return height() / 9f;
    }

    public int videoPanelHeight() {
        return height() / 4;
    }

    public int baseMargin() {
        return height() / 45;
    }

    public int adjustedCategoryRowHeight() {
        return (int) (base() * 2f);
    }

    /**
     * List modes 1 and 2 show more lines than mode 0, so their rows are taller.
     */
    public int adjustedChannelRowHeight(int listMode) {
        return (int) (base() * 2.2f + listMode * smallFontSize() * 1.2f);
    }

    public void adjustAppLogoSize(ImageView logo) {
        ViewGroup.LayoutParams params = logo.getLayoutParams();
        params.height = (int) (topPanelHeight() * 0.6f);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Keeps the logo's proportions at the new height.
        logo.setAdjustViewBounds(true);
        logo.setLayoutParams(params);
    }

    public void adjustClockSize(ViewGroup clock) {
        ViewGroup.LayoutParams params = clock.getLayoutParams();
        params.height = (int) topPanelHeight();
        clock.setLayoutParams(params);
    }
}
