// Stand-in for Tencent's IM SDK V2TIMAdvancedMsgListener: told of each message that reaches the
// user logged in in this process (on the main thread).
package com.tencent.imsdk.v2;

/**
 * Only onRecvNewMessage exists here; the SDK's listener also has revoke, read-receipt and modify
 * callbacks.
 */
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
