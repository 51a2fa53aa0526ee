/*
 * Stand-in for com.google.firebase.database.DatabaseError, why a listener was cancelled. The
 * in-process database has no access rules, so it never cancels a listener; the class is here for
 * ValueEventListener.onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
