/*
 * Shows an error in a snackbar that stays up until it is dismissed or its action is pressed. The
 * text joins a string resource and the exception's message with a colon, for example "Load failed:
 * timeout". The snackbar is returned so the caller can dismiss it.
 */
package com.quickblox.sample.core.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

public class ErrorUtils {

    /** An indefinite snackbar with the message, the error's text and an action. */
    public static Snackbar showSnackbar(View view, @StringRes int errorMessage, Exception e,
                                        @StringRes int actionLabel, View.OnClickListener clickListener) {
        String message = view.getContext().getString(errorMessage) + ": " + e.getMessage();
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionLabel, clickListener);
        snackbar.show();
        return snackbar;
    }
}
