/*
 * Empty database listener for subclassing; a subclass that does not override onCancelled silently
 * ignores read errors, and one not overriding onDataChange ignores data.
 */
package com.milelor.keyon.util.listner;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class SimpleValueEventListener implements ValueEventListener {
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
