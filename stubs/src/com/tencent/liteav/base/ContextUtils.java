// Stand-in for Tencent's LiteAV ContextUtils: the process's Application.
package com.tencent.liteav.base;

import android.app.ActivityThread;
import android.content.Context;

public class ContextUtils {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
