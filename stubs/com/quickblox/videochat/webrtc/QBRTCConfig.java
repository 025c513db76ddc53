// Stand-in for the QuickBlox SDK (not served by any registry reachable here): call settings.
package com.quickblox.videochat.webrtc;

public class QBRTCConfig {

    private static long sAnswerTimeInterval;

    /**
     * Ignored in this stub; the SDK turns its debug logging on or off.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
    }

    /** Seconds a caller waits for each opponent to answer. */
    public static void setAnswerTimeInterval(long seconds) {
        sAnswerTimeInterval = seconds;
    }

    public static long getAnswerTimeInterval() {
        return sAnswerTimeInterval;
    }
}
