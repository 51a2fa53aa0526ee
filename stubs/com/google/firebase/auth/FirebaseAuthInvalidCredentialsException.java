/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: a badly formed
 * email or phone number, a wrong password, an unknown account or a wrong SMS code.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
