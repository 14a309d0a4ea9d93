/*
 * Stand-in for Firebase Realtime Database's ValueEventListener; it is not the Firebase library, which no registry
 * serves here. The callbacks the app implements; the stand-in database only ever calls onCancelled.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
