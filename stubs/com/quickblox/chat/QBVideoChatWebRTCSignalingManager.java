// Stand-in for the QuickBlox SDK (not served by any registry reachable here): hands out the call signaling of a
// chat connection, one per other user, telling its listeners when one is created.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBVideoChatWebRTCSignalingManager {

    private final QBChatService mChatService;
    private final List<QBVideoChatSignalingManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, QBWebRTCSignaling> mSignalings = new HashMap<>();

    QBVideoChatWebRTCSignalingManager(QBChatService chatService) {
        mChatService = chatService;
    }

    public void addSignalingManagerListener(QBVideoChatSignalingManagerListener listener) {
        mListeners.add(listener);
    }

    /** The signaling with the user, created (and announced) on first use. */
    public synchronized QBWebRTCSignaling getSignaling(int participant, boolean createdLocally) {
        QBWebRTCSignaling signaling = mSignalings.get(participant);
        if (signaling == null) {
            signaling = new QBWebRTCSignaling(mChatService, participant);
            mSignalings.put(participant, signaling);
            for (QBVideoChatSignalingManagerListener listener : mListeners) {
                listener.signalingCreated(signaling, createdLocally);
            }
        }
        return signaling;
    }

    synchronized void clearSignalings() {
        mSignalings.clear();
    }

    void clear() {
        clearSignalings();
        mListeners.clear();
    }
}
