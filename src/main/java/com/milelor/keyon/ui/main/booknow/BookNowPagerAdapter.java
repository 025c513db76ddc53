/*
 * Shows a fixed set of four pages whose pages are plain inflated layouts rather than fragments.
 * instantiateItem inflates the layout for a position, attaches it to the container and returns the
 * view itself as the page key. isViewFromObject matches pages by identity, and destroyItem removes
 * that same view.
 */
package com.milelor.keyon.ui.main.booknow;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;

public class BookNowPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        // Positions 0–3 are the only ones the pager asks for, each mapped to one layout in
        // instantiateItem.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        int resource = 0;
        switch (position) {
            case 0:
                resource = R.layout.fragment_period;
                break;
            case 1:
                resource = R.layout.item_recycler_book_now_receive;
                break;
            case 2:
                resource = R.layout.item_pager_book_now_return;
                break;
            case 3:
                resource = R.layout.item_pager_book_now_payment;
                break;
        }

        // Inflated with attachToRoot false and then added by hand, because a PagerAdapter must add
        // the page to the container itself.
        View layout = LayoutInflater.from(container.getContext()).inflate(resource, container, false);
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
