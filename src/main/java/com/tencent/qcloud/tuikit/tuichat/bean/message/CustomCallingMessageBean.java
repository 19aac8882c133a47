/*
 * Turns a received custom message into a call-status string for display. onProcessMessage decodes
 * the custom element's bytes as a string, parses it with Gson into a CustomCallMessage, and maps
 * its action code to a fixed Chinese status text. That same text serves as the display string and
 * the getText result, and it is also the value handed to setExtra.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CustomCallingMessageBean extends TextMessageBean {

    public static final int ACTION_ID_VIDEO_CALL = 2;
    public static final int ACTION_ID_AUDIO_CALL = 1;

    private String text;
    /**
     * onProcessMessage never sets this field; only setCallType changes it.
     */
    private int callType;

    /**
     * Stays null when the payload is empty or cannot be parsed, and then no status text is chosen.
     */
    private CustomCallMessage customCallMessage;

    @Override
    public String onGetDisplayString() {
        return text;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The String constructor decodes the bytes with the platform default charset.
        String data = new String(v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                customCallMessage = gson.fromJson(data, CustomCallMessage.class);
            } catch (Exception e) {
                // On a parse failure the error is logged, and customCallMessage keeps its earlier
                // value, which is null on a new bean.
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }
        if (customCallMessage != null) {
            // Codes with no case here, such as the default -1, leave text as it was, which is null
            // if it was never set.
            switch (customCallMessage.action){
                case CustomCallMessage.VIDEO_CALL_ACTION_ACCEPTED:
                    this.text =  "已接通";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_DIALING:
                    this.text =  "开始呼叫";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_HANGUP:
                    this.text =  "已挂断";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_LINE_BUSY:
                    this.text =  "占线中";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_REJECT:
                    this.text =  "已拒绝";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_SPONSOR_CANCEL:
                    this.text =  "已取消";
                    break;
                case CustomCallMessage.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT:
                    this.text =  "呼叫超时";
                    break;
            }
        }
        // Called even when parsing failed, so setExtra may receive null.
        setExtra(text);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return TextReplyQuoteBean.class;
    }
}
