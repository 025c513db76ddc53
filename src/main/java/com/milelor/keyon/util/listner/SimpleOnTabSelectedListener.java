package com.milelor.keyon.util.listner;

import android.support.design.widget.TabLayout;

/**
 * No-op implementation so that callers override only the tab events they care about.
 */
public class SimpleOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
    /**
     * Selecting a tab in code with select() also calls this, not only a tap.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
