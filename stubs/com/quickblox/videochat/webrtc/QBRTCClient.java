// Stand-in for the QuickBlox SDK (not served by any registry reachable here): the call client of a device. Calls
// travel as messages over the chat signaling; audio/video media is the device's and is not rebuilt.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBRTCClient implements QBWebRTCSignaling.MessageListener {

    private static QBRTCClient sInstance;

    private final QBChatService mChatService;
    private final List<QBRTCClientSessionCallbacks> mCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, QBRTCSession> mSessions = new HashMap<>();
    private boolean mReady;

    private QBRTCClient(QBChatService chatService) {
        mChatService = chatService;
    }

    /** This device's client, on QBChatService.getInstance(). */
    public static synchronized QBRTCClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBRTCClient(QBChatService.getInstance());
        }
        return sInstance;
    }

    /**
     * Stand-in only: the client of another device, logged in to chat as the user (login and password checked)
     * and ready for calls, so a test can call this device or answer its calls.
     */
    public static QBRTCClient getInstanceForDevice(QBUser user) throws QBResponseException {
        QBChatService chatService = new QBChatService();
        chatService.loginSync(user);
        final QBRTCClient client = new QBRTCClient(chatService);
        chatService.getVideoChatWebRTCSignalingManager().addSignalingManagerListener(
                (signaling, createdLocally) -> client.addSignaling((QBWebRTCSignaling) signaling));
        client.prepareToProcessCalls();
        return client;
    }

    public void addSignaling(QBWebRTCSignaling signaling) {
        signaling.setMessageListener(this);
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(callbacks);
        }
    }

    public void removeSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    /** From now on calls from other users arrive as new sessions. */
    public void prepareToProcessCalls() {
        mReady = true;
    }

    public void destroy() {
        mReady = false;
        mSessions.clear();
        mCallbacks.clear();
    }

    /** A call from the logged-in user; nothing is sent before startCall. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBRTCSession session = new QBRTCSession(this, UUID.randomUUID().toString(),
                mChatService.getUser().getId(), opponents, type);
        mSessions.put(session.getSessionID(), session);
        return session;
    }

    @Override
    public void processMessage(QBWebRTCSignaling signaling, Object message) {
        QBRTCSession.Message m = (QBRTCSession.Message) message;
        QBRTCSession session = mSessions.get(m.sessionId);
        if (m.type == QBRTCSession.Message.CALL) {
            if (session == null && mReady) {
                session = new QBRTCSession(this, m.sessionId, signaling.getParticipant(), m.opponents,
                        m.conferenceType);
                mSessions.put(m.sessionId, session);
                for (QBRTCClientSessionCallbacks callbacks : mCallbacks) {
                    callbacks.onReceiveNewSession(session);
                }
            }
        } else if (session != null) {
            session.onMessage(signaling.getParticipant(), m);
        }
    }

    int getUserId() {
        return mChatService.getUser().getId();
    }

    List<QBRTCClientSessionCallbacks> getCallbacks() {
        return mCallbacks;
    }

    void send(int toUserId, QBRTCSession.Message message) {
        QBWebRTCSignaling signaling = mChatService.getVideoChatWebRTCSignalingManager().getSignaling(toUserId, true);
        addSignaling(signaling);
        signaling.sendMessage(message);
    }

    void removeSession(QBRTCSession session) {
        mSessions.remove(session.getSessionID());
    }
}
