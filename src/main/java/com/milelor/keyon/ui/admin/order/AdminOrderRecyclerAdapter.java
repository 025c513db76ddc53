/*
 * Adapter for the orders of one status tab. Each row shows the order's full name and duration in a
 * colour fixed by the status type. The caller owns the order list and makes the matching notify
 * calls when it adds or removes items. Taps reach the abstract onItemClick.
 */
package com.milelor.keyon.ui.admin.order;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.model.OrderModel;

import java.util.List;

public abstract class AdminOrderRecyclerAdapter extends RecyclerView.Adapter<AdminOrderRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<OrderModel> mOrders;
    private String type;
    /**
     * The default for any type other than Pending or Confirmed, such as Rejected.
     */
    private int color = Color.GRAY;

    public AdminOrderRecyclerAdapter(Context mContext, List<OrderModel> mOrders, String type) {
        this.mContext = mContext;
        this.mOrders = mOrders;
        this.type = type;
        // TextUtils.equals accepts a null type, which keeps gray. Example: Pending gives red and
        // Confirmed gives blue.
        if (TextUtils.equals(type, OrderFilterFragment.TYPE_PENDING)) {
            color = Color.RED;
        } else if (TextUtils.equals(type, OrderFilterFragment.TYPE_CONFIRMED)) {
            color = Color.BLUE;
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_recycler_admin_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        OrderModel order = mOrders.get(position);
        holder.tvName.setText(order.fullName);
        holder.tvDuration.setText(order.duration);
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public abstract void onItemClick(OrderModel model);

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDuration;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            // The colour is set once when the holder is created, not in onBindViewHolder, because
            // it is the same for every row of this adapter.
            tvName.setTextColor(color);
            tvDuration.setTextColor(color);

            // A tap during a refresh, before the next layout, has no position and is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClick(mOrders.get(getAdapterPosition()));
            });
        }
    }
}
