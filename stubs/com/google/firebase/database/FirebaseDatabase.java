// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no Maven
// registry serves. A process-local tree of values (kept in memory, shared by every reference, not
// synchronised with any server): setValue stores a value at a location; value listeners hear the
// current value when added and again whenever the value at their location changes, single-value
// listeners hear it once. Listeners are called on the main thread, after the call that caused them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Leaf values by their full path ("a/b/c"). */
    private final Map<String, Object> leaves = new TreeMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void addListener(String path, ValueEventListener listener, boolean once) {
        if (!once) {
            List<ValueEventListener> atPath = listeners.get(path);
            if (atPath == null) {
                atPath = new ArrayList<>();
                listeners.put(path, atPath);
            }
            atPath.add(listener);
        }
        post(listener, valueAt(path));
    }

    synchronized void setValue(String path, Object value) {
        Map<String, Object> before = new HashMap<>();
        for (String listened : listeners.keySet()) {
            if (related(listened, path)) {
                before.put(listened, valueAt(listened));
            }
        }
        // The new value replaces whatever was at the location, above it as a leaf, or below it.
        leaves.keySet().removeIf(leaf -> related(leaf, path));
        store(path, value);
        for (Map.Entry<String, Object> old : before.entrySet()) {
            Object now = valueAt(old.getKey());
            if (!Objects.equals(old.getValue(), now)) {
                for (ValueEventListener listener : new ArrayList<>(listeners.get(old.getKey()))) {
                    post(listener, now);
                }
            }
        }
    }

    private void store(String path, Object value) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                store(join(path, String.valueOf(entry.getKey())), entry.getValue());
            }
        } else if (value != null) {
            leaves.put(path, value);
        }
    }

    /** The leaf at path, or the children below it as nested maps, or null. */
    private Object valueAt(String path) {
        if (leaves.containsKey(path)) {
            return leaves.get(path);
        }
        Map<String, Object> tree = null;
        for (Map.Entry<String, Object> leaf : leaves.entrySet()) {
            if (isBelow(leaf.getKey(), path)) {
                if (tree == null) {
                    tree = new LinkedHashMap<>();
                }
                String[] keys = (path.isEmpty() ? leaf.getKey() : leaf.getKey().substring(path.length() + 1)).split("/");
                Map<String, Object> node = tree;
                for (int i = 0; i < keys.length - 1; i++) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> next = (Map<String, Object>) node.get(keys[i]);
                    if (next == null) {
                        next = new LinkedHashMap<>();
                        node.put(keys[i], next);
                    }
                    node = next;
                }
                node.put(keys[keys.length - 1], leaf.getValue());
            }
        }
        return tree;
    }

    private void post(final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    private static String join(String path, String key) {
        return path.isEmpty() ? key : path + "/" + key;
    }

    private static boolean isBelow(String path, String ancestor) {
        return ancestor.isEmpty() ? !path.isEmpty() : path.startsWith(ancestor + "/");
    }

    /** True when a and b are the same location or one lies below the other. */
    private static boolean related(String a, String b) {
        return a.equals(b) || isBelow(a, b) || isBelow(b, a);
    }
}
