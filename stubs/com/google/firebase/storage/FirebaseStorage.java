/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage, Cloud Storage for Firebase. There is
 * no Firebase project here, so uploaded files are kept in this process, by path, each with a
 * download token made when it is stored (StorageReference.getDownloadUrl builds its URL).
 *
 * One instance per FirebaseApp, so a new Application starts with an empty store.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final FirebaseApp app;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, "").child(path);
    }

    Context getContext() {
        return app.getApplicationContext();
    }

    synchronized void store(String path, byte[] bytes) {
        files.put(path, bytes);
        tokens.put(path, UUID.randomUUID().toString());
    }

    /** The download token of the object at path, or null when nothing is stored there. */
    synchronized String downloadToken(String path) {
        return tokens.get(path);
    }
}
