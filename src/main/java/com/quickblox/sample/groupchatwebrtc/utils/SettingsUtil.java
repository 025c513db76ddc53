package com.quickblox.sample.groupchatwebrtc.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quickblox.videochat.webrtc.QBRTCConfig;

public class SettingsUtil {

    public static final String PREF_ANSWER_TIME_INTERVAL = "answer_time_interval";
    private static final int DEFAULT_ANSWER_TIME_INTERVAL = 30;

    /** The seconds a call rings before it counts as not answered, from the default preferences. */
    public static void configRTCTimers(Context context) {
        int answerTimeInterval = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_ANSWER_TIME_INTERVAL, DEFAULT_ANSWER_TIME_INTERVAL);
        QBRTCConfig.setAnswerTimeInterval(answerTimeInterval);
    }
}
