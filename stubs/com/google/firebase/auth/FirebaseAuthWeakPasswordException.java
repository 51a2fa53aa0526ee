/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthWeakPasswordException: a new account's
 * password is shorter than 6 characters. As in the SDK, it is a kind of invalid credentials.
 */
package com.google.firebase.auth;

public final class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
