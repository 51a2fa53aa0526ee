/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase, the Realtime Database. There is no
 * Firebase project here, so the database is one JSON-like tree kept in this process (see
 * ValueMapper for what is stored). Writes apply at once; listeners hear of them on the main
 * thread afterwards, as the SDK delivers events. Children are ordered by key as Firebase orders
 * them: keys that are 32-bit integers first, by value, then the others as strings.
 *
 * One instance per FirebaseApp, so a new Application starts with the database as the project
 * ships it: the tree in the resource firebase-database.json (the rules node the app reads).
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInteger(a);
        Integer y = asInteger(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] pushCounter = new int[12];
    private long lastPushTime = -1;
    /** The whole tree: null when empty, else an unmodifiable map. Replaced, never changed. */
    private Object root;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            root = fromJson(new JSONObject(bytes.toString(StandardCharsets.UTF_8.name())));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read firebase-database.json", e);
        }
    }

    /** A JSON object as the plain tree: maps ordered by key, whole numbers as Long. */
    private static Object fromJson(Object json) throws JSONException {
        if (!(json instanceof JSONObject)) {
            return json instanceof Integer ? Long.valueOf((Integer) json) : json;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(((JSONObject) json).get(key)));
        }
        return Collections.unmodifiableMap(map);
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    /** Segments of a slash path; refuses the characters Firebase keys cannot hold. */
    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                checkKey(segment);
                segments.add(segment);
            }
        }
        return segments;
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]\\x00-\\x1f\\x7f].*")) {
            throw new IllegalArgumentException("Invalid Firebase Database key: \"" + key + "\"");
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Stores a plain value (null removes) and tells the listeners whose data changed. */
    synchronized void write(List<String> path, Object plain) {
        root = replace(root, path, 0, plain);
        for (Registration registration : registrations) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                Object now = read(registration.path);
                if (!Objects.equals(now, registration.lastValue)) {
                    registration.lastValue = now;
                    deliver(registration, now);
                }
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registration.lastValue = read(path);
        registrations.add(registration);
        deliver(registration, registration.lastValue);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : registrations) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A new child key: 8 characters of the time in milliseconds, then 12 of a counter that starts
     * at a random value each millisecond and counts up within it, so keys sort by creation order.
     */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            for (int i = pushCounter.length - 1; i >= 0 && ++pushCounter[i] == 64; i--) {
                pushCounter[i] = 0;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < pushCounter.length; i++) {
                pushCounter[i] = random.nextInt(64);
            }
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < pushCounter.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(pushCounter[i]);
        }
        return new String(key);
    }

    private void deliver(Registration registration, Object value) {
        String key = registration.path.isEmpty() ? null
                : registration.path.get(registration.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, value);
        post(() -> {
            if (registrations.contains(registration)) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(depth);
        Object child = replace(copy.get(key), path, depth + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Integer asInteger(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
