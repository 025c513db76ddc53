/*
 * Small keyboard and sizing helpers for views. They hide or show the soft keyboard through the
 * input method service, convert density-independent pixels to whole pixels, and focus a view with
 * the keyboard forced visible. The methods are static and share no state; each looks up what it
 * needs from the context, view or activity it is passed.
 */
package com.milelor.keyon.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest whole pixel: at density 2.0, 250 dp gives 500 px, and at density
        // 1.5 it gives 375 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Focuses the view and asks the window to show the keyboard for it.
     */
    public static void requestFocus(View view, Activity activity) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
