/*
 * Binds the MessageModel list that ChatActivity owns and fills; the list is kept by reference, so
 * the activity's adds and notify calls drive what is shown. getItemViewType returns a layout
 * resource id, which onCreateViewHolder inflates directly. A message uses the "me" layout when its
 * admin flag matches the viewer's and the "friend" layout otherwise.
 */
package com.milelor.keyon.ui.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.model.MessageModel;

import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.MessageViewHolder> {
    private List<MessageModel> mMessages;
    private Context mContext;
    private boolean isAdmin;

    public ChatRecyclerAdapter(Context context, List<MessageModel> mMessages, boolean isAdmin) {
        this.mMessages = mMessages;
        this.mContext = context;
        this.isAdmin = isAdmin;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id chosen by getItemViewType.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageModel model = mMessages.get(position);
        holder.tvMessage.setText(model.message);
        holder.tvName.setText(model.user_name);
    }

    @Override
    public int getItemViewType(int position) {
        MessageModel model = mMessages.get(position);
        // For example, an admin viewer sees admin messages as "me" and user messages as "friend",
        // while a non-admin viewer sees every non-admin message as "me".
        if (isAdmin && model.isAdmin() || !isAdmin && !model.isAdmin())
            return R.layout.item_recycler_chat_me;
        return R.layout.item_recycler_chat_friend;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMessage;
        private TextView tvName;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // Both chat item layouts must contain tv_message and tv_name, or binding fails on a
            // null view.
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
