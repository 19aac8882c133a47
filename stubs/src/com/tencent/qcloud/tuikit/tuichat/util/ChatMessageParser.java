// Stand-in for Tencent's TUIChat message parsing: the one-line text a message is shown as, in the
// chat stand-in and in the conversation list's last-message line.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomCallingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import org.json.JSONObject;

public class ChatMessageParser {
    /**
     * A text message shows its text; a custom message whose JSON has businessID "custom_call"
     * shows what CustomCallingMessageBean makes of it; any other custom message shows its
     * description, or "[自定义消息]".
     */
    public static String getDisplayString(V2TIMMessage message) {
        if (message == null) return "";
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            TextMessageBean bean = new TextMessageBean();
            bean.onProcessMessage(message);
            return String.valueOf(bean.onGetDisplayString());
        }
        V2TIMCustomElem elem = message.getCustomElem();
        if (elem == null) return "";
        if (elem.getData() != null) {
            try {
                JSONObject json = new JSONObject(new String(elem.getData()));
                if ("custom_call".equals(json.optString("businessID"))) {
                    CustomCallingMessageBean bean = new CustomCallingMessageBean();
                    bean.onProcessMessage(message);
                    String text = bean.getExtra();
                    return text != null ? text : "[通话]";
                }
            } catch (Exception e) {
                TUIChatLog.e("ChatMessageParser", "not a JSON payload: " + e);
            }
        }
        String description = elem.getDescription();
        return description != null && !description.isEmpty() ? description : "[自定义消息]";
    }
}
