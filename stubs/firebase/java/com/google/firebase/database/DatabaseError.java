/*
 * Stand-in for Firebase Realtime Database's DatabaseError; it is not the Firebase library, which no registry
 * serves here. The error the stand-in database gives every listener and every write: the database cannot
 * be reached. toException() is what the app logs and what a failed write's Task holds.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String mensaje;

    DatabaseError(String mensaje) {
        this.mensaje = mensaje;
    }

    public RuntimeException toException() {
        return new RuntimeException(mensaje);
    }
}
