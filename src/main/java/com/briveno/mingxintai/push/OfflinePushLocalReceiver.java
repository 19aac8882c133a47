/*
 * Turns the local notification-click broadcast into a start of the app's launcher activity.
 */
package com.briveno.mingxintai.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the local notification-click broadcast and opens the app's launcher activity (the package
 * manager's launch intent), passing the broadcast's extras on.
 */
public class OfflinePushLocalReceiver extends BroadcastReceiver {
    private static final String TAG = "OfflinePushLocalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !OfflinePushAPIDemo.NOTIFICATION_CLICK_ACTION.equals(intent.getAction())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.e(TAG, "no launcher activity");
            return;
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) {
            // Copies every extra of the broadcast, so the launched activity sees the same keys.
            launch.putExtras(intent.getExtras());
        }
        context.startActivity(launch);
    }
}
