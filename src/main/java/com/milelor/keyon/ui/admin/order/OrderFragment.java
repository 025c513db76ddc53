/*
 * Hosts three order-status tabs, Pending, Confirmed and Rejected. Each tab is an
 * OrderFilterFragment in a ViewPager linked to a TabLayout. The fragment also adds a toolbar menu
 * whose menu_toolbar_logout item opens SettingsActivity.
 */
package com.milelor.keyon.ui.admin.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.quickbox.activities.SettingsActivity;

public class OrderFragment extends BaseFragment {
    private TabLayout tabOrder;
    private ViewPager vpgAdminOrder;

    private AdminOrderPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initView(view);
        setupPager();
        // Without this flag, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return view;
    }

    private void setupPager() {
        // Uses the child fragment manager because the tab pages are nested inside this fragment.
        mAdapter = new AdminOrderPagerAdapter(getChildFragmentManager(), getActivity());
        mAdapter.addFragment(OrderFilterFragment.getInstance(OrderFilterFragment.TYPE_PENDING));
        mAdapter.addFragment(OrderFilterFragment.getInstance(OrderFilterFragment.TYPE_CONFIRMED));
        mAdapter.addFragment(OrderFilterFragment.getInstance(OrderFilterFragment.TYPE_REJECTED));
        // With three pages, a limit of 3 keeps every tab alive, so a tab keeps its loaded list
        // when the user switches away.
        vpgAdminOrder.setOffscreenPageLimit(3);
        vpgAdminOrder.setAdapter(mAdapter);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        tabOrder.setupWithViewPager(vpgAdminOrder);
    }

    private void initView(View view) {
        tabOrder = view.findViewById(R.id.tab_order);
        vpgAdminOrder = view.findViewById(R.id.vpg_admin_order);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_toolbar_logout) {
            SettingsActivity.start(getActivity());
        }
        // Returns true for every item, so any selection is reported as handled.
        return true;
    }

    @Override
    public int getTitle() {
        return R.string.title_list_order;
    }
}
