/*
 * Binds a list of orders to rows that show the name, duration and status, and colours the status
 * text according to the order's state. The list is held by reference, so changes the owner makes
 * appear once the owner notifies the adapter. What a tap does is left to the abstract onItemClick,
 * which the owner supplies when it creates the adapter.
 */
package com.milelor.keyon.ui.main.accont;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.model.OrderModel;

import java.util.List;

public abstract class UserOrderRecyclerAdapter extends RecyclerView.Adapter<UserOrderRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderModel> mOrders;

    /**
     * This is the status colour used for rejected orders.
     */
    private int color = Color.GRAY;

    public UserOrderRecyclerAdapter(Context context, List<OrderModel> orders) {
        this.mContext = context;
        this.mOrders = orders;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycler_user_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The position comes from RecyclerView and always lies within 0 to getItemCount() - 1 of
        // the shared list.
        OrderModel order = mOrders.get(position);
        holder.tvName.setText(order.fullName);
        holder.tvDuration.setText(order.duration);
        holder.tvStatus.setText(order.status);

        // The three checks are independent, so if more than one is true, the last colour set is
        // the one shown.
        if (order.isPending()) holder.tvStatus.setTextColor(Color.RED);
        if (order.isConfirmed()) holder.tvStatus.setTextColor(Color.BLUE);
        if (order.isRejected()) holder.tvStatus.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    /**
     * Called from a row's click listener with the order at that row's current position.
     */
    public abstract void onItemClick(OrderModel order);

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDuration;
        TextView tvStatus;

        /**
         * The child views are looked up once per holder, and the holder is then reused for any
         * order it gets bound to.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            tvStatus = itemView.findViewById(R.id.tv_status);

            itemView.setOnClickListener((v) -> {
                // getAdapterPosition is read at tap time so the click follows the row's current
                // position rather than the one it was bound at; during a refresh it has none.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClick(mOrders.get(getAdapterPosition()));
            });
        }
    }
}
