package com.quickblox.sample.groupchatwebrtc;

import android.app.Application;

import com.quickblox.sample.groupchatwebrtc.util.QBResRequestExecutor;

/**
 * The application base of the call side: a static handle on the application and its call server requests.
 */
public class QuickBoxApp extends Application {

    private static QuickBoxApp sInstance;

    /**
     * There is one executor per process, created with the application.
     */
    private final QBResRequestExecutor mRequestExecutor = new QBResRequestExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // It is set only here, so getInstance returns null until the application is created.
        sInstance = this;
    }

    public static QuickBoxApp getInstance() {
        return sInstance;
    }

    public QBResRequestExecutor getQbResRequestExecutor() {
        return mRequestExecutor;
    }
}
