/*
 * Shows the item-declare screen. onCreateView inflates fragment_item_declare and passes it to
 * initView, which binds nothing yet, and getTitle supplies the title string resource.
 */
package com.milelor.keyon.ui.admin.declare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;

public class ItemDeclareFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_declare, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

    }

    @Override
    public int getTitle() {
        return R.string.title_item_declare;
    }
}
