// Stand-in for the Firebase Realtime Database ChildEventListener (not served by any registry reachable here):
// only additions are reported (existing children first), the one event the app listens for.
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);
}
