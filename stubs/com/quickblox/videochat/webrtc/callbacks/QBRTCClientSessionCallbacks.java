// Stand-in for the QuickBlox SDK (not served by any registry reachable here): what happens to a client's calls.
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

import java.util.Map;

/**
 * The SDK's interface also reports rejects, hang-ups and unanswered calls; this stub has only
 * these three.
 */
public interface QBRTCClientSessionCallbacks {

    void onReceiveNewSession(QBRTCSession session);

    void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo);

    void onSessionClosed(QBRTCSession session);
}
