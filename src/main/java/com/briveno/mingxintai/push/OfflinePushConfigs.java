/*
 * Holds the two offline-push mode numbers in one process-wide object that other code reads and
 * changes through its getters and setters.
 */
package com.briveno.mingxintai.push;

/**
 * Offline-push settings, one per process. registerPushMode: 0 = the vendor push channels
 * (none exist here). clickNotificationCallbackMode: how a notification tap reaches the app,
 * 1 = a notify event (OfflinePushAPIDemo.registerNotifyEvent), 2 = a local broadcast received by
 * OfflinePushLocalReceiver.
 */
public class OfflinePushConfigs {
    /**
     * Created eagerly when the class loads, so getOfflinePushConfigs never returns null.
     */
    private static final OfflinePushConfigs instance = new OfflinePushConfigs();

    private int registerPushMode = 0;
    /**
     * Starts at 2, the broadcast mode handled by OfflinePushLocalReceiver. The setters store any
     * int as given, with no range check.
     */
    private int clickNotificationCallbackMode = 2;

    public static OfflinePushConfigs getOfflinePushConfigs() {
        return instance;
    }

    public int getRegisterPushMode() {
        return registerPushMode;
    }

    public void setRegisterPushMode(int registerPushMode) {
        this.registerPushMode = registerPushMode;
    }

    public int getClickNotificationCallbackMode() {
        return clickNotificationCallbackMode;
    }

    public void setClickNotificationCallbackMode(int clickNotificationCallbackMode) {
        this.clickNotificationCallbackMode = clickNotificationCallbackMode;
    }
}
