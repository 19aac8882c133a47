// Stand-in for Tencent's IM SDK V2TIMConversationManager: the logged-in user's one-to-one
// conversations, one per peer with a message the user has not deleted, newest first.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** Answers the whole list in one page; nextSeq and count are ignored. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        callback.onSuccess(new V2TIMConversationResult(list()));
    }

    /** Deletes the logged-in user's copy of every message of the conversation ("c2c_" + peer). */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().getLoginUser();
        if (me == null || conversationID == null || !conversationID.startsWith("c2c_")) {
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no such conversation");
            return;
        }
        String peer = conversationID.substring(4);
        synchronized (V2TIMManager.LOCK) {
            for (V2TIMMessage m : V2TIMManager.messages) {
                if (V2TIMMessageManager.between(m, me, peer)) m.deletedFor.add(me);
            }
        }
        if (callback != null) callback.onSuccess();
        notifyChanged();
    }

    List<V2TIMConversation> list() {
        String me = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMConversation> result = new ArrayList<>();
        if (me == null) return result;
        synchronized (V2TIMManager.LOCK) {
            Map<String, V2TIMMessage> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            List<V2TIMMessage> all = V2TIMManager.messages;
            for (int i = all.size() - 1; i >= 0; i--) {
                V2TIMMessage m = all.get(i);
                if (m.deletedFor.contains(me) || !(me.equals(m.sender) || me.equals(m.receiver))) continue;
                String peer = me.equals(m.sender) ? m.receiver : m.sender;
                if (!last.containsKey(peer)) last.put(peer, m);
                int n = unread.containsKey(peer) ? unread.get(peer) : 0;
                unread.put(peer, n + (!m.read && me.equals(m.receiver) ? 1 : 0));
            }
            for (Map.Entry<String, V2TIMMessage> e : last.entrySet()) {
                V2TIMUserFullInfo p = V2TIMManager.profile(e.getKey());
                String name = p.getNickname() == null || p.getNickname().isEmpty() ? e.getKey() : p.getNickname();
                result.add(new V2TIMConversation(e.getKey(), name, p.getFaceUrl(), e.getValue(), unread.get(e.getKey())));
            }
        }
        return result;
    }

    /** Gives every listener the whole list, on the main thread. */
    void notifyChanged() {
        // The IM SDK hands onConversationChanged only the conversations that changed, while this
        // stub hands every listener the full list on each change.
        if (listeners.isEmpty()) return;
        V2TIMManager.runOnMain(() -> {
            List<V2TIMConversation> list = list();
            for (V2TIMConversationListener l : listeners) l.onConversationChanged(list);
        });
    }
}
