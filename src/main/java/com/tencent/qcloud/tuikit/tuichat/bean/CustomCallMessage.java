/*
 * Holds the fields of a call-signaling message, and Gson fills them by field name from JSON in
 * CustomCallingMessageBean. The field initializers give the values used when a key is absent.
 */
package com.tencent.qcloud.tuikit.tuichat.bean;

public class CustomCallMessage {

    public static final int VIDEO_CALL = 2;
    public static final int AUDIO_CALL = 1;

    public static final int JSON_VERSION_3_ANDROID_IOS_TRTC = 3;

    public String businessID = "custom_call";
    public int version = 1;  /* Protocol version number */
    String[] invited_list;
    public String call_id;
    public int roomid = 0;
    /**
     * Starts as -1, a code the display switch has no case for, so a message without an action key
     * gets no status text.
     */
    public int action = VIDEO_CALL_ACTION_UNKNOWN;
    public int duration = 0;
    public int callType = 0; /* 1 voice call; 2 video call */
    public String userid = "";
    public String name = "";
    public String headUrl = "";
    public String orderid = "";
    public int ordertime = 0;
    /**
     * Private, with a getter and setter, but Gson still fills it from JSON by field name.
     */
    private String partner = null;

    public static final int VIDEO_CALL_ACTION_UNKNOWN = -1;       //未知
    public static final int VIDEO_CALL_ACTION_DIALING = 0;        //拨打
    public static final int VIDEO_CALL_ACTION_SPONSOR_CANCEL = 1; //取消通话
    public static final int VIDEO_CALL_ACTION_REJECT = 2;         //拒绝
    public static final int VIDEO_CALL_ACTION_SPONSOR_TIMEOUT = 3;//无应答
    public static final int VIDEO_CALL_ACTION_ACCEPTED = 4;       //接通
    public static final int VIDEO_CALL_ACTION_HANGUP = 5;         //挂断
    public static final int VIDEO_CALL_ACTION_LINE_BUSY = 6;      //占线

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }
}
