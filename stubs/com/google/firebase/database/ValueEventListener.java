// Stand-in for the Firebase Realtime Database ValueEventListener (not served by any registry reachable here).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
