/*
 * Formats a number of seconds as a clock-style duration, with no day part and no cap on hours.
 */
package org.ixvilin.android.utils;

import java.util.Locale;

public class Utils {

    /**
     * "M:SS", or "H:MM:SS" from an hour up: 300 gives "5:00", 3723 gives "1:02:03".
     */
    public static String timeFormattedWithSeconds(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            // Hours are not padded: 36000 gives "10:00:00".
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        // Minutes are not padded here either: 59 gives "0:59".
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
