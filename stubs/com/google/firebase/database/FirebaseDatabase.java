// Stand-in for the Firebase Realtime Database (not served by any registry reachable here): one in-memory
// JSON-like tree per process; writes notify the registered listeners, and all callbacks run on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole database is one tree of TreeMaps and Strings in this process, with no server,
 * persistence or security rules.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private Object mRoot;
    private long mLastPushId;
    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<>();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    /** For tests: drops all data and listeners. */
    public static synchronized void clearForTest() {
        sInstance.mRoot = null;
        sInstance.mRegistrations.clear();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(join("", path));
    }

    static String join(String parent, String child) {
        child = child.replaceAll("^/+|/+$", "");
        return parent.isEmpty() ? child : parent + "/" + child;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized String nextPushId() {
        // Microseconds, bumped on a clash: keys stay unique and sort in creation order.
        mLastPushId = Math.max(System.currentTimeMillis() * 1000, mLastPushId + 1);
        return String.format(Locale.US, "-%016d", mLastPushId);
    }

    synchronized Object get(String path) {
        Object node = mRoot;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each path -> value, then tells the listeners whose view changed. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            mRoot = put(mRoot, segments(entry.getKey()), 0, toStored(entry.getValue()));
        }
        for (Registration registration : mRegistrations) {
            dispatch(registration, false);
        }
    }

    // Copy on write along the path, so snapshots already handed out never change.
    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path[index]), path, index + 1, value);
        if (child == null) {
            map.remove(path[index]);
        } else {
            map.put(path[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void register(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        mRegistrations.add(registration);
        dispatch(registration, true);
    }

    synchronized void unregister(Object listener) {
        for (Registration registration : mRegistrations) {
            if (registration.mListener == listener) mRegistrations.remove(registration);
        }
    }

    private void dispatch(final Registration registration, boolean first) {
        Object view = registration.mQuery.view();
        if (registration.mListener instanceof ValueEventListener) {
            // onCancelled is never called in this stub, unlike Firebase, which cancels a listener
            // whose read is denied.
            if (!first && Objects.equals(view, registration.mLast)) return;
            registration.mLast = view;
            final DataSnapshot snapshot = new DataSnapshot(registration.mQuery.ref(), view);
            post(() -> {
                if (mRegistrations.contains(registration)) {
                    ((ValueEventListener) registration.mListener).onDataChange(snapshot);
                }
            });
            return;
        }
        Map<String, Object> children = view instanceof Map ? (Map<String, Object>) view : Collections.emptyMap();
        String previous = null;
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            if (registration.mSeen.add(entry.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(registration.mQuery.ref().child(entry.getKey()), entry.getValue());
                final String previousKey = previous;
                post(() -> {
                    if (mRegistrations.contains(registration)) {
                        ((ChildEventListener) registration.mListener).onChildAdded(snapshot, previousKey);
                    }
                });
            }
            previous = entry.getKey();
        }
        // A key that leaves the view is dropped without a callback and is reported as added again
        // if it comes back; Firebase would call onChildRemoved.
        registration.mSeen.retainAll(children.keySet());
    }

    /** A model object becomes a map of its non-null public fields; Strings and null stay as they are. */
    static Object toStored(Object value) {
        // Only Strings are kept as leaf values; any other object becomes a map of its public
        // instance fields, so an Integer or Boolean has none and is stored as null, unlike
        // Firebase, which keeps numbers, booleans and lists and also reads getters.
        if (value == null || value instanceof String) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        try {
            for (Field field : value.getClass().getFields()) {
                Object fieldValue = field.get(value);
                if (!Modifier.isStatic(field.getModifiers()) && fieldValue != null) map.put(field.getName(), fieldValue);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map.isEmpty() ? null : map;
    }

    /** Reads a stored value as the given type; a map fills the public fields of a new instance. */
    static Object fromStored(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) return value;
        if (!(value instanceof Map) || type.getName().startsWith("java.")) {
            throw new IllegalArgumentException("Can't convert " + value + " to " + type.getName());
        }
        try {
            Object object = type.newInstance();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object fieldValue = fromStored(((Map<?, ?>) value).get(field.getName()), field.getType());
                if (fieldValue != null) field.set(object, fieldValue);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Registration {
        final Query mQuery;
        final Object mListener;
        Object mLast;
        final Set<String> mSeen = new HashSet<>();

        Registration(Query query, Object listener) {
            mQuery = query;
            mListener = listener;
        }
    }
}
