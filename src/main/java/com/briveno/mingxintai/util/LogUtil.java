/*
 * Wraps android.util.Log at five levels: each method passes the message through unchanged and adds
 * a fixed prefix to the caller's tag, so all of the app's lines can be filtered by one prefix.
 */
package com.briveno.mingxintai.util;

import android.util.Log;

public class LogUtil {

    private final static String PRE = "MingXinTai-";

    /**
     * A null tag yields "MingXinTai-null".
     */
    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String msg) {
        Log.v(mixTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        Log.d(mixTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(mixTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(mixTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(mixTag(tag), msg);
    }

}
