// Stand-in for Tencent's TUIConversation TUIConversationUtils: opens the chat stand-in for a
// conversation.
package com.tencent.qcloud.tuikit.tuiconversation.util;

import android.os.Bundle;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public class TUIConversationUtils {
    /** TUICore.startActivity("TUIC2CChatActivity") with chatType V2TIM_C2C, chatId, chatName and faceUrl. */
    public static void startChatActivity(ConversationInfo info) {
        Bundle param = new Bundle();
        // Always opens a one-to-one chat; the library's version also opens group chats.
        param.putInt("chatType", V2TIMConversation.V2TIM_C2C);
        param.putString("chatId", info.getId());
        param.putString("chatName", info.getTitle());
        param.putString("faceUrl", info.getIconPath());
        TUICore.startActivity("TUIC2CChatActivity", param);
    }
}
