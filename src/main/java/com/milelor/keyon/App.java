/*
 * Sets up the application: enables vector drawables from resources for compat widgets, installs
 * MultiDex, and after the base class's onCreate starts CallService with a QBUser if
 * SharedPrefsHelper holds one.
 */
package com.milelor.keyon;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.milelor.keyon.quickbox.services.CallService;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.groupchatwebrtc.QuickBoxApp;
import com.quickblox.users.model.QBUser;

public class App extends QuickBoxApp {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = "App";

    private SharedPrefsHelper sharedPrefsHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            CallService.start(this, qbUser);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext happens before onCreate, so classes in secondary dex
        // files can load by the time startup code needs them.
        MultiDex.install(this);
    }
}
