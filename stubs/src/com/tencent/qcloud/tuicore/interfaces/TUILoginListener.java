// Stand-in for Tencent's TUICore TUILoginListener: told when the logged-in user is kicked offline
// or its userSig expires (on the main thread).
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUILoginListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
