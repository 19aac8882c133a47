// Stand-in for Tencent's TUIConversation ConversationListAdapter: one row per conversation, built
// in code: title, last message, unread count and a delete control ("删除"). Tapping a row marks it
// clicked (isClick, currentPosition; highlighted until the app clears isClick) and calls the
// OnItemLyoutClickListener; tapping the delete control calls the OnDeleteIconClickListener.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnDeleteIconClickListener;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemLyoutClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {
    private List<ConversationInfo> data = new ArrayList<>();
    private boolean click;
    private int currentPosition = -1;
    private OnItemLyoutClickListener itemListener;
    private OnDeleteIconClickListener deleteListener;

    public void setData(List<ConversationInfo> data) {
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<ConversationInfo> getData() {
        return data;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnItemLyoutClickListener(OnItemLyoutClickListener listener) {
        itemListener = listener;
    }

    public void setOnDeleteIconClickListener(OnDeleteIconClickListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ConversationInfo info = data.get(position);
        holder.title.setText(info.getTitle());
        holder.lastMessage.setText(ChatMessageParser.getDisplayString(info.getLastMessage()));
        holder.unread.setText(info.getUnRead() > 0 ? String.valueOf(info.getUnRead()) : "");
        holder.itemView.setBackgroundColor(click && position == currentPosition ? Color.LTGRAY : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            click = true;
            currentPosition = pos;
            notifyItemChanged(pos);
            if (itemListener != null) itemListener.onItemLyoutClick(v, pos, data.get(pos));
        });
        holder.delete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && deleteListener != null) deleteListener.onItemClick(v, pos, data.get(pos));
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView lastMessage;
        final TextView unread;
        final TextView delete;

        ViewHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 16, 24, 16);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            title.setTextSize(16);
            lastMessage = new TextView(context);
            texts.addView(title);
            texts.addView(lastMessage);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            unread = new TextView(context);
            unread.setTextColor(Color.RED);
            unread.setPadding(16, 0, 16, 0);
            row.addView(unread);
            delete = new TextView(context);
            delete.setTag("conversation_delete");
            delete.setText("删除");
            delete.setPadding(16, 0, 0, 0);
            row.addView(delete);
        }
    }
}
