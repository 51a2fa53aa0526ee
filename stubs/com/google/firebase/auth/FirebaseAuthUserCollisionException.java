/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException: an account with this
 * email already exists.
 */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
