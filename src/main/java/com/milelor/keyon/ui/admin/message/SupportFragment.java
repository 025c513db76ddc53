/*
 * A plain support-library Fragment that only inflates fragment_support. The framework uses the
 * public no-argument constructor when it recreates the fragment.
 */
package com.milelor.keyon.ui.admin.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelor.keyon.R;

public class SupportFragment extends Fragment {
    public SupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }
}
