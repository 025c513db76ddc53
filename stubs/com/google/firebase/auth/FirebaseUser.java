// Stand-in for the Firebase Authentication FirebaseUser (not served by any registry reachable here): an account's uid.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
