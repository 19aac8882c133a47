// Stand-in for Tencent's TUIConversation ConversationPresenter: loads the IM stand-in's
// conversation list into the list's adapter, again on every conversation change while listening.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConversationPresenter {
    private ConversationListAdapter adapter;
    private int showType;

    private final V2TIMConversationListener listener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            show(conversationList);
        }
    };

    /** Starts following the IM stand-in's conversation changes. */
    public void setConversationListener() {
        V2TIMManager.getConversationManager().addConversationListener(listener);
    }

    public void removeConversationListener() {
        V2TIMManager.getConversationManager().removeConversationListener(listener);
    }

    /** Kept only: every conversation here is one-to-one. */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Loads the logged-in user's conversations; an empty list when nobody is logged in. */
    public void loadConversation() {
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                show(result.getConversationList());
            }

            @Override
            public void onError(int code, String desc) {
                show(new ArrayList<>());
            }
        });
    }

    public void deleteConversation(ConversationInfo info) {
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                loadConversation();
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private void show(List<V2TIMConversation> conversations) {
        if (adapter == null) return;
        List<ConversationInfo> infos = new ArrayList<>();
        for (V2TIMConversation c : conversations) {
            ConversationInfo info = new ConversationInfo();
            info.setId(c.getUserID());
            info.setConversationId(c.getConversationID());
            info.setTitle(c.getShowName());
            info.setIconPath(c.getFaceUrl());
            info.setUnRead(c.getUnreadCount());
            info.setLastMessage(c.getLastMessage());
            infos.add(info);
        }
        adapter.setData(infos);
    }
}
