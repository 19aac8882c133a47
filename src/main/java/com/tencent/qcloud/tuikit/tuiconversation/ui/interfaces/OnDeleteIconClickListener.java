/*
 * Callback for a click on a conversation item's delete icon, given the clicked view, its position
 * and the conversation.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public interface OnDeleteIconClickListener {
    void onItemClick(View view, int position, ConversationInfo messageInfo);
}
