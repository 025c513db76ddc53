/*
 * Both callbacks do nothing, so a bare instance, like the one PushNotificationSender passes, lets
 * a request run with its outcome unseen.
 */
package com.quickblox.sample.groupchatwebrtc.utils;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/** Ignores the result; override what matters. */
public class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {

    @Override
    public void onSuccess(T result, Bundle params) {
    }

    @Override
    public void onError(QBResponseException e) {
    }
}
