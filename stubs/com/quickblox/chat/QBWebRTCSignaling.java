// Stand-in for the QuickBlox SDK (not served by any registry reachable here): the call signaling with one user.
package com.quickblox.chat;

public class QBWebRTCSignaling extends QBSignaling {

    public interface MessageListener {
        void processMessage(QBWebRTCSignaling signaling, Object message);
    }

    private final QBChatService mChatService;
    private final int mParticipant;
    private MessageListener mMessageListener;

    QBWebRTCSignaling(QBChatService chatService, int participant) {
        mChatService = chatService;
        mParticipant = participant;
    }

    public int getParticipant() {
        return mParticipant;
    }

    public void setMessageListener(MessageListener listener) {
        mMessageListener = listener;
    }

    public void sendMessage(Object message) {
        mChatService.send(mParticipant, message);
    }

    /** A message from the participant; lost when no call client took this signaling. */
    void deliver(Object message) {
        if (mMessageListener != null) {
            mMessageListener.processMessage(this, message);
        }
    }
}
