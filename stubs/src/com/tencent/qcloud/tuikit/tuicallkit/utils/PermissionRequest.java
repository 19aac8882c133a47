// Stand-in for Tencent's TUICallKit PermissionRequest: only the float-window (overlay) request.
package com.tencent.qcloud.tuikit.tuicallkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class PermissionRequest {
    /** Opens the system's "draw over other apps" setting for this package (API 23 and up). */
    public static void requestFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("PermissionRequest", "cannot open the overlay permission setting: " + e);
        }
    }
}
