// Stand-in for the QuickBlox SDK (not served by any registry reachable here): the chat connection of this device,
// which carries the call signaling through the in-memory server (com.quickblox.core.server.QBServer).
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

public class QBChatService {

    private static QBChatService sInstance;

    private final QBVideoChatWebRTCSignalingManager mSignalingManager = new QBVideoChatWebRTCSignalingManager(this);
    private QBUser mUser;

    /** This device's connection. */
    public static synchronized QBChatService getInstance() {
        if (sInstance == null) {
            sInstance = new QBChatService();
        }
        return sInstance;
    }

    /** Another device's connection (stand-in only, for a second party in the same process). */
    public QBChatService() {
    }

    public boolean isLoggedIn() {
        return mUser != null;
    }

    public QBUser getUser() {
        return mUser;
    }

    /** Checks login and password with the server (401 when wrong). */
    public void login(QBUser user, QBEntityCallback<QBUser> callback) {
        QBServer.perform(callback, () -> loginSync(user));
    }

    public QBUser loginSync(QBUser user) throws QBResponseException {
        QBUser signedIn = QBServer.getInstance().signIn(user);
        signedIn.setPassword(user.getPassword());
        mUser = signedIn;
        QBServer.getInstance().connect(signedIn.getId(), this);
        return signedIn;
    }

    public void logout(QBEntityCallback<Void> callback) {
        if (mUser != null) {
            QBServer.getInstance().connect(mUser.getId(), null);
            mUser = null;
        }
        mSignalingManager.clearSignalings();
        QBServer.perform(callback, () -> null);
    }

    public void destroy() {
        mSignalingManager.clear();
    }

    public QBVideoChatWebRTCSignalingManager getVideoChatWebRTCSignalingManager() {
        return mSignalingManager;
    }

    void send(int toUserId, Object message) {
        if (mUser != null) {
            QBServer.getInstance().send(mUser.getId(), toUserId, message);
        }
    }

    /** Called by the server with a message another user sent to this connection. */
    public void receive(int fromUserId, Object message) {
        if (mUser != null) {
            mSignalingManager.getSignaling(fromUserId, false).deliver(message);
        }
    }
}
