// Stand-in for Tencent's TUIChat TextMessageBean: the display form of a text message, and the base
// of the app's CustomCallingMessageBean.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;

public class TextMessageBean {
    private String text;
    private String extra;

    public void onProcessMessage(V2TIMMessage message) {
        if (message.getTextElem() != null) text = message.getTextElem().getText();
        setExtra(text);
    }

    public String onGetDisplayString() {
        return getText();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return TextReplyQuoteBean.class;
    }
}
