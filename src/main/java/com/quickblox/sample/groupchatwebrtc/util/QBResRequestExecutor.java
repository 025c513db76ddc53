/*
 * Passes user requests straight to the QuickBlox users API: loading users by a single tag, signing
 * up and signing in. Each request reports through the callback it is given. The class holds no
 * state, and the application keeps one instance of it.
 */
package com.quickblox.sample.groupchatwebrtc.util;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The call server requests of the call screens; results arrive on the main thread.
 */
public class QBResRequestExecutor {

    public void loadUsersByTag(String tag, QBEntityCallback<ArrayList<QBUser>> callback) {
        QBUsers.getUsersByTags(Collections.singletonList(tag), callback);
    }

    public void signUpNewUser(QBUser newUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(newUser, callback);
    }

    public void signInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(user, callback);
    }
}
