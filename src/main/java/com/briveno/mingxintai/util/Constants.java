/*
 * Gathers shared string values and int settings as public static final fields, with no methods and
 * no state. Each is a compile-time constant, so javac copies its value into every class that reads
 * it, and changing one means rebuilding those classes too.
 */
package com.briveno.mingxintai.util;

public class Constants {
    /**
     * Only the stored strings matter to code that matches on them, and some differ from their
     * field names, such as WX_AUTH_CODE holding "wex_auth_code".
     */
    public static final String USER_NAME = "name";
    public static final String HEAD_URL = "head_url";
    public static final String ORDER_TYPE = "order_type";
    public static final String ORDER_TIME = "order_time";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String USER_INFO = "user_info";
    public static final String WX_AUTH_CODE = "wex_auth_code";
    public static final String UNION_ID = "unionid";
    public static final String IS_INCOMING = "is_incoming";
    public static final String PRIVATE_FLAG = "private_flag";
    public static final String WX_AUTH = "wex_auth";
    public static final String USER_ID = "user_id";
    public static final String RTC_STOP = "RTC_STOP";
    public static final String ROOM_ID = "room_id";
    public static final String ROLE_TYPE = "role_type";
    public static final String IS_CHECK = "is_check";
    public static final String ORDER_ID = "order_id";
    public static final String WX_AUTH_ERROR = "wex_auth_error";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String IS_FIRST_OPEN = "is_first_open";
    /**
     * USERINFO's "userInfo" is a different string from USER_INFO's "user_info", so the two cannot
     * stand in for each other.
     */
    public static final String USERINFO = "userInfo";
    public static final String AppID = "appID";
    public static final String AppSecret = "appSecret";
    public static final String LOGOUT = "logout";
    public static final String PRIVATE_PROTOCOL = "privateProtocol";

    /**
     * These ints are plain numbers; nothing here fixes their units or checks their ranges.
     */
    public static final int VIDEO_FPS = 15;
    public static final int LIVE_270_480_VIDEO_BITRATE = 400;
    public static final int LIVE_360_640_VIDEO_BITRATE = 900;
    public static final int LIVE_540_960_VIDEO_BITRATE = 1200;
    public static final int LIVE_720_1280_VIDEO_BITRATE = 1500;
    public static final int RTC_VIDEO_BITRATE = 550;
    /**  美颜风格滑嫩 */
    public static final int BEAUTY_STYLE_SMOOTH = 0;
    /** 美颜风格自然 */
    public static final int BEAUTY_STYLE_NATURE = 1;
}
