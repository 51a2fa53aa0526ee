/*
 * Stand-in for com.google.firebase.storage.StorageException: the error a request to the storage
 * stand-in (FirebaseStorage) fails with, such as a download URL asked for where nothing is stored.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message);
    }
}
