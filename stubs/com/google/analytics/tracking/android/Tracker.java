// Stand-in for the Google Analytics v3 tracker: send() logs the hit and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", mTrackingId + " " + params);
    }
}
