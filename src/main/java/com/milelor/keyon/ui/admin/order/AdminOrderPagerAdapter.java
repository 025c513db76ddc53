/*
 * Gives the admin order pager its tab labels, using the order filter type constants as titles.
 */
package com.milelor.keyon.ui.admin.order;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.milelor.keyon.ViewpagerAdapter;

/**
 * Status tabs, in the order OrderFragment adds its pages.
 */
public class AdminOrderPagerAdapter extends ViewpagerAdapter {

    /**
     * Entry n labels page n, so a page added without a matching entry here throws
     * ArrayIndexOutOfBoundsException when its title is requested.
     */
    private static final String[] TITLES = {
            OrderFilterFragment.TYPE_PENDING,
            OrderFilterFragment.TYPE_CONFIRMED,
            OrderFilterFragment.TYPE_REJECTED
    };

    public AdminOrderPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
