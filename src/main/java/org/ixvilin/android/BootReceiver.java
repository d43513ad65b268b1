package org.ixvilin.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ixvilin.android.activity.TvActivity_;

/**
 * Receives BOOT_COMPLETED (see the manifest) and starts the player when the autostart
 * preference is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (new OTTPPrefs_(context).autostart().get()) {
            // Started from outside an activity, so it needs a new task.
            TvActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
    }
}
