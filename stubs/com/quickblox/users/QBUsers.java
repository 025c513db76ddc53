// Stand-in for the QuickBlox SDK (not served by any registry reachable here): the users API of the call server.
package com.quickblox.users;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    /** Fails with 422 when the login is taken. */
    public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        QBServer.perform(callback, () -> QBServer.getInstance().signUp(user));
    }

    /** Fails with 401 on an unknown login or a wrong password. */
    public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        QBServer.perform(callback, () -> QBServer.getInstance().signIn(user));
    }

    public static void getUser(int id, QBEntityCallback<QBUser> callback) {
        QBServer.perform(callback, () -> QBServer.getInstance().getUser(id));
    }

    public static void getUsersByTags(Collection<String> tags, QBEntityCallback<ArrayList<QBUser>> callback) {
        QBServer.perform(callback, () -> QBServer.getInstance().getUsersByTags(tags));
    }
}
