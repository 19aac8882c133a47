/*
 * Callback for a click on a conversation item's layout, given the clicked view, its position and
 * the conversation.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public interface OnItemLyoutClickListener {
    void onItemLyoutClick(View view, int position, ConversationInfo messageInfo);
}
