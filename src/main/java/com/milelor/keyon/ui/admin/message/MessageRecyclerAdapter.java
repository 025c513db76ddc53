/*
 * Adapter for the admin's user list. It binds each UserModel's full name and colours it red when
 * the uid is in a set of marked ids, blue otherwise. The caller owns the list, and the adapter
 * reads it directly. update changes the marked set and rebinds every row, and row taps go to the
 * abstract onItemClick that the caller implements.
 */
package com.milelor.keyon.ui.admin.message;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.model.UserModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MessageRecyclerAdapter extends RecyclerView.Adapter<MessageRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<UserModel> mUserModels;
    /**
     * User ids whose rows show red. The set is not tied to list positions, so a uid can be marked
     * before its row exists and the mark takes effect when that row binds.
     */
    private Set<String> newMessage = new HashSet<>();

    public MessageRecyclerAdapter(Context context, List<UserModel> models) {
        this.mContext = context;
        this.mUserModels = models;
    }

    /**
     * isAdd true adds the uid and false removes it; adding a duplicate or removing an absent id
     * leaves the set unchanged. notifyDataSetChanged is used because the adapter does not track
     * which position holds a given uid.
     */
    public void update(String uid, boolean isAdd) {
        if (isAdd) {
            newMessage.add(uid);
        } else {
            newMessage.remove(uid);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_recycler_admin_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        UserModel model = mUserModels.get(position);
        holder.tvName.setText(model.full_name);

        // check new message
        if (newMessage.contains(model.uid)) {
            holder.tvName.setTextColor(Color.RED);
        } else {
            holder.tvName.setTextColor(Color.BLUE);
        }
    }

    @Override
    public int getItemCount() {
        return mUserModels.size();
    }

    public abstract void onItemClick(UserModel model);

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);

            // getAdapterPosition() is read at click time so the row's current position is used
            // rather than the one it was bound with; a tap before the next layout has none.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClick(mUserModels.get(getAdapterPosition()));
            });
        }
    }
}
