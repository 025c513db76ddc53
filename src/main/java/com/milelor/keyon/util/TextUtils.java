/*
 * Static helpers that render an HTML string into a TextView and check email syntax; the private
 * constructor keeps the class from being instantiated.
 */
package com.milelor.keyon.util;

import android.os.Build;
import android.text.Html;
import android.util.Patterns;
import android.widget.TextView;

public class TextUtils {

    private TextUtils() {
    }

    @SuppressWarnings("deprecation")
    public static void setHtml(TextView textView, String html) {
        // On N and later the legacy mode gives the same rendering as the one-argument form used
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(html));
        }
    }

    public static boolean validateEmail(String email) {
        // Null or empty input returns false before the pattern runs, and matches() requires the
        // whole string to fit.
        return !android.text.TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
