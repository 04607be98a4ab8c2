/*
 * Turns each kiosk, launcher and battery request into an MX profile of one or more characteristics
 * and runs it synchronously through EmdkUtils, where a result of 0 means success. Kiosk state is
 * not read back from the device: enable and disable store a preference flag only after their
 * profile succeeds, and isKioskMode returns that flag. The home-screen checks all derive from the
 * installed version of EHS_PACKAGE_NAME.
 */
package com.evdazo.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.intent.Const;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Kiosk mode, home screen and battery optimisation through MX profiles.
 */
public class MxManager implements KioskModeManager {
    private static final String TAG = "MclDroidJava-MxManager";
    static final String EHS_PACKAGE_NAME = "com.symbol.enterprisehomescreen";
    /** Whether kiosk mode is on, kept in the application's shared preferences across restarts. */
    private static final String KIOSK_MODE_KEY = "MxManager.kioskMode";

    /**
     * Used only to tell whether the device's EMDK is recent enough for kiosk mode.
     */
    private final AppManager appManager;

    public MxManager(AppManager appManager) {
        this.appManager = appManager;
    }

    private static Context context() {
        return MclAndroidApplication.getAppContext();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Builds one profile from all the characteristics given, in order, so they are applied in a
     * single call. The millisecond suffix gives each run its own profile name, such as KioskOn
     * followed by the current time. Failures are only logged; callers decide from the returned
     * code.
     */
    private static int run(String name, EmdkUtils.Characteristic... characteristics) {
        EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion(name + "." + System.currentTimeMillis(), "4.2");
        for (EmdkUtils.Characteristic characteristic : characteristics) {
            profile.withCaracteristic(characteristic);
        }
        int res = EmdkUtils.syncCall(profile, context());
        if (res != 0) {
            Log.e(TAG, name + " failed (" + res + ")");
        }
        return res;
    }

    /**
     * Shared by setDefaultLauncher and enableKioskMode, so both set the launcher with the same
     * step.
     */
    private static EmdkUtils.Characteristic defaultLauncher(String packageName) {
        return EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "4.2")
                .withParm("Action", "SetDefaultLauncher")
                .withParm("DefaultLauncherPackage", packageName);
    }

    private static EmdkUtils.Characteristic notificationPullDown(boolean allowed) {
        return EmdkUtils.Characteristic.ofTypeAndVersion("UiMgr", "4.2")
                .withParm("NotificationPullDown", allowed ? "1" : "2");
    }

    @Override
    public boolean useEHS() {
        // getEhsVersion returns "0.0" exactly when no version is found, so that value stands for
        // the app not being installed.
        return !"0.0".equals(getEhsVersion());
    }

    @Override
    public String getEhsVersion() {
        String version = Const.getPackageVersionName(EHS_PACKAGE_NAME);
        return version == null ? "0.0" : version;
    }

    @Override
    public void setDefaultLauncher(String launcherPackageName) {
        run("DefaultLauncher", defaultLauncher(launcherPackageName));
    }

    /**
     * With the home-screen app in use, leaving the application goes back to it.
     */
    @Override
    public boolean executeExitHook(Activity activity) {
        if (!useEHS()) {
            return false;
        }
        // A null launch intent, with the package present but not launchable, also returns false,
        // leaving the exit to the caller.
        Intent home = activity.getPackageManager().getLaunchIntentForPackage(EHS_PACKAGE_NAME);
        if (home == null) {
            return false;
        }
        // NEW_TASK starts the home screen in a task of its own rather than in this activity's
        // task.
        activity.startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * Makes the component's package the home screen and locks the notification shade.
     */
    @Override
    public void enableKioskMode(Context context, ComponentName component) {
        // Launcher and shade lock travel in one profile; the flag is stored only on success, so a
        // failed run leaves isKioskMode unchanged.
        if (run("KioskOn", defaultLauncher(component.getPackageName()), notificationPullDown(false)) == 0) {
            preferences().edit().putBoolean(KIOSK_MODE_KEY, true).apply();
        }
    }

    @Override
    public void disableKioskMode(Context context) {
        // Only the shade is unlocked; the default launcher set by enableKioskMode stays as it was.
        if (run("KioskOff", notificationPullDown(true)) == 0) {
            preferences().edit().putBoolean(KIOSK_MODE_KEY, false).apply();
        }
    }

    @Override
    public boolean isKioskMode(Context context) {
        // False until a successful enable has stored the flag.
        return preferences().getBoolean(KIOSK_MODE_KEY, false);
    }

    @Override
    public boolean isKioskModeAvailable() {
        return appManager.isEmdk4OrMore();
    }

    public void enableBatteryOptimization() {
        batteryOptimization(true);
    }

    public void disableBatteryOptimization() {
        batteryOptimization(false);
    }

    /**
     * One AppMgr step for each of the application's packages installed here, the bridge included.
     */
    private void batteryOptimization(boolean enable) {
        // A LinkedHashSet drops a name listed twice, for instance when one of the getters returns
        // this application's own package, and keeps the listed order for the steps.
        Set<String> packages = new LinkedHashSet<>();
        packages.add(context().getPackageName());
        packages.add(Const.getAgentName());
        packages.add(Const.getEngineName());
        packages.add(Const.getClientName());
        packages.add(AppManager.MCL_BRIDGE_SERVICE_PACKAGENAME);
        PackageManager pm = context().getPackageManager();
        List<EmdkUtils.Characteristic> steps = new ArrayList<>();
        for (String packageName : packages) {
            try {
                // Throws NameNotFoundException for a package that is not installed, which skips
                // it, so only installed packages get a step.
                pm.getPackageInfo(packageName, 0);
                steps.add(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "8.3")
                        .withParm("Action", enable ? "EnableBatteryOptimization" : "DisableBatteryOptimization")
                        .withParm("Package", packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed here
            }
        }
        // When none of the packages is installed, the profile runs with no characteristics.
        run(enable ? "BatteryOptimizationOn" : "BatteryOptimizationOff", steps.toArray(new EmdkUtils.Characteristic[0]));
    }
}
