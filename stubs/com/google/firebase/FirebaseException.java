/*
 * Stand-in for Firebase's base exception (com.google.firebase.FirebaseException): every error a
 * Firebase service hands back to the app is one of these.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
