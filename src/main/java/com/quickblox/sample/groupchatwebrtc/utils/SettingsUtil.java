package com.quickblox.sample.groupchatwebrtc.utils;

import android.content.Context;

import com.quickblox.videochat.webrtc.QBRTCConfig;

public class SettingsUtil {

    private static final int ANSWER_TIME_INTERVAL = 30;

    /** The seconds a call rings before it counts as not answered. */
    public static void configRTCTimers(Context context) {
        // This applies to every later call in the process, and the context is not used.
        QBRTCConfig.setAnswerTimeInterval(ANSWER_TIME_INTERVAL);
    }
}
