package com.evdazo.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

/**
 * Kiosk mode and home screen of a device.
 */
public interface KioskModeManager {
    /** True when the maker's home-screen app is installed and used as the kiosk. */
    boolean useEHS();

    /** The version of the maker's home-screen app, "0.0" when it is not installed. */
    String getEhsVersion();

    void setDefaultLauncher(String launcherPackageName);

    /** @return true when the hook took over the exit */
    boolean executeExitHook(Activity activity);

    void enableKioskMode(Context context, ComponentName component);

    void disableKioskMode(Context context);

    boolean isKioskMode(Context context);

    boolean isKioskModeAvailable();
}
