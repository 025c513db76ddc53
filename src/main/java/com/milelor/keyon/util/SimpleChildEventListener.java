package com.milelor.keyon.util;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;

/**
 * No-op implementation so that callers override only the child events they need.
 */
public class SimpleChildEventListener implements ChildEventListener {
    /**
     * Does nothing; override it to react when a child is added.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

    }
}
