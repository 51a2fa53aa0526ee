/*
 * Stand-in for com.google.firebase.storage.StorageReference: a file path in the storage stand-in
 * (FirebaseStorage), to upload to.
 */
package com.google.firebase.storage;

import android.net.Uri;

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
}
