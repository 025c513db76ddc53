// Stand-in for the QuickBlox SDK (not served by any registry reachable here): one call as its client sees it. Each
// step goes to the other participants; it closes when the local user rejects or hangs up, or when every other one
// has rejected, hung up or (seen by the caller) not answered within QBRTCConfig's answer time.
package com.quickblox.videochat.webrtc;

import com.quickblox.core.server.QBServer;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries a call only as signaling messages between clients, with no audio or video, unlike the
 * SDK, whose sessions also set up WebRTC media between participants.
 */
public class QBRTCSession {

    static class Message {
        static final int CALL = 0;
        static final int ACCEPT = 1;
        static final int REJECT = 2;
        static final int HANG_UP = 3;

        final int type;
        final String sessionId;
        final List<Integer> opponents;
        final QBRTCTypes.QBConferenceType conferenceType;

        Message(int type, QBRTCSession session) {
            this.type = type;
            this.sessionId = session.mSessionId;
            this.opponents = session.mOpponents;
            this.conferenceType = session.mConferenceType;
        }
    }

    private final QBRTCClient mClient;
    private final String mSessionId;
    private final Integer mCallerId;
    private final List<Integer> mOpponents;
    private final QBRTCTypes.QBConferenceType mConferenceType;
    private final Set<Integer> mOthers = new HashSet<>();
    private final Set<Integer> mAnswered = new HashSet<>();
    private boolean mClosed;
    private final Runnable mNoAnswer = this::onAnswerTimeOut;

    QBRTCSession(QBRTCClient client, String sessionId, Integer callerId, List<Integer> opponents,
                 QBRTCTypes.QBConferenceType conferenceType) {
        mClient = client;
        mSessionId = sessionId;
        mCallerId = callerId;
        mOpponents = Collections.unmodifiableList(new ArrayList<>(opponents));
        mConferenceType = conferenceType;
        mOthers.add(callerId);
        mOthers.addAll(opponents);
        mOthers.remove(client.getUserId());
    }

    public String getSessionID() {
        return mSessionId;
    }

    public Integer getCallerID() {
        return mCallerId;
    }

    public List<Integer> getOpponents() {
        return mOpponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return mConferenceType;
    }

    /** The caller rings the opponents. */
    public void startCall(Map<String, String> userInfo) {
        sendToOthers(Message.CALL);
        QBServer.postDelayed(mNoAnswer, QBRTCConfig.getAnswerTimeInterval() * 1000);
    }

    public void acceptCall(Map<String, String> userInfo) {
        sendToOthers(Message.ACCEPT);
    }

    public void rejectCall(Map<String, String> userInfo) {
        sendToOthers(Message.REJECT);
        close();
    }

    public void hangUp(Map<String, String> userInfo) {
        sendToOthers(Message.HANG_UP);
        close();
    }

    void onMessage(Integer userId, Message message) {
        if (mClosed) {
            return;
        }
        if (message.type == Message.ACCEPT) {
            mAnswered.add(userId);
            for (QBRTCClientSessionCallbacks callbacks : mClient.getCallbacks()) {
                // The userInfo maps given to the call methods are never sent, so listeners always
                // get null here, unlike the SDK, which passes the accepting user's userInfo to the
                // other participants.
                callbacks.onCallAcceptByUser(this, userId, null);
            }
        } else {
            leave(userId);
        }
    }

    private void onAnswerTimeOut() {
        for (Integer userId : new ArrayList<>(mOthers)) {
            if (!mAnswered.contains(userId)) {
                mClient.send(userId, new Message(Message.HANG_UP, this));
                leave(userId);
            }
        }
    }

    private void leave(Integer userId) {
        mOthers.remove(userId);
        if (mOthers.isEmpty()) {
            close();
        }
    }

    private void sendToOthers(int type) {
        for (Integer userId : mOthers) {
            mClient.send(userId, new Message(type, this));
        }
    }

    private void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        QBServer.removeCallbacks(mNoAnswer);
        mClient.removeSession(this);
        QBServer.post(() -> {
            for (QBRTCClientSessionCallbacks callbacks : mClient.getCallbacks()) {
                callbacks.onSessionClosed(this);
            }
        });
    }
}
