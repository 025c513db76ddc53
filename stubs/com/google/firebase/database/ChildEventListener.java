// Stand-in for the Firebase Realtime Database ChildEventListener (not served by any registry reachable here):
// only additions are reported (existing children first); the other events are never fired here.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
    }

    default void onChildRemoved(DataSnapshot snapshot) {
    }

    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    default void onCancelled(DatabaseError databaseError) {
    }
}
