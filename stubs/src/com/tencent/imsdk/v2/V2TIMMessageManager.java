// Stand-in for Tencent's IM SDK V2TIMMessageManager: creates, sends, lists and deletes one-to-one
// messages in V2TIMManager's in-memory store (see there for threading and delivery).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private int lastId;

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.setText(text);
        return new V2TIMMessage(elem, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return createCustomMessage(data, null, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.setData(data);
        elem.setDescription(description);
        elem.setExtension(extension);
        return new V2TIMMessage(null, elem);
    }

    /**
     * Sends {@code message} from the logged-in user to {@code receiver} (groupID, priority and
     * offlinePushInfo are ignored; there are no groups). With onlineUserOnly the message is not
     * stored, and is lost unless the receiver is the user logged in. Returns the message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return null;
        }
        if (message == null || message.sender != null || receiver == null || receiver.isEmpty()) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "needs a new message and a receiver user id");
            }
            return null;
        }
        boolean online = receiver.equals(me);
        synchronized (V2TIMManager.LOCK) {
            message.msgID = "msg-" + (++lastId);
            message.sender = me;
            message.receiver = receiver;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.delivered = online || onlineUserOnly;
            if (!onlineUserOnly) V2TIMManager.messages.add(message);
        }
        // onProgress is never called here. The SDK reports upload progress through it for media
        // messages.
        if (callback != null) callback.onSuccess(message);
        if (online) dispatch(message);
        if (!onlineUserOnly) V2TIMManager.getConversationManager().notifyChanged();
        return message.msgID;
    }

    /**
     * The logged-in user's messages with {@code userID} that the user has not deleted, newest
     * first, at most {@code count}, older than {@code lastMsg} when it is given.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> result = new ArrayList<>();
        synchronized (V2TIMManager.LOCK) {
            List<V2TIMMessage> all = V2TIMManager.messages;
            int end = lastMsg != null && all.contains(lastMsg) ? all.indexOf(lastMsg) : all.size();
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                V2TIMMessage m = all.get(i);
                if (between(m, me, userID) && !m.deletedFor.contains(me)) result.add(m);
            }
        }
        callback.onSuccess(result);
    }

    /** Marks every message from {@code userID} to the logged-in user as read. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        boolean changed = false;
        synchronized (V2TIMManager.LOCK) {
            for (V2TIMMessage m : V2TIMManager.messages) {
                if (!m.read && me.equals(m.receiver) && m.sender.equals(userID)) {
                    m.read = true;
                    changed = true;
                }
            }
        }
        if (callback != null) callback.onSuccess();
        if (changed) V2TIMManager.getConversationManager().notifyChanged();
    }

    /** Deletes the logged-in user's copy of the messages; the other party keeps theirs. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (V2TIMManager.LOCK) {
            for (V2TIMMessage m : messages) m.deletedFor.add(me);
        }
        if (callback != null) callback.onSuccess();
        V2TIMManager.getConversationManager().notifyChanged();
    }

    /** Hands the messages that reached {@code userID} while logged out to the listeners. */
    void deliverPending(String userID) {
        List<V2TIMMessage> pending = new ArrayList<>();
        synchronized (V2TIMManager.LOCK) {
            for (V2TIMMessage m : V2TIMManager.messages) {
                if (!m.delivered && userID.equals(m.receiver)) {
                    m.delivered = true;
                    pending.add(m);
                }
            }
        }
        for (V2TIMMessage m : pending) dispatch(m);
    }

    static boolean between(V2TIMMessage m, String me, String peer) {
        return (me.equals(m.sender) && peer.equals(m.receiver)) || (peer.equals(m.sender) && me.equals(m.receiver));
    }

    private void dispatch(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener l : listeners) V2TIMManager.runOnMain(() -> l.onRecvNewMessage(message));
    }
}
