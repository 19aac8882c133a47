// Stand-in for Tencent's IM SDK V2TIMManager: an in-memory, single-process replacement.
//
// One process-wide store holds every user's profile and every one-to-one message. One user at a
// time is logged in; a run or a test acts as the other party by logging in as that user, sending,
// and logging back in (login switches users without a logout). A message reaches the message
// listeners at once when its receiver is the user logged in, otherwise when the receiver next logs
// in. Result callbacks run synchronously on the calling thread; listeners run on the main thread
// (at once when called there, otherwise posted to the main looper). There are no groups.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_USER_SIG_INVALID = 70003;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();

    /** Guards {@link #messages} and the profiles. */
    static final Object LOCK = new Object();
    /** Every message sent in this process, oldest first. */
    static final List<V2TIMMessage> messages = new ArrayList<>();
    private static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private static final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private static volatile String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    /**
     * Logs {@code userID} in, replacing any user logged in now. The userSig must be the stand-in
     * credential for that user ("sig-" + lower-case hex SHA-256 of the user id, the rule that the
     * app's signature.GenerateTestUserSig follows), otherwise onError(70003). After onSuccess,
     * the messages that reached this user while logged out go to the message listeners.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        // This stub has no initSDK step, so login works without one. The SDK needs initSDK to have
        // been called first.
        if (userID == null || userID.isEmpty()) {
            if (callback != null) callback.onError(ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        if (!expectedUserSig(userID).equals(userSig)) {
            if (callback != null) callback.onError(ERR_USER_SIG_INVALID, "invalid userSig for " + userID);
            return;
        }
        loginUser = userID;
        if (callback != null) callback.onSuccess();
        MESSAGE_MANAGER.deliverPending(userID);
        CONVERSATION_MANAGER.notifyChanged();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        if (callback != null) callback.onSuccess();
        CONVERSATION_MANAGER.notifyChanged();
    }

    public int getLoginStatus() {
        // Never gives V2TIM_STATUS_LOGINING, because login here finishes synchronously. The SDK
        // reports that status while a login is still in progress.
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    /** The user logged in now, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /** Accepts any experimental API and answers onSuccess(null). */
    public void callExperimentalAPI(String api, Object param, V2TIMValueCallback<Object> callback) {
        if (callback != null) callback.onSuccess(null);
    }

    /** Copies of the profiles, in the order asked; a user never seen has a profile with only its id. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        synchronized (LOCK) {
            for (String id : userIDList) result.add(profile(id).copy());
        }
        if (callback != null) callback.onSuccess(result);
    }

    /** Stores the fields set on {@code info} in the logged-in user's profile. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        String me = loginUser;
        if (me == null) {
            if (callback != null) callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        final V2TIMUserFullInfo updated;
        synchronized (LOCK) {
            V2TIMUserFullInfo p = profile(me);
            p.merge(info);
            updated = p.copy();
        }
        if (callback != null) callback.onSuccess();
        for (V2TIMSDKListener l : sdkListeners) runOnMain(() -> l.onSelfInfoUpdated(updated));
        CONVERSATION_MANAGER.notifyChanged();
    }

    /** Stand-in only: logs the current user out and tells the SDK listeners it was kicked offline. */
    public void simulateKickedOffline() {
        loginUser = null;
        for (V2TIMSDKListener l : sdkListeners) runOnMain(l::onKickedOffline);
        CONVERSATION_MANAGER.notifyChanged();
    }

    /** Stand-in only: logs the current user out and tells the SDK listeners its userSig expired. */
    public void simulateUserSigExpired() {
        loginUser = null;
        for (V2TIMSDKListener l : sdkListeners) runOnMain(l::onUserSigExpired);
        CONVERSATION_MANAGER.notifyChanged();
    }

    /** The stored profile of a user, created on first use. Call with LOCK held. */
    static V2TIMUserFullInfo profile(String userID) {
        V2TIMUserFullInfo p = profiles.get(userID);
        if (p == null) {
            p = new V2TIMUserFullInfo(userID);
            profiles.put(userID, p);
        }
        return p;
    }

    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    static String expectedUserSig(String userID) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(userID.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("sig-");
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
