/*
 * Keeps one process-wide slot for the active video chat session. The QuickBlox client callbacks
 * fill the slot when a new session arrives and empty it when that session closes, and CallActivity
 * reads it when it starts. While the slot is taken, further incoming sessions are ignored here.
 */
package com.milelor.keyon.quickbox;

import android.content.Context;

import com.milelor.keyon.quickbox.activities.CallActivity;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.Map;

/**
 * Holds the call in progress; an incoming call while none is in progress becomes it and opens the call screen.
 */
public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {

    private static WebRtcSessionManager sInstance;

    private final Context mContext;
    private QBRTCSession mCurrentSession;

    private WebRtcSessionManager(Context context) {
        mContext = context;
    }

    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to whichever
            // screen first asked for it.
            sInstance = new WebRtcSessionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public QBRTCSession getCurrentSession() {
        return mCurrentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        mCurrentSession = currentSession;
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        if (mCurrentSession == null) {
            mCurrentSession = session;
            // true marks the call as incoming; start adds the new-task flag, which lets it open
            // from this non-activity context.
            CallActivity.start(mContext, true);
        }
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        // Closing any other session leaves the current one in place.
        if (session == mCurrentSession) {
            mCurrentSession = null;
        }
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
    }
}
