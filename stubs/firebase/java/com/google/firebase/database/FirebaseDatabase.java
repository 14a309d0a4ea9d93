/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase; it is not the Firebase library, which no registry
 * serves here. It stands for a database that cannot be reached: every reference it hands out refuses reads
 * (the listener gets onCancelled) and writes (a failed Task). It never delivers data, so it grants no licence.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instancia;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) {
            instancia = new FirebaseDatabase();
        }
        return instancia;
    }

    public DatabaseReference getReference(String ruta) {
        return new DatabaseReference(ruta);
    }
}
