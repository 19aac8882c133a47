// Stand-in for Tencent's TUIConversation ConversationLayout: a view (usable in layout XML) holding
// the conversation list. setPresenter then initDefault loads the IM stand-in's conversations; the
// presenter follows changes while the layout is attached to a window.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

public class ConversationLayout extends FrameLayout {
    private final ConversationListLayout conversationList;
    private ConversationPresenter presenter;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPresenter(ConversationPresenter presenter) {
        this.presenter = presenter;
        if (presenter != null) presenter.setAdapter(conversationList.getAdapter());
    }

    public void initDefault() {
        if (presenter != null) presenter.loadConversation();
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public void deleteConversation(ConversationInfo info) {
        if (presenter != null) presenter.deleteConversation(info);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter != null) {
            presenter.setConversationListener();
            presenter.loadConversation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null) presenter.removeConversationListener();
        super.onDetachedFromWindow();
    }
}
