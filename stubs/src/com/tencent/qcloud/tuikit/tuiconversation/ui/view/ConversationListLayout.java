// Stand-in for Tencent's TUIConversation ConversationListLayout, with the app's own additions:
// the item-tap and delete-icon listeners.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnDeleteIconClickListener;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemLyoutClickListener;

public class ConversationListLayout extends RecyclerView {
    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ConversationListAdapter());
    }

    /** Never null: the adapter is set on construction. */
    @NonNull
    @Override
    public ConversationListAdapter getAdapter() {
        return (ConversationListAdapter) super.getAdapter();
    }

    public void setOnItemLyoutClickListener(OnItemLyoutClickListener listener) {
        getAdapter().setOnItemLyoutClickListener(listener);
    }

    public void setOnDeleteIconClickListener(OnDeleteIconClickListener listener) {
        getAdapter().setOnDeleteIconClickListener(listener);
    }
}
