// Stand-in for the Firebase Realtime Database Query (not served by any registry reachable here): a location plus
// orderByChild/equalTo filter and limitToLast, read from the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

/**
 * equalTo matches only String child values in this stub.
 */
public class Query {

    final String mPath;
    private final String mOrderBy;
    private final String mEqualTo;
    private final int mLimit;

    Query(String path) {
        this(path, null, null, 0);
    }

    private Query(String path, String orderBy, String equalTo, int limit) {
        mPath = path;
        mOrderBy = orderBy;
        mEqualTo = equalTo;
        mLimit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(mPath, key, mEqualTo, mLimit);
    }

    public Query equalTo(String value) {
        return new Query(mPath, mOrderBy, value, mLimit);
    }

    public Query limitToLast(int limit) {
        return new Query(mPath, mOrderBy, mEqualTo, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(ref(), view());
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unregister(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(mPath);
    }

    /** The node at this location, its children filtered (key order) when a filter or limit is set. */
    Object view() {
        Object node = FirebaseDatabase.getInstance().get(mPath);
        // Children stay in key order even after orderByChild, so limitToLast keeps the greatest
        // keys, unlike Firebase, which sorts and limits by the child's value.
        if (!(node instanceof Map) || (mEqualTo == null && mLimit == 0)) return node;
        TreeMap<String, Object> children = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            Object child = entry.getValue();
            if (mEqualTo == null || child instanceof Map && mEqualTo.equals(((Map<?, ?>) child).get(mOrderBy))) {
                children.put(entry.getKey(), child);
            }
        }
        while (mLimit > 0 && children.size() > mLimit) children.pollFirstEntry();
        return children.isEmpty() ? null : children;
    }
}
