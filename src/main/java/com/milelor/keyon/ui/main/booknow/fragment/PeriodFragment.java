/*
 * Shows the period layout as this fragment's view.
 */
package com.milelor.keyon.ui.main.booknow.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;

public class PeriodFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false), because the fragment manager adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_period, container, false);
    }
}
