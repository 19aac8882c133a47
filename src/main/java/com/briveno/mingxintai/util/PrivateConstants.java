/*
 * Holds fixed push-channel settings as static constants, one group per prefix (XM, OPPO, VIVO, HW,
 * MZ), each pairing string identifiers with a long BUZID.
 */
package com.briveno.mingxintai.util;

public class PrivateConstants {
    /**
     * 小米推送申请到的appid、appkey以及buzid。
     */
    public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APPID";
    public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY";
    /**
     * Static final primitives and string literals are compile-time constants inlined into callers,
     * so changing one needs the reading classes recompiled.
     */
    public static final long XM_PUSH_BUZID = 10887L;

    /**
     * oppo推送申请到的appid、appkey、appsecret以及buzid。
     */
    public static final String OPPO_PUSH_APPID = "YOUR_OPPO_PUSH_APPID";
    public static final String OPPO_PUSH_APPKEY = "YOUR_OPPO_PUSH_APPKEY";
    /**
     * Only the OPPO group carries an APPSECRET.
     */
    public static final String OPPO_PUSH_APPSECRET = "YOUR_OPPO_PUSH_APPSECRET";
    public static final long OPPO_PUSH_BUZID = 10926L;

    /**
     * vivo推送申请到的appid、appkey以及buzid。
     */
    public static final String VIVO_PUSH_APPID = "YOUR_VIVO_PUSH_APPID";
    public static final String VIVO_PUSH_APPKEY = "YOUR_VIVO_PUSH_APPKEY";
    public static final long VIVO_PUSH_BUZID = 10927L;

    /**
     * 华为推送申请到的appid以及buzid。
     */
    public static final String HW_PUSH_APPID = "YOUR_HW_PUSH_APPID";
    /**
     * The HW group has no APPKEY, unlike every other group here.
     */
    public static final long HW_PUSH_BUZID = 10825L;

    /**
     * 魅族推送申请到的appid、appkey以及buzid。
     */
    public static final String MZ_PUSH_APPID = "YOUR_MZ_PUSH_APPID";
    public static final String MZ_PUSH_APPKEY = "YOUR_MZ_PUSH_APPKEY";
    public static final long MZ_PUSH_BUZID = 10928L;
}
