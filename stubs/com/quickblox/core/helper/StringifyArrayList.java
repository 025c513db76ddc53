// Stand-in for the QuickBlox SDK (not served by any registry reachable here): a list sent as comma-separated text.
package com.quickblox.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {

    public String getItemsAsString() {
        return TextUtils.join(",", this);
    }
}
