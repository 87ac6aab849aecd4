/*
 * Runs once per process before any activity and calls FirebaseApp.initializeApp with the
 * application context.
 */
package com.app.saysoapp.Common;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The application class. It starts Firebase itself, so push registration works even where the
 * manifest's init provider is not run.
 */
public class AppController extends Application {

    /**
     * The class's simple name, as a log tag.
     */
    public static final String TAG = AppController.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
