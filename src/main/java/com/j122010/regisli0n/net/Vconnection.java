/*
 * Holds the app's single Volley request queue, built on the first getInstance call and shared by
 * every later caller.
 */
package com.j122010.regisli0n.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Una sola cola de peticiones Volley para toda la aplicación.
 */
public class Vconnection {
    private static Vconnection mInstance;
    private RequestQueue requestQueue;

    private Vconnection(Context context) {
        // The application context keeps the queue from holding on to whichever activity or
        // fragment asked first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads calling at once cannot each build their own queue.
     */
    public static synchronized Vconnection getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Vconnection(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
