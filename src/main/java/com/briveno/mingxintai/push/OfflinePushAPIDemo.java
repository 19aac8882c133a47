/*
 * Connects notification taps to the app through a LocalBroadcastManager broadcast.
 * registerNotificationReceiver must run before a tap's broadcast is sent, or nothing receives it.
 */
package com.briveno.mingxintai.push;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Wires notification taps to the app. Only the broadcast way (click mode 2) is live: a
 * notification's tap sends the local broadcast {@link #NOTIFICATION_CLICK_ACTION}.
 */
public class OfflinePushAPIDemo {
    private static final String TAG = "OfflinePushAPIDemo";

    /** The local broadcast a notification tap sends (LocalBroadcastManager). */
    public static final String NOTIFICATION_CLICK_ACTION = "com.briveno.mingxintai.push.NOTIFICATION_CLICK";

    /** Click mode 1 would take taps as a notify event; there is no push service to send one here. */
    public void registerNotifyEvent() {
        // Only logs; nothing is registered, so click mode 1 delivers no taps.
        Log.i(TAG, "registerNotifyEvent: no push service, nothing to register");
    }

    /** Registers {@code receiver} for the local notification-click broadcast. */
    public void registerNotificationReceiver(Context context, OfflinePushLocalReceiver receiver) {
        // A null context or receiver makes this a silent no-op.
        if (context == null || receiver == null) {
            return;
        }
        // The filter matches only NOTIFICATION_CLICK_ACTION, and only broadcasts sent within this
        // process reach it.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter(NOTIFICATION_CLICK_ACTION));
    }
}
