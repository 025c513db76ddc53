/*
 * Central place for the Realtime Database paths the app uses: each getter returns a reference to
 * one top-level node of the default database instance.
 */
package com.milelor.keyon.util;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The top-level nodes of the database.
 */
public class FirebaseUtil {

    /**
     * LoginActivity and MainActivity key its children by the Firebase Auth uid.
     */
    public static DatabaseReference getUsersRef() {
        return FirebaseDatabase.getInstance().getReference("users");
    }

    public static DatabaseReference getMessagesRef() {
        return FirebaseDatabase.getInstance().getReference("messages");
    }

    public static DatabaseReference getOrderRef() {
        return FirebaseDatabase.getInstance().getReference("orders");
    }
}
