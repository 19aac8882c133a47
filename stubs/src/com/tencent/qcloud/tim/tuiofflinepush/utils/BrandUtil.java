// Stand-in for Tencent's TUIOfflinePush BrandUtil: the device's build facts from android.os.Build.
package com.tencent.qcloud.tim.tuiofflinepush.utils;

import android.os.Build;

public class BrandUtil {
    public static final int BRAND_HUAWEI = 2001;
    public static final int BRAND_OTHER = 0;

    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getBuildVersionSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /** 2001 on a Huawei device (by Build.MANUFACTURER), otherwise 0: the stand-in knows no other push channel. */
    public static int getInstanceType() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) ? BRAND_HUAWEI : BRAND_OTHER;
    }
}
