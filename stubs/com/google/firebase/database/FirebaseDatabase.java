// Stand-in for com.google.firebase.database.FirebaseDatabase: a small in-memory tree for this
// process. Map nodes are HashMaps; value listeners get the current value of their node, then each
// change at or below it, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final HashMap<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    synchronized void set(List<String> path, Object value) {
        Object copy = copyIn(value);
        if (path.isEmpty()) {
            root.clear();
            // A root value that is not a map leaves the tree empty, where the real database stores
            // any value at the root.
            if (copy instanceof Map) root.putAll(castMap(copy));
        } else {
            HashMap<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof HashMap)) {
                    child = new HashMap<String, Object>();
                    node.put(key, child);
                }
                node = castMap(child);
            }
            node.put(path.get(path.size() - 1), copy);
        }
        for (Registration registration : registrations) {
            if (related(path, registration.path)) deliver(registration);
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    /** Posts the node's value when it differs from what the listener last got. */
    private void deliver(Registration registration) {
        Object value = get(registration.path);
        if (registration.delivered && Objects.equals(value, registration.lastValue)) return;
        registration.delivered = true;
        // Copies: the tree's maps change in place.
        registration.lastValue = copyIn(value);
        Object snapshotValue = copyIn(value);
        mainHandler.post(() -> registration.listener.onDataChange(new DataSnapshot(snapshotValue)));
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static boolean related(List<String> changed, List<String> watched) {
        int common = Math.min(changed.size(), watched.size());
        return changed.subList(0, common).equals(watched.subList(0, common));
    }

    /** Deep copy; maps become HashMaps. */
    private static Object copyIn(Object value) {
        // Other values, custom objects included, are stored as given, where the real database
        // converts custom objects into maps of their properties.
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copyIn(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> castMap(Object map) {
        return (HashMap<String, Object>) map;
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        boolean delivered;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
