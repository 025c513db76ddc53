/*
 * Shows the orders whose status child equals one type, passed in through the fragment arguments.
 * If arguments exist, onCreateView binds the views, builds the list and adapter, and wires
 * pull-to-refresh to getData. The first showing of the view also calls getData. Each getData call
 * reads the matching orders once and replaces the list. Tapping an order opens
 * AdminPreviewActivity, and a matching OK result removes that order from the list after a short
 * delay.
 */
package com.milelor.keyon.ui.admin.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.ui.admin.preview.AdminPreviewActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: filter order by status
 */
public class OrderFilterFragment extends BaseFragment {
    private static final String TAG = OrderFilterFragment.class.getSimpleName();
    /**
     * The arguments key under which getInstance stores the filter type.
     */
    private static final String BUNDLE_TYPE = "type";

    private RecyclerView rclOrder;
    private FrameLayout flOverlay;
    private SwipeRefreshLayout swpRefresh;

    private String mType;
    private List<OrderModel> mOrders;
    AdminOrderRecyclerAdapter mAdapter;

    public static final String TYPE_PENDING = "Pending";
    public static final String TYPE_CONFIRMED = "Confirmed"; // blue
    public static final String TYPE_REJECTED = "Rejected";

    /**
     * Source-retained StringDef, so lint checks that callers of getInstance pass one of the three
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TYPE_PENDING, TYPE_CONFIRMED, TYPE_REJECTED})
    public @interface FilterType {}

    /**
     * Passing the type through arguments keeps it when the framework recreates the fragment, which
     * a constructor parameter would not.
     */
    public static OrderFilterFragment getInstance(@FilterType String type){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TYPE, type);
        OrderFilterFragment instance = new OrderFilterFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_filter, container, false);
        initView(view);
        setUpView();
        return view;
    }

    private void setUpView() {
        Bundle bundle = getArguments();
        // Without arguments the overlay is hidden and no type, list or adapter is set up.
        if (bundle == null) {
            flOverlay.setVisibility(View.GONE);
            return;
        }
        // getData compares mType with each order's status child, so it must match the stored
        // status text exactly.
        mType = bundle.getString(BUNDLE_TYPE);

        mOrders = new ArrayList<>();
        mAdapter = new AdminOrderRecyclerAdapter(getContext(), mOrders, mType) {
            @Override
            public void onItemClick(OrderModel model) {
                AdminPreviewActivity.start(OrderFilterFragment.this, model);
            }
        };

        rclOrder.setAdapter(mAdapter);
        rclOrder.setLayoutManager(new LinearLayoutManager(getContext()));
        // A pull repeats the same full query, and getData turns the spinner off when the result
        // arrives.
        swpRefresh.setOnRefreshListener(this::getData);
    }

    private void initView(View view) {
        rclOrder = view.findViewById(R.id.rcl_order);
        flOverlay = view.findViewById(R.id.fl_overlay);
        swpRefresh = view.findViewById(R.id.swp_refresh);
    }

    @Override
    protected void onViewCreatedFirstSight(View view) {
        getData();
    }

    private void getData() {
        DatabaseReference orderRef = FirebaseUtil.getOrderRef();
        // This is one read, not a live listener, so changes made elsewhere show only after the
        // next pull-to-refresh.
        orderRef.orderByChild("status").equalTo(mType).addListenerForSingleValueEvent(new SimpleValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (swpRefresh.isRefreshing()) {
                    swpRefresh.setRefreshing(false);
                }

                // Clearing first makes each load replace the list rather than extend it, so a
                // refresh never duplicates orders.
                mOrders.clear();
                mAdapter.notifyDataSetChanged();
                if (flOverlay.getVisibility() != View.GONE) {
                    flOverlay.setVisibility(View.GONE);
                }
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        OrderModel order = snapshot.getValue(OrderModel.class);
                        if (order == null) return;
                        // The database key is stored as orderId because it is not part of the
                        // mapped value.
                        order.orderId = snapshot.getKey();
                        mOrders.add(order);
                        mAdapter.notifyItemInserted(mOrders.size() - 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1234 is handled, and the returned order
        // arrives in the "book" extra.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            OrderModel book = data.getParcelableExtra("book");
            if (book != null) {
                // indexOf relies on OrderModel.equals, because the order unparcelled from the
                // result is a different object from the one in the list.
                int indexOfBook = mOrders.indexOf(book);
                if (indexOfBook >= 0) {
                    // The index is taken before the 300 ms delay, and the same order is removed
                    // from the list afterwards.
                    new Handler().postDelayed(() -> {
                        mOrders.remove(book);
                        mAdapter.notifyItemRemoved(indexOfBook);
                    }, 300);
                }
            }
        }
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
