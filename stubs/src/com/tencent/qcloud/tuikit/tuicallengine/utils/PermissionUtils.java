// Stand-in for Tencent's TUICallEngine PermissionUtils: only the float-window (overlay) check.
package com.tencent.qcloud.tuikit.tuicallengine.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    /** Whether the app may draw over other apps (always true before API 23). */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
