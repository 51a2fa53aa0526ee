/*
 * Stand-in for com.google.firebase.FirebaseApp, the default app that FirebaseAuth,
 * FirebaseDatabase and FirebaseStorage belong to. The real one is set up from the application
 * context when the process starts; here it is made for the running Application on first use.
 * A new Application (a new process on a phone, a new test under Robolectric) gets a new
 * FirebaseApp, and with it new, empty auth, database and storage instances.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the running Application", e);
        }
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
    }
}
