package com.quickblox.sample.core.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

public class ErrorUtils {

    /** An indefinite snackbar with the message, the error's text and an action. */
    public static Snackbar showSnackbar(View view, @StringRes int errorMessage, Exception e,
                                        @StringRes int actionLabel, View.OnClickListener clickListener) {
        String error = e == null ? "" : e.getMessage();
        String message = view.getContext().getString(errorMessage);
        if (error != null && !error.isEmpty()) {
            message = message + ": " + error;
        }
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionLabel, clickListener);
        snackbar.show();
        return snackbar;
    }
}
