/*
 * Stand-in for com.google.firebase.database.ValueEventListener: hears the data at a
 * DatabaseReference's path, at once and after every change there.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
