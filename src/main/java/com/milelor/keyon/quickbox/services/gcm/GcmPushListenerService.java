/*
 * Receives GCM push messages and, when a QuickBlox user is saved in shared preferences, starts
 * CallService to log that user into chat. The payload's keys and its message value are only
 * logged.
 */
package com.milelor.keyon.quickbox.services.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.milelor.keyon.quickbox.services.CallService;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

public class GcmPushListenerService extends GcmListenerService {

    private static final String TAG = "GcmPushListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        for (String key : data.keySet()) {
            Log.e(TAG, String.format("onMessageReceived: %s", key));
        }

        final String message = data.getString("message");

        Log.e(TAG, "============From: " + from);
        Log.e(TAG, "===================Message: " + message);

        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();

        // Without a saved user nothing happens. The start carries no PendingIntent, so the login
        // result is not reported back.
        if (sharedPrefsHelper.hasQbUser()) {
            startLoginService(sharedPrefsHelper.getQbUser());
        }
    }

    private void startLoginService(QBUser qbUser) {
        CallService.start(this, qbUser);
    }
}
