/*
 * Stand-in for Firebase Realtime Database's DatabaseReference; it is not the Firebase library, which no registry
 * serves here. A path in a database that cannot be reached:
 * - addValueEventListener: the listener gets onCancelled with a DatabaseError, later, on the main thread
 *   (as the real client delivers its events); onDataChange is never called.
 * - setValue: returns a Task (play-services-tasks) that has already failed with that error.
 * - removeEventListener: nothing to release, as the stand-in keeps no listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final String ruta;

    DatabaseReference(String ruta) {
        this.ruta = ruta;
    }

    public DatabaseReference child(String hijo) {
        return new DatabaseReference(ruta + "/" + hijo);
    }

    public Task<Void> setValue(Object valor) {
        return Tasks.forException(error().toException());
    }

    public void addValueEventListener(final ValueEventListener listener) {
        final DatabaseError error = error();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancelled(error);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
    }

    private DatabaseError error() {
        return new DatabaseError("No se puede acceder a la base de datos (" + ruta + "): no está disponible.");
    }
}
