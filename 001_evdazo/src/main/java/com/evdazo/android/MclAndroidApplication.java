package com.evdazo.android;

import android.app.Application;
import android.content.Context;

import com.evdazo.manager.AppManager;

/**
 * The application: its start creates the device manager and initialises it.
 */
public class MclAndroidApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        new AppManager().initialize(this);
    }
}
