/*
 * Supplies fixed English tab labels for the Q&A pager.
 */
package com.milelor.keyon.ui.main.qa;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.milelor.keyon.ViewpagerAdapter;

/**
 * Q&A tabs, in the order QaFragment adds its pages.
 */
public class QAViewpagerAdapter extends ViewpagerAdapter {

    /**
     * Four labels for four pages; a fifth page would throw when its title is requested.
     */
    private static final String[] TITLES = {"Service", "Payment", "KCP", "Others"};

    public QAViewpagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
