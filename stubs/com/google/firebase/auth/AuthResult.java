// Stand-in for the Firebase Authentication AuthResult (not served by any registry reachable here): the signed-in user.
package com.google.firebase.auth;

/**
 * A class here; in Firebase, AuthResult is an interface.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
