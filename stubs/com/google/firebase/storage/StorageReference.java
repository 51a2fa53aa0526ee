/*
 * Stand-in for com.google.firebase.storage.StorageReference: a file path in the storage stand-in
 * (FirebaseStorage), to upload to and to get the download URL of. Nothing serves the files
 * here, so the URL is built as the service builds one, under a host in .example:
 *   https://firebasestorage.example/v0/b/<package>.appspot.com/o/<path, url-encoded>?alt=media&token=<token>
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The reference at a relative path ("a/b") below this one. */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    /** Uploads the file's bytes, read through the app's ContentResolver when the upload runs. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(storage, path, () -> {
            try (InputStream in = storage.getContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new FileNotFoundException("Cannot open " + uri);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        });
    }

    public UploadTask putBytes(byte[] bytes) {
        byte[] copy = bytes.clone();
        return new UploadTask(storage, path, () -> copy);
    }

    /**
     * Completes on the main thread with the object's download URL, or fails with
     * StorageException when nothing is stored at this path.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            String token = storage.downloadToken(path);
            if (token == null) {
                result.setException(new StorageException("Object does not exist at location."));
                return;
            }
            result.setResult(Uri.parse("https://firebasestorage.example/v0/b/"
                    + storage.getContext().getPackageName() + ".appspot.com/o/"
                    + Uri.encode(path.substring(1)) + "?alt=media&token=" + token));
        });
        return result.getTask();
    }
}
