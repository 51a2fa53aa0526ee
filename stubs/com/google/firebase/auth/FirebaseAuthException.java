/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthException, the base of the sign-in errors
 * the auth stand-in (FirebaseAuth) hands back.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
