// Stand-in for the Firebase Realtime Database DatabaseReference (not served by any registry reachable here):
// a path in the in-memory tree of FirebaseDatabase; writes complete on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes go straight into the in-memory tree and complete after one main-looper post, never with
 * an error, unlike Firebase, which can refuse a write.
 */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(mPath, path));
    }

    public DatabaseReference push() {
        // Keys here are a dash and sixteen digits, unlike Firebase's 20-character push IDs.
        return child(FirebaseDatabase.getInstance().nextPushId());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return mPath.isEmpty() ? null : new DatabaseReference(mPath.substring(0, Math.max(0, mPath.lastIndexOf('/'))));
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(Collections.singletonMap(mPath, value));
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Keys may be paths ("a/b") below this location. */
    public void updateChildren(Map<String, Object> values, final CompletionListener listener) {
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            paths.put(FirebaseDatabase.join(mPath, entry.getKey()), entry.getValue());
        }
        FirebaseDatabase.getInstance().write(paths);
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
}
