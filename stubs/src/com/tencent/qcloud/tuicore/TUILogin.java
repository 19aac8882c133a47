// Stand-in for Tencent's TUICore TUILogin: logs in and out of the IM stand-in (V2TIMManager) and
// reads the logged-in user's profile from it. Callbacks and listeners run on the main thread.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUILogin {
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();
    private static int sdkAppId;

    static {
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                for (TUILoginListener l : listeners) l.onKickedOffline();
            }

            @Override
            public void onUserSigExpired() {
                for (TUILoginListener l : listeners) l.onUserSigExpired();
            }
        });
    }

    /** Fails (onError 70003) unless userSig is signature.GenerateTestUserSig.genTestUserSig(userId). */
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        TUIConfig.setAppContext(context);
        // This stub only stores sdkAppId for getSdkAppId and initializes nothing with it, unlike
        // TUICore's TUILogin, which sets up the IM SDK with it before logging in.
        TUILogin.sdkAppId = sdkAppId;
        V2TIMManager.getInstance().login(userId, userSig, forward(callback));
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(forward(callback));
    }

    private static V2TIMCallback forward(TUICallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) onMain(callback::onSuccess);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) onMain(() -> callback.onError(code, desc));
            }
        };
    }

    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeLoginListener(TUILoginListener listener) {
        listeners.remove(listener);
    }

    public static int getSdkAppId() {
        return sdkAppId;
    }

    /** The logged-in user's id, or null. */
    public static String getLoginUser() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public static String getUserId() {
        return getLoginUser();
    }

    public static String getNickName() {
        V2TIMUserFullInfo self = selfInfo();
        return self == null ? null : self.getNickname();
    }

    public static String getFaceUrl() {
        V2TIMUserFullInfo self = selfInfo();
        return self == null ? null : self.getFaceUrl();
    }

    private static V2TIMUserFullInfo selfInfo() {
        String me = getLoginUser();
        if (me == null) return null;
        V2TIMUserFullInfo[] out = new V2TIMUserFullInfo[1];
        // The IM stand-in answers synchronously.
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(me), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> infos) {
                out[0] = infos.get(0);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        return out[0];
    }

    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
