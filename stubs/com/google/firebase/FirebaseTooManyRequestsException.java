/*
 * Stand-in for com.google.firebase.FirebaseTooManyRequestsException: the project's request quota
 * (for example the SMS quota of phone sign-in) is used up. The in-process stand-ins keep no
 * quota, so none of them raises it; the app only tests for it.
 */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
