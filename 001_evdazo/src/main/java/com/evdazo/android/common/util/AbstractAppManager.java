package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.IMclAudioHelper;
import com.evdazo.MclEngineProxy;
import com.evdazo.intent.Const;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The device manager: what the application asks of the device. The methods with a body give the
 * behaviour of a plain Android device, without a maker's device-management SDK; a device's own
 * manager overrides them.
 */
public abstract class AbstractAppManager {
    private static final String TAG = "AbstractAppManager";

    private static AbstractAppManager manager;

    protected Context context;

    /**
     * The manager the application initialised last.
     */
    public static AbstractAppManager getManager() {
        return manager;
    }

    public void initialize(Context context) {
        this.context = context;
        manager = this;
    }

    public void release() {
    }

    /**
     * Sets kiosk mode as the application's parameter "Kiosk.Enabled" asks: on, locked to the
     * launcher's desktop, or off when it is on.
     */
    public void setupKioskFromDPF(Context context) {
        if (MclEngineProxy.GetParameterService().GetAsBool("Kiosk.Enabled", false)) {
            enableKioskMode(context, new ComponentName(Const.getLauncherPackageName(), Const.DESKTOP_ACTIVITY));
        } else if (isKioskMode(context)) {
            disableKioskMode(context);
        }
    }

    /** No audio helper without the maker's SDK. */
    public IMclAudioHelper getAudioHelper() {
        return null;
    }

    /** No hardware button of the engine is mapped without the maker's SDK. */
    public int TranslateToMBButton(KeyEvent keyEvent) {
        return -1;
    }

    /** -1: the platform reports no battery health percentage. */
    public int getBatteryHealth() {
        return -1;
    }

    public void enableKioskMode(Context context, ComponentName component) {
        Log.w(TAG, "Kiosk mode is not available on this device");
    }

    public void disableKioskMode(Context context) {
        Log.w(TAG, "Kiosk mode is not available on this device");
    }

    /** True while the device is pinned to one task. */
    public boolean isKioskMode(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    public boolean isKioskModeAvailable() {
        return false;
    }

    /**
     * A new map, from add-on name to package, that the caller may add to.
     */
    public Map<String, String> getDefaultAddons(Context context) {
        return new HashMap<>();
    }

    /**
     * Nothing can grant a permission here: tells whether the package already holds it.
     */
    public boolean grantPermission(Context context, String packageName, String permissionName) {
        return context.getPackageManager().checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Abandons the install sessions this application left open.
     */
    public void cleanupInstallSessions(Context context) {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        for (PackageInstaller.SessionInfo session : installer.getMySessions()) {
            installer.abandonSession(session.getSessionId());
        }
    }

    public abstract void setDefaultLauncher(String launcherPackageName);

    public abstract boolean isTimeZoneCorrect();

    public abstract int installApp(String appPath, boolean allowDowngrade);

    public abstract int upgradeApp(String appPath, boolean allowDowngrade);

    public abstract int uninstallApp(String packageName);

    public abstract boolean setDeviceTime(Date date);

    public abstract boolean engineCanSetTime();

    public abstract boolean executeExitHook(Activity activity);

    public abstract String getBatterySerialNumber();

    public abstract String getBatteryChargeCycles();

    public abstract String getBatteryManufacturingDate();

    public abstract int setupWifi(String SSID, String password, String securityProtocol, String proxySettingsIP, int proxySettingsPort, String proxySettingsExceptions, String proxySettingsUrl, String hiddenNetwork, String gatewayIP2);

    public abstract void reboot();

    public abstract String getConstructorSoftwareLabel();

    public abstract String getConstructorSoftwareVersion();

    public abstract String getUserBlockedMessage();

    public abstract void configureDateTime();

    public abstract String getNamedVariableValue(String name);

    public abstract OperationResult applyConfigurationProfile(File xmlFile);

    public abstract String getESN();

    public abstract String getIMEI();

    public abstract boolean clearRecentApps(Context context);

    public abstract boolean enableHomeButton(boolean enable);

    /**
     * The outcome of an operation on the device.
     */
    public static class OperationResult {
        private final boolean rebootRequired;
        private final String message;
        private final boolean success;

        public OperationResult(boolean rebootRequired, String message, boolean success) {
            this.rebootRequired = rebootRequired;
            this.message = message;
            this.success = success;
        }

        public boolean isRebootRequired() {
            return rebootRequired;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
