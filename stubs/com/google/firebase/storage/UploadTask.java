/*
 * Stand-in for com.google.firebase.storage.UploadTask, one upload to the storage stand-in
 * (FirebaseStorage). The upload runs on the main thread after the caller has added its
 * listeners: it reads the bytes (a file that cannot be read fails the upload), reports progress
 * for every 256 KiB sent (at least once), keeps the bytes, then succeeds. Listeners are called on
 * the main thread, success and failure listeners also when added after the end.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {
    private static final int CHUNK = 256 * 1024;

    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new CopyOnWriteArrayList<>();

    UploadTask(FirebaseStorage storage, String path, Callable<byte[]> source) {
        new Handler(Looper.getMainLooper()).post(() -> {
            byte[] bytes;
            try {
                bytes = source.call();
            } catch (Exception e) {
                result.setException(e);
                return;
            }
            long sent = 0;
            do {
                sent = Math.min(sent + CHUNK, bytes.length);
                TaskSnapshot progress = new TaskSnapshot(sent, bytes.length);
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(progress);
                }
            } while (sent < bytes.length);
            storage.store(path, bytes);
            result.setResult(new TaskSnapshot(bytes.length, bytes.length));
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean isInProgress() {
        return !result.getTask().isComplete();
    }

    public boolean isSuccessful() {
        return result.getTask().isSuccessful();
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
