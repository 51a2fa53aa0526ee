/*
 * Stand-in for com.google.firebase.storage.OnProgressListener: hears how far an upload of the
 * storage stand-in (UploadTask) has got.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
