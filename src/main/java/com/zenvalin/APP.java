/*
 * Application subclass whose startup only runs the platform's default initialization.
 */
package com.zenvalin;

import android.app.Application;

public class APP extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
