/*
 * Stand-in for com.google.firebase.database.DatabaseReference: a path in the database stand-in
 * (FirebaseDatabase), to write to and to listen at.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** The reference at a relative path ("a/b") below this one. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here (null removes it). The write is seen at once; the task completes
     * once it has been "sent", after the listeners heard of it.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, ValueMapper.toPlain(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        database.post(() -> source.setResult(null));
        return source.getTask();
    }

    /** The listener hears the data here at once, then after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
