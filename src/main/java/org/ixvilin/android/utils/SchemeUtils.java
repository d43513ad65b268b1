package org.ixvilin.android.utils;

import android.content.Context;

import org.ixvilin.android.R;

/**
 * The accent colour of each colour scheme, as TvActivity.updateColorsForScheme uses them.
 */
public class SchemeUtils {

    private static final int[] COLORS = {
            R.color.green_text_color, R.color.cherryColor, R.color.blueColor, R.color.redColor,
            R.color.yellowColor, R.color.orangeColor, R.color.purpleColor, R.color.paleRedColor
    };

    /**
     * Schemes 0..7; any other value gets scheme 0's colour.
     */
    public static int getColorForScheme(Context context, int scheme) {
        if (scheme < 0 || scheme >= COLORS.length) {
            scheme = 0;
        }
        return context.getResources().getColor(COLORS[scheme]);
    }
}
