// Stand-in for Tencent's TUICore TUIConfig: only the application context the TUIKit stand-ins use.
package com.tencent.qcloud.tuicore;

import android.app.ActivityThread;
import android.content.Context;

public class TUIConfig {
    private static Context appContext;

    /** The context given to TUILogin.login, or else the process's Application. */
    public static Context getAppContext() {
        return appContext != null ? appContext : ActivityThread.currentApplication();
    }

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
