// Stand-in for Tencent's TUIConversation ConversationLayoutSetting: the list stand-in has nothing
// to customise, so customizeConversation leaves the layout as it is.
package com.tencent.qcloud.tuikit.tuiconversation.setting;

import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;

public class ConversationLayoutSetting {
    public static void customizeConversation(ConversationLayout layout) {
    }
}
