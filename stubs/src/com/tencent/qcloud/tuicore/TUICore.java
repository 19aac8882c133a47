// Stand-in for Tencent's TUICore TUICore: only startActivity, by the TUIKit page names the app
// uses ("TUIC2CChatActivity", the chat stand-in).
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;

public class TUICore {
    /** Starts the named page from the application context (a new task) with {@code param} as extras. */
    public static void startActivity(String activityName, Bundle param) {
        Class<?> page;
        if ("TUIC2CChatActivity".equals(activityName)) {
            page = TUIC2CChatActivity.class;
        } else {
            Log.e("TUICore", "startActivity: no page named " + activityName);
            return;
        }
        Context context = TUIConfig.getAppContext();
        Intent intent = new Intent(context, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (param != null) intent.putExtras(param);
        context.startActivity(intent);
    }
}
