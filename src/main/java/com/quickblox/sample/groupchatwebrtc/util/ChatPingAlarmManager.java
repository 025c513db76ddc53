/*
 * Runs a repeating check on the main thread. Every 30 minutes (30·60·1000 = 1,800,000 ms) it asks
 * whether the chat service is logged in and, if not, calls pingFailed on each registered listener.
 * onCreate starts the cycle once, and getInstanceFor returns the shared instance, which is null
 * before onCreate or after onDestroy. onDestroy cancels the pending check and drops the instance
 * together with its listeners.
 */
package com.quickblox.sample.groupchatwebrtc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;

import org.jivesoftware.smackx.ping.PingFailedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks the chat connection at a fixed interval and tells the listeners when it is gone.
 */
public class ChatPingAlarmManager {

    private static final long PING_INTERVAL_MS = 30 * 60 * 1000;

    private static ChatPingAlarmManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The copy-on-write list lets listeners be added while a check is iterating over them.
     */
    private final List<PingFailedListener> mListeners = new CopyOnWriteArrayList<>();
    private final Runnable mPing = new Runnable() {
        @Override
        public void run() {
            if (!QBChatService.getInstance().isLoggedIn()) {
                for (PingFailedListener listener : mListeners) {
                    listener.pingFailed();
                }
            }
            // Posting itself again after every run keeps the cycle going whether or not the check
            // failed.
            mHandler.postDelayed(this, PING_INTERVAL_MS);
        }
    };

    public static synchronized void onCreate(Context context) {
        if (sInstance == null) {
            sInstance = new ChatPingAlarmManager();
            sInstance.mHandler.postDelayed(sInstance.mPing, PING_INTERVAL_MS);
        }
    }

    public static synchronized ChatPingAlarmManager getInstanceFor() {
        return sInstance;
    }

    public void addPingListener(PingFailedListener listener) {
        mListeners.add(listener);
    }

    public static synchronized void onDestroy() {
        if (sInstance != null) {
            sInstance.mHandler.removeCallbacks(sInstance.mPing);
            sInstance = null;
        }
    }
}
