/*
 * Stand-in for Firebase's FirebaseApp; it is not the Firebase library, which no registry serves here.
 * Only what the app calls: initializeApp(Context). It keeps no configuration and connects to nothing;
 * the database stand-in beside it (com.google.firebase.database) works without it.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp app;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp();
        }
        return app;
    }
}
