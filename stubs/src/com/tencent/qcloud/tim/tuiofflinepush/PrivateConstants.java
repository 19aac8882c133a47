// Stand-in for Tencent's TUIOfflinePush PrivateConstants: only the activity class that Huawei's
// launcher badge is set for (the app's launcher activity). No push keys.
package com.tencent.qcloud.tim.tuiofflinepush;

public class PrivateConstants {
    public static final String huaweiBadgeClassName = "com.briveno.mingxintai.ui.SplashActivity";
}
