// Stand-in for the Firebase Realtime Database DataSnapshot (not served by any registry reachable here):
// an unchanging value of the in-memory tree at one location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    /** Null when the node is missing. */
    public <T> T getValue(Class<T> type) {
        // Only Strings and public-field objects convert here; Firebase also maps numbers, booleans
        // and getters.
        return (T) FirebaseDatabase.fromStored(mValue, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }
}
