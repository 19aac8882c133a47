// Stand-in for Tencent's IM SDK V2TIMConversationListener. Unlike the SDK, onConversationChanged
// always gets the logged-in user's whole conversation list (on the main thread), after any send,
// delivery, read, delete, login or logout.
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * The SDK's onNewConversation is absent here. New conversations arrive only through
 * onConversationChanged.
 */
public abstract class V2TIMConversationListener {
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
