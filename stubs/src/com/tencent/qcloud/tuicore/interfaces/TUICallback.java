// Stand-in for Tencent's TUICore TUICallback: the result of a TUICore call (on the main thread).
package com.tencent.qcloud.tuicore.interfaces;

public abstract class TUICallback {
    public abstract void onSuccess();

    public abstract void onError(int errorCode, String errorMessage);
}
