// Stand-in for the Firebase Realtime Database DatabaseError (not served by any registry reachable here):
// the in-memory database never fails, so none is ever made; callers only see it as a type.
package com.google.firebase.database;

public class DatabaseError {

    public String getMessage() {
        return "Database error";
    }
}
