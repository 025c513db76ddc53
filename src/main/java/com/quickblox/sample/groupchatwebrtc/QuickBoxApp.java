package com.quickblox.sample.groupchatwebrtc;

import android.app.Application;

import com.quickblox.sample.groupchatwebrtc.util.QBResRequestExecutor;

/**
 * The application base of the call side: a static handle on the application and its call server requests.
 */
public class QuickBoxApp extends Application {

    private static QuickBoxApp sInstance;

    private QBResRequestExecutor mRequestExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static QuickBoxApp getInstance() {
        return sInstance;
    }

    public synchronized QBResRequestExecutor getQbResRequestExecutor() {
        if (mRequestExecutor == null) {
            mRequestExecutor = new QBResRequestExecutor();
        }
        return mRequestExecutor;
    }
}
