/*
 * Stand-in for Firebase Realtime Database's DataSnapshot; it is not the Firebase library, which no registry
 * serves here. Only the members the app's onDataChange callbacks call (child, getValue). The stand-in database
 * never delivers data, so no snapshot is ever handed to the app; one would hold nothing (getValue() is null).
 */
package com.google.firebase.database;

public class DataSnapshot {

    private DataSnapshot() {
    }

    public DataSnapshot child(String ruta) {
        return new DataSnapshot();
    }

    public Object getValue() {
        return null;
    }
}
