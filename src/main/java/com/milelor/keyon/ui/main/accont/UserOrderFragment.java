/*
 * Shows the signed-in user's orders as a list and opens a preview of an order when its row is
 * tapped. onCreateView finds the views and then builds an adapter that reads the same mOrders list
 * this fragment fills. onViewCreatedFirstSight makes the first load, and pull-to-refresh makes
 * later ones. Each load is a single read of the order node filtered on userID equal to the current
 * user's uid. The result replaces the list's contents, hides the overlay and, for a refresh, stops
 * the spinner.
 */
package com.milelor.keyon.ui.main.accont;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.database.DataSnapshot;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.ui.admin.preview.AdminPreviewActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class UserOrderFragment extends BaseFragment {
    private RecyclerView rclOrder;
    /**
     * This is the same list instance the adapter reads from, so adding to it and then notifying
     * mAdapter is what makes rows appear.
     */
    private List<OrderModel> mOrders;
    private UserOrderRecyclerAdapter mAdapter;
    private FrameLayout flOverlay;

    private SwipeRefreshLayout mSwipeRefresh;
    public UserOrderFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_order, container, false);
        // initView has to run first, because setUpView uses rclOrder and mSwipeRefresh, which
        // initView looks up.
        initView(view);
        setUpView();
        return view;
    }

    private void setUpView() {
        mOrders = new ArrayList<>();
        mAdapter = new UserOrderRecyclerAdapter(getContext(), mOrders) {
            @Override
            public void onItemClick(OrderModel order) {
                AdminPreviewActivity.start(getActivity(), order);
            }
        };
        rclOrder.setAdapter(mAdapter);
        rclOrder.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefresh.setOnRefreshListener(() -> getData(true));
    }

    private void initView(View view) {
        rclOrder = view.findViewById(R.id.rcl_order);
        flOverlay = view.findViewById(R.id.fl_overlay);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
    }

    @Override
    protected void onViewCreatedFirstSight(View view) {
        // With no user in AppData no query is made, so the list stays empty and the overlay is
        // left as it is.
        if (AppData.user == null) return;
        getData(false);
    }

    /**
     * isRefresh is true only when the call comes from the swipe gesture, so the spinner is stopped
     * only in that case.
     */
    private void getData(boolean isRefresh) {
        FirebaseUtil.getOrderRef().orderByChild("userID")
                .equalTo(AppData.user.uid)
                .addListenerForSingleValueEvent(new SimpleValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Clearing first means a refresh replaces the old rows instead of adding
                        // duplicates of them.
                        mOrders.clear();
                        mAdapter.notifyDataSetChanged();

                        // Only the first result changes the overlay; later loads find it already
                        // GONE.
                        if (flOverlay.getVisibility() != View.GONE) {
                            flOverlay.setVisibility(View.GONE);
                        }

                        if (isRefresh) {
                            mSwipeRefresh.setRefreshing(false);
                        }

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                OrderModel order = snapshot.getValue(OrderModel.class);
                                if (order == null) return;
                                // The snapshot key is copied into orderId, so each order carries
                                // the id of its node.
                                order.orderId = snapshot.getKey();
                                mOrders.add(order);
                                // The row is inserted at the new last index. For example, adding
                                // the third order makes the size 3 and inserts position 2.
                                mAdapter.notifyItemInserted(mOrders.size() - 1);
                            } catch (Exception e) {
                                // A child that fails to decode is logged, and the loop goes on to
                                // the next child.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public int getTitle() {
        return R.string.title_account_order;
    }
}
