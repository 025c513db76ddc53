/*
 * Empty implementation of every page-change callback, letting a subclass override just the events
 * it needs, such as page selection.
 */
package com.milelor.keyon.util.listner;

import android.support.v4.view.ViewPager;

public class SimplePagerChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
