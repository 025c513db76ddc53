/*
 * Fragment base whose subclasses supply a string resource for their title.
 */
package com.milelor.keyon.base;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public abstract class BaseChildFragment extends Fragment {
    @StringRes
    public abstract int getTitle();
}
