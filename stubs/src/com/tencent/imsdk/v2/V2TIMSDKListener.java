// Stand-in for Tencent's IM SDK V2TIMSDKListener: login-state and own-profile events (on the main
// thread). Kick-off and signature expiry happen only through V2TIMManager's simulate* methods.
package com.tencent.imsdk.v2;

/**
 * The SDK's connection callbacks (onConnecting, onConnectSuccess, onConnectFailed) are absent,
 * since this stub has no network to report on.
 */
public abstract class V2TIMSDKListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
    }
}
