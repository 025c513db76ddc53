/*
 * Shows toasts through the application instance, so a toast can be raised without an activity. The
 * forms that take a string id get their text from resources; the long form loads the string first.
 */
package com.quickblox.sample.core.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.quickblox.sample.groupchatwebrtc.QuickBoxApp;

public class Toaster {

    public static void longToast(String text) {
        Toast.makeText(QuickBoxApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    public static void longToast(@StringRes int text) {
        longToast(QuickBoxApp.getInstance().getString(text));
    }

    public static void shortToast(@StringRes int text) {
        Toast.makeText(QuickBoxApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
