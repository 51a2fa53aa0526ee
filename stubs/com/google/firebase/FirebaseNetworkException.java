/*
 * Stand-in for com.google.firebase.FirebaseNetworkException: a request could not reach the
 * Firebase servers. The in-process stand-ins never go on the network, so none of them raises it;
 * the app only tests for it.
 */
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
