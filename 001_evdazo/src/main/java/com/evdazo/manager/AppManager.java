/*
 * Adapts the shared AbstractAppManager contract to devices managed through EMDK, where most device
 * actions (install, uninstall, reboot, clock, Wi-Fi, permission grants, configuration files) are
 * built as EMDK profiles with EmdkUtils and run by syncCall, whose 0 result means success.
 * initialize chooses the route. In the engine process or context it binds the launcher's
 * AppDesktopService and forwards kiosk, reboot, ESN and IMEI queries to it; elsewhere it opens
 * EMDK asynchronously. onOpened reads versions, creates the kiosk manager and, once the profile
 * feature is available, runs onMxReady on a worker thread to grant permissions, install and bind
 * the bridge service, and apply battery and kiosk settings. The version flags set in setupVersion
 * gate several profile calls, so those report failure until EMDK has opened.
 */
package com.evdazo.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evdazo.IMclAudioHelper;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.bridge.zebra.admin.IZebraAdminService;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.SystemPropertiesProxy;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.mcllauncher.IAppDesktop;
import com.evdazo.intent.Const;
import com.evdazo.scanner.ZebraWT6000ConnectorDetection;
import com.evdazo.util.StringUtil;
import com.evdazo.voice.MclAudioHelperMoto;
import com.symbol.emdk.EMDKException;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements EMDKListener so that EmdkUtils.getEmdkAsync(this) delivers onOpened and onClosed
 * here. Fields are filled at different moments (initialize, onOpened, the two service
 * connections), so getters can return defaults such as "?", "NA" or "" before those callbacks have
 * run.
 */
public class AppManager extends AbstractAppManager implements EMDKManager.EMDKListener {

    /**
     * Package that bridgeIntent resolves and that the EnableApplication profile names after a
     * successful bridge install.
     */
    public static final String MCL_BRIDGE_SERVICE_PACKAGENAME = "com.evdazo.android.bridge.zebra";

    /**
     * Staging folder /data/tmp/public/<own package>, created and deleted around each install. It
     * is also the monitor shared by silentInstall, ensureZebraBridgeInstalled and
     * cleanupInstallSessions, so it must be set in initialize before any of them runs.
     */
    private File publicMclFolder;
    /**
     * Null until setupVersion reads it, "!" when that read throws; otherwise a dotted string whose
     * first two parts isAtLeastEmdk parses.
     */
    private String emdkVersion;
    /**
     * Stays "0.0" unless extractOsXVersion finds both an Android major number and a numeric build
     * component, giving e.g. "8.3".
     */
    private String osXVersion = "0.0";
    /**
     * "N.A" only before initialize; extractOsXVersion replaces it with the package version name,
     * or "NA" when the package is absent.
     */
    private String dwVersion = "N.A";
    /**
     * Set in initialize by probing for the microphone manager classes; getAudioHelper uses it to
     * choose the audio helper.
     */
    boolean bSupportGain = false;
    /**
     * Platform string from NamedVariableProvider, matched with contains, so it must be set by
     * initialize before key translation or named-variable lookups.
     */
    String mModel;
    /**
     * Last applied time format, NTP server, zone id and auto-time flag. configureDateTime compares
     * new parameters with these and sends a profile only when one differs. A null mEnabledNitz
     * means auto time has never been configured.
     */
    private String mDateTimeFormat;
    private String mNtpServer;
    private String mTimeZoneId;
    private Boolean mEnabledNitz = null;

    private static final String TAG = "MclDroidJava-Moto";
    private static final String MCL_BRIDGE_SERVICE_ACTION = "com.evdazo.zebra.admin";
    /**
     * Minimum versionCode of an installed bridge; anything lower makes ensureZebraBridgeInstalled
     * upgrade it from the bundled asset.
     */
    private static final int REQUIRED_BRIDGE_VERSION = 10;
    private static final String ZBR_WT6000_LEFTDETECTED = "ZBR_WT6000_LEFTDETECTED" ;
    private static final String ZBR_WT6000_RIGHTDETECTED = "ZBR_WT6000_RIGHTDETECTED";

    /**
     * False until onOpened has created kioskModeManager, so results that depend on it only change
     * after EMDK opens.
     */
    boolean useEHS() {
        return kioskModeManager != null && kioskModeManager.useEHS();
    }

    @Override
    public IMclAudioHelper getAudioHelper() {

        if (bSupportGain) {
            Log.d(TAG, "Device supports setting gain");
            return new MclAudioHelperMoto(context);
        } else {
            return super.getAudioHelper();
        }

    }

    /**
     * When mModel contains the checked model string, maps volume up to 2, volume down to 1 and L2
     * to 3; any other key gives -1. Other models use the base mapping.
     */
    @Override
    public int TranslateToMBButton(KeyEvent keyEvent) {
        if (mModel.contains("WT6000")) {
            int keyCode = keyEvent.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return 2;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return 1;
                case KeyEvent.KEYCODE_BUTTON_L2:
                    return 3;
                default:
                    return -1;
            }
        } else {
            return super.TranslateToMBButton(keyEvent);
        }

    }


    /**
     * Runs once per manager. super.initialize comes first, then the staging folder, model string
     * and OS/scanner versions are prepared, because later calls read them without null checks.
     */
    @Override
    public void initialize(android.content.Context context) {
        super.initialize(context);
        publicMclFolder = new File("/data/tmp/public", context.getPackageName());
        mModel = NamedVariableProvider.buildMCL_PLATFORM(context);
        extractOsXVersion(context);

        // Both microphone manager classes must load for gain support. Any exception from
        // Class.forName, such as ClassNotFoundException on devices without them, leaves
        // bSupportGain false.
        try {
            Class.forName("com.symbol.micmanager.MicrophoneAdapter");
            Class.forName("com.symbol.micmanager.MicrophoneManager");
            bSupportGain = true;
        } catch (Exception ex) {
            bSupportGain = false;
        }

        // The engine side binds the launcher service and may block for up to 2 s. Every other
        // process starts EMDK asynchronously, and control resumes in onOpened.
        if (Const.isEngineProcess() || Const.isEngineContext())
            bindAppDesktopService();
        else
            EmdkUtils.getEmdkAsync(this);
    }

    /**
     * Binds only when no launcher service is held yet. It then waits on SERVICE_CONNECTION_LOCK
     * for up to 2000 ms, until onServiceConnected calls notifyAll. bindService is called while the
     * lock is held, and wait releases it, so a connection that arrives quickly cannot notify
     * before the wait starts. After a timeout it returns anyway, and appDesktopService may still
     * be null.
     */
    private void bindAppDesktopService() {
        synchronized (SERVICE_CONNECTION_LOCK) {
            if (appDesktopService == null) {
                Intent serviceIntent = new Intent();
                serviceIntent.setComponent(new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.AppDesktopService"));
                context.bindService(serviceIntent, appDesktopServiceConnection, Context.BIND_AUTO_CREATE);
                try {
                    SERVICE_CONNECTION_LOCK.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the worker thread started in onOpened. That matters because grantPermission returns
     * false on the main looper for ALL_DANGEROUS_PERMISSIONS, and the bridge install blocks on
     * syncCall. The bridge is bound only after ensureZebraBridgeInstalled, so bindService can
     * resolve the newly installed package.
     */
    public void onMxReady() {
        grantPermission(context, context.getPackageName(), "ALL_DANGEROUS_PERMISSIONS");
        PermissionManager.getInstance().selfGrantAllPermissions(context);
        // A failed bridge install or bind, including the RuntimeException thrown when the bridge
        // version cannot be read, is only logged. Battery and kiosk setup still run.
        try {
            ensureZebraBridgeInstalled();
            doMclBridgeServiceConnection();
        } catch (Exception ex) {
            Log.e(TAG, "Exception when installing ZebraBridge", ex);
        }

        // Without a parameter service, or without the android.settings.optimizebatteryusage
        // parameter, optimization is disabled for the apps.
        boolean bOptimize = false;
        MclParameterService mclParameterService = MclEngineProxy.GetParameterService();
        if (mclParameterService != null) {
            bOptimize = mclParameterService.GetAsBool("android.settings.optimizebatteryusage", false);
        }

        if (bOptimize) {
            enableBatteryOptimizationForMclApps();
        } else {
            disableBatteryOptimizationForMclApps();
        }

        setupKioskFromDPF(context);
    }

    private IZebraAdminService mclBridgeService;

    private IAppDesktop appDesktopService;

    /**
     * Combines the Android major release with the next component of the OS extension build
     * property. Example: release "8.1.0" becomes api "8" and api2 ".8"; for a build string
     * "A.8.3.5", ".8" is found at index 1, the next "." from index 3 is at 3, version becomes
     * "3.5" and then "3", so osXVersion is "8.3".
     */
    private void extractOsXVersion(android.content.Context context) {
        String api = SystemPropertiesProxy.get(context, "ro.build.version.release");
        if (api.contains(".")) {
            api = api.split("\\.")[0];
        }

        String buildNum = SystemPropertiesProxy.get(context, "ro.symbol.osx.version");
        String api2 = "." + api;
        // A property that lacks ".<api>" cannot be decoded and falls through to "0.0".
        if (buildNum != null && buildNum.contains(api2)) {
            int pos = buildNum.indexOf(api2);
            // Searching from pos + 2 skips the dot and the first api digit. For a two-digit api
            // such as "10", it stops at the dot after "10".
            pos = buildNum.indexOf(".", pos + 2);
            String version = buildNum.substring(pos + 1);
            if (version.indexOf('.') > 0)
                version = version.substring(0, version.indexOf('.'));
            osXVersion = api + "." + version;
            // Both parts must parse as integers. A non-numeric piece, such as a letter suffix left
            // after truncation, resets osXVersion to "0.0".
            try {
                Integer.valueOf(api);
                Integer.valueOf(version);
            } catch (NumberFormatException ex) {
                Log.e("MCLDJ-MOTO", "Cannot extract OSXVersion", ex);
                osXVersion = "0.0";
            }

        } else {
            Log.e("MCLDJ-MOTO", "Cannot extract OSXVersion from this property : " + buildNum);
            osXVersion = "0.0";
        }
        try {
            dwVersion = context.getPackageManager().getPackageInfo("com.symbol.datawedge", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            dwVersion = "NA";
        }
    }

    /**
     * Without a kiosk manager (EMDK not yet opened) the request is dropped.
     */
    @Override
    public void setDefaultLauncher(String launcherPackageName) {
        if (kioskModeManager != null) {
            kioskModeManager.setDefaultLauncher(launcherPackageName);
        }
    }

    /**
     * True only when the default zone's id is one of the ids TimeZone reports as available; this
     * is a linear scan over every available id.
     */
    @Override
    public boolean isTimeZoneCorrect() {
        TimeZone timeZone = TimeZone.getDefault();
        boolean tzGood = false;
        for(String tz : TimeZone.getAvailableIDs()){
            if(timeZone.getID().equals(tz)) {
                tzGood = true;
                break;
            }
        }
        return tzGood;
    }


    /**
     * Returns 1 while EMDK is below 4 or still unknown. Otherwise it returns silentInstall's
     * syncCall code for a plain Install action.
     */
    @Override
    public int installApp(String appPath, boolean allowDowngrade) {
        if (!isEmdk4OrMore)
            return 1;
        return silentInstall(appPath, false, allowDowngrade);
    }

    /**
     * Formats the date in the default zone as yyyy-MM-dd and 24-hour HH:mm:ss with Locale.US, so
     * digits stay ASCII. It sets AutoTime to false in the same Clock characteristic so the manual
     * value is kept, and returns true only when syncCall returns 0.
     */
    @Override
    public boolean setDeviceTime(Date date) {
        if (!isEmdk4OrMore)
            return false;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdfDate.setTimeZone(TimeZone.getDefault());
        sdfTime.setTimeZone(TimeZone.getDefault());
        String strDate = sdfDate.format(date);
        String strTime = sdfTime.format(date);

        // The current time in milliseconds is appended so successive profiles get different names;
        // the same pattern is used by the other one-shot profiles here.
        EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("Clock." +
                System.currentTimeMillis(), "4.2").withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("Clock", "4.2")
                .withParm("AutoTime", "false").withParm("Date", strDate).withParm("Time", strTime));
        int res = EmdkUtils.syncCall(profile, context, 1000L);
        return res == 0;
    }

    @Override
    public boolean executeExitHook(Activity activity) {
        if (kioskModeManager != null) {
            return kioskModeManager.executeExitHook(activity);
        }
        return false;
    }

    /**
     * registerReceiver with a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
     * without registering anything. A missing or empty "serialnumber" extra is reported as "?".
     */
    @Override
    public String getBatterySerialNumber() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        Bundle bundle = batteryStatus.getExtras();
        String s = bundle.getString("serialnumber");
        return s == null || s.length() == 0 ? "?" : s;
    }

    /**
     * Bundle.getInt yields 0 when the "cycle" extra is absent, so a missing value reads as "0".
     */
    @Override
    public String getBatteryChargeCycles() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        int cycleCount = batteryStatus.getExtras().getInt("cycle");
        return "" + cycleCount;
    }

    /**
     * Dashes in the "mfd" extra become slashes, so "a-b-c" is returned as "a/b/c"; an absent extra
     * gives "N/A".
     */
    @Override
    public String getBatteryManufacturingDate() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        String res = batteryStatus.getExtras().getString("mfd");
        return res == null ? "N/A" : res.replace("-", "/");
    }

    /**
     * Only a health_percentage between 0 and 100 is used. A missing extra (-1), an out-of-range
     * value or a null sticky intent defers to the base implementation.
     */
    @Override
    public int getBatteryHealth() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);
        if (batteryStatus != null) {
            int healthPercentage = batteryStatus.getIntExtra("health_percentage", -1);
            if (healthPercentage >= 0 && healthPercentage <= 100) {
                return healthPercentage;
            }
        }
        return super.getBatteryHealth();
    }

    /**
     * Returns 1 while EMDK is below 4; otherwise it returns the raw syncCall code of an AppMgr
     * Uninstall profile, where 0 is success.
     */
    @Override
    public int uninstallApp(String packageName) {
        if (!isEmdk4OrMore)
            return 1;
        EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("Uninstaller." +
                System.currentTimeMillis(), "0.5").withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "0.5")
                .withParm("Action", "Uninstall").withParm("Package", packageName));
        int res = EmdkUtils.syncCall(profile, context);
        return res;
    }


    /**
     * Strips at most one leading and one trailing double quote from SSID and password, so
     * "\"Office\"" becomes Office. It then builds a single profile with three Wi-Fi
     * characteristics appended in order (Add, Enable, Connect) and returns syncCall's code.
     */
    @Override
    public int setupWifi(String SSID, String password, String securityProtocol, String proxySettingsIP, int proxySettingsPort, String proxySettingsExceptions, String proxySettingsUrl, String hiddenNetwork, String gatewayIP2) {
        if (password != null && password.startsWith("\"")) {
            password = password.substring(1);
        }
        if (password != null && password.endsWith("\"")) {
            password = password.substring(0, password.length() - 1);
        }
        if (SSID != null && SSID.startsWith("\"")) {
            SSID = SSID.substring(1);
        }
        if (SSID != null && SSID.endsWith("\"")) {
            SSID = SSID.substring(0, SSID.length() - 1);
        }
        // "WPA" (any case) maps to WPAMode "3" and "WEP" to "4". Any other value, null included,
        // keeps "0" and produces an open network profile.
        String wpaMode = "0";
        if ("WPA".equalsIgnoreCase(securityProtocol)) {
            wpaMode = "3";
        } else if ("WEP".equalsIgnoreCase(securityProtocol)) {
            wpaMode = "4";
        }

        EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("WifiSetup." + System.currentTimeMillis(), "3.0");
        // A proxy block is built only when an IP or a PAC URL is given. When both are present the
        // URL wins, and host, port and bypass list are not sent.
        EmdkUtils.Characteristic proxyProfile = proxySettingsIP == null && proxySettingsUrl == null ? null : EmdkUtils.Characteristic.ofTypeAndVersion("proxy-details", "");
        if (proxyProfile != null) {
            if (proxySettingsUrl == null) {
                proxyProfile.withParm("ProxyHostName", proxySettingsIP);
                proxyProfile.withParm("ProxyPort", "" + proxySettingsPort);
                if (proxySettingsExceptions != null) {
                    proxyProfile.withParm("BypassProxy", "" + proxySettingsExceptions);
                }
            } else {
                proxyProfile.withParm("PROXYPAC", proxySettingsUrl);
            }

        }

        EmdkUtils.Characteristic wifiProfile = EmdkUtils.Characteristic.ofTypeAndVersion("Wi-Fi", "2.7");
        // The Add characteristic also enables the Wi-Fi radio through its nested System
        // characteristic before the network is added.
        wifiProfile.withParm("emdk_name", "MyWifi");
        EmdkUtils.Characteristic system = EmdkUtils.Characteristic.ofType("System").withParm("WifiAction", "enable");
        wifiProfile.withCharacteristic(system);
        wifiProfile.withParm("UseRegulatory", "0");
        wifiProfile.withParm("NetworkAction", "Add");

        EmdkUtils.Characteristic networkProfile;
        // Open networks get SecurityMode 0 and no key. Secured ones get SecurityMode 1, the chosen
        // WPAMode and the passphrase sent in clear with ProtectKey 0.
        if ("0".equals(wpaMode)) {
            networkProfile = EmdkUtils.Characteristic.ofType("network-profile").withParm("SSID", SSID).withParm("SecurityMode", "0").withParm("UseDHCP", "1").withParm("UseProxy", proxyProfile != null ? "1" : "0").withCharacteristic(proxyProfile);

        } else {
            EmdkUtils.Characteristic keyDetails = EmdkUtils.Characteristic.ofType("key-details").withParm("KeyType", "Passphrase").withParm("ProtectKey", "0").withParm("PassphraseWPAClear", password);
            networkProfile = EmdkUtils.Characteristic.ofType("network-profile").withParm("SSID", SSID).withParm("SecurityMode", "1").withParm("WPAMode", wpaMode).withCharacteristic(keyDetails).withParm("UseDHCP", "1").withParm("UseProxy", proxyProfile != null ? "1" : "0").withCharacteristic(proxyProfile);
        }
        wifiProfile.withCharacteristic(networkProfile);
        profile.withCaracteristic(wifiProfile).withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("Wi-Fi", "2.7").withParm("NetworkAction", "Enable").withCharacteristic(EmdkUtils.Characteristic.ofType("network-profile").withParm("SSID", SSID)));

        profile.withCaracteristic(EmdkUtils.Characteristic.ofType("Wi-Fi").withParm("NetworkAction", "Connect").withCharacteristic(EmdkUtils.Characteristic.ofType("network-profile").withParm("SSID", SSID)));
        int res = EmdkUtils.syncCall(profile, context);
        return res;
    }

    /**
     * Same path as installApp, except silentInstall is asked for the Upgrade action.
     */
    @Override
    public int upgradeApp(String appPath, boolean allowDowngrade) {
        if (!isEmdk4OrMore)
            return 1;
        return silentInstall(appPath, true, allowDowngrade);
    }

    /**
     * The kiosk operations delegate to kioskModeManager once EMDK has opened and use the base
     * behaviour before that.
     */
    @Override
    public void disableKioskMode(Context context) {
        if (kioskModeManager != null) {
            kioskModeManager.disableKioskMode(context);
        } else {
            super.disableKioskMode(context);
        }
    }

    @Override
    public void enableKioskMode(Context context, ComponentName component) {
        if (kioskModeManager != null) {
            kioskModeManager.enableKioskMode(context, component);
        } else {
            super.enableKioskMode(context, component);
        }
    }

    /**
     * In the engine process the launcher service answers. Any failure, including a null service
     * when the bind timed out, reads as not in kiosk mode.
     */
    @Override
    public boolean isKioskMode(Context context) {
        if (Const.isEngineProcess()) {
            try {
                return appDesktopService.isKioskMode();
            } catch (Exception e) {
                return false;
            }
        } else {
            if (kioskModeManager != null) {
                return kioskModeManager.isKioskMode(context);
            } else {
                return super.isKioskMode(context);
            }
        }
    }

    @Override
    public boolean isKioskModeAvailable() {
        if (kioskModeManager != null) {
            return kioskModeManager.isKioskModeAvailable();
        } else {
            return super.isKioskModeAvailable();
        }
    }


    /**
     * Reports that the engine cannot set the time itself.
     */
    @Override
    public boolean engineCanSetTime() {
        return false;
    }

    /**
     * In the engine process the request goes to the launcher service and any error is swallowed.
     * Elsewhere a PowerMgr ResetAction "4" profile is sent when EMDK is 4 or newer, and its result
     * is not checked.
     */
    @Override
    public void reboot() {
        if (Const.isEngineProcess()) {
            try {
                appDesktopService.reboot();
            } catch (Exception e) { }
        } else {
            if (!isEmdk4OrMore)
                return;
            EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("Rebooter." + System.currentTimeMillis(), "3.0")
                    .withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("PowerMgr", "4.2")
                            .withParm("ResetAction", "4"));
            EmdkUtils.syncCall(profile, context);
        }
    }

    /**
     * Null until onOpened; a null value makes the kiosk, launcher and exit-hook methods fall back
     * or return false.
     */
    private KioskModeManager kioskModeManager;

    /**
     * Only logs; the EMDK-derived state is left as it was.
     */
    public void onClosed() {
        Log.w(TAG, "EMDK service was re-started");
    }

    /**
     * setupVersion runs first so the version flags and versionString exist before the kiosk
     * manager and onMxReady use them. The feature callback starts onMxReady on a new thread only
     * when the PROFILE feature succeeded. On every path, including an EMDKException, it releases
     * the manager and posts EmdkCallTemplate.UnLock to the main looper.
     */
    public void onOpened(EMDKManager emdkManager) {
        Log.i(TAG, "EMDK service connected");
        setupVersion(emdkManager);
        kioskModeManager = new MxManager(this);
        try {
            emdkManager.getInstanceAsync(EMDKManager.FEATURE_TYPE.PROFILE, (emdkManagerFeatureData, base) -> {
                if (emdkManagerFeatureData.getResult() == EMDKResults.STATUS_CODE.SUCCESS && emdkManagerFeatureData.getFeatureType() == EMDKManager.FEATURE_TYPE.PROFILE) {
                    emdkManager.release(EMDKManager.FEATURE_TYPE.PROFILE);
                    Thread t = new Thread(() -> onMxReady());
                    t.start();
                }
                emdkManager.release();
                new Handler(Looper.getMainLooper()).post(EmdkCallTemplate::UnLock);
            });
        }catch (EMDKException ex){
            Log.e(TAG, ex.getMessage(), ex);
            emdkManager.release();
            new Handler(Looper.getMainLooper()).post(EmdkCallTemplate::UnLock);
        }

    }

    /**
     * Does nothing in the engine process or when the kiosk manager is not an MxManager; instanceof
     * is also false while it is null.
     */
    public void disableBatteryOptimizationForMclApps() {
        if (Const.isEngineProcess())
            return;
        if (kioskModeManager instanceof MxManager)
            ((MxManager) kioskModeManager).disableBatteryOptimization();
    }

    public void enableBatteryOptimizationForMclApps() {
        if (Const.isEngineProcess())
            return;
        if (kioskModeManager instanceof MxManager)
            ((MxManager) kioskModeManager).enableBatteryOptimization();

    }

    /**
     * Label depends on useEHS, so it changes once the kiosk manager exists and reports EHS.
     */
    @Override
    public String getConstructorSoftwareLabel() {
        if (useEHS())
            return "emdk/barcode/mx/ehs";
        else
            return "emdk/barcode/mx/osx/dw";
    }


    /**
     * False until setupVersion parses a major version of 4 or more.
     */
    public boolean isEmdk4OrMore() {
        return isEmdk4OrMore;
    }

    /**
     * isEmdk4OrMore gates install, uninstall, upgrade, time and reboot profiles, and isEmdk6OrMore
     * gates configureDateTime. mxVersion stays "?" until read and becomes "!" on a failed read.
     */
    private boolean isEmdk4OrMore = false;
    private boolean isEmdk6OrMore = false;
    /**
     * "NA" until setupVersion has run, which getUserBlockedMessage uses to tell "not read yet"
     * from "too old".
     */
    private String versionString = "NA";
    private String mxVersion = "?";

    @Override
    public String getConstructorSoftwareVersion() {
        return versionString;
    }

    /**
     * Reads EMDK, MX and barcode versions through the VERSION feature, using "!" for any read that
     * throws. Example: "6.10.12" has major 6, so both flags become true; "4.2" sets only
     * isEmdk4OrMore. An unparsable major clears isEmdk4OrMore but leaves isEmdk6OrMore as it was.
     * The VERSION feature is released even when no VersionManager came back.
     */
    public void setupVersion(EMDKManager emdkManager) {
        VersionManager versionManager = (VersionManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.VERSION);
        if (versionManager != null) {
            emdkVersion = null;
            try {
                emdkVersion = versionManager.getVersion(VersionManager.VERSION_TYPE.EMDK);
            } catch (Exception ex) {
                Log.e(TAG, "Error while reading emdk version", ex);
                emdkVersion = "!";
            }
            try {
                mxVersion = versionManager.getVersion(VersionManager.VERSION_TYPE.MX);
            } catch (Exception e) {
                mxVersion = "!";
            }
            if (emdkVersion == null) {
                isEmdk4OrMore = false;
            } else if ("!".equals(emdkVersion))
                isEmdk4OrMore = false;
            else {
                try {
                    String major = emdkVersion.split("\\.")[0];
                    isEmdk4OrMore = Integer.valueOf(major) >= 4;
                    isEmdk6OrMore = Integer.valueOf(major) >= 6;

                } catch (Exception nfe) {
                    Log.e(TAG, "Error while reading EMDK version.", nfe);
                    isEmdk4OrMore = false;
                }
            }
            String barcode = null;
            String mx = null;
            try {
                barcode = versionManager == null ? "?" : versionManager.getVersion(VersionManager.VERSION_TYPE.BARCODE);
            } catch (Exception nfe) {
                Log.e(TAG, "Error while reading barcode version", nfe);
                barcode = "!";
            }
            try {
                mx = versionManager == null ? "?" : versionManager.getVersion(VersionManager.VERSION_TYPE.MX);
            } catch (Exception nfe) {
                Log.e(TAG, "Error while reading MX version", nfe);
                mx = "!";
            }
            // versionString is "emdk/barcode/mx", plus "/ehs" when EHS is in use. Null parts
            // become "NA", and an EHS version of "0.0" is also shown as "NA".
            if (useEHS()) {
                versionString = (emdkVersion == null ? "NA" : emdkVersion) +
                        "/" + (barcode == null ? "NA" : barcode) +
                        "/" + (mx == null ? "NA" : mx) +
                        "/" + ("0.0".equals(kioskModeManager.getEhsVersion()) ? "NA" : kioskModeManager.getEhsVersion());
            } else {
                versionString = (emdkVersion == null ? "NA" : emdkVersion) +
                        "/" + (barcode == null ? "NA" : barcode) +
                        "/" + (mx == null ? "NA" : mx);
            }
            Log.i(TAG, "EMDK:" + (emdkVersion == null ? "NA" : emdkVersion) +
                    "  barcode:" + (barcode == null ? "NA" : barcode) +
                    "  MX:" + (mx == null ? "NA" : mx) +
                    "  OsX:" + osXVersion + "  DataWedge:" + dwVersion);
        }
        emdkManager.release(EMDKManager.FEATURE_TYPE.VERSION);
    }

    /**
     * False before MX was read ("?"). A failed read ("!") makes versionCompare throw
     * NumberFormatException, which also yields false.
     */
    public boolean isMxFrameworkAtLeastVersion(String desiredVersion) {
        if ("?".equals(mxVersion))
            return false;
        try {
            return versionCompare(mxVersion, desiredVersion) >= 0;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Compares dot-separated parts numerically after skipping the textually equal prefix. Example:
     * "9.5" vs "10.4" gives -1 because 9 < 10. "10.4.1" vs "10.4" gives 1 because the longer one
     * wins once all shared parts match. "10.04" vs "10.4" gives 0. Any non-numeric differing part
     * throws NumberFormatException.
     */
    public static int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i < vals1.length && i < vals2.length) {
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * Example: with emdkVersion "6.8.21", (6, 3) is true because 8 >= 3, and (7, 0) is false. A
     * null or "!" version is always false.
     */
    public boolean isAtLeastEmdk(int major, int minor) {

        if (emdkVersion == null)
            return false;
        if ("!".equals(emdkVersion))
            return false;
        String[] parts = emdkVersion.split("\\.");
        String pmajor = parts[0];
        String pminor = parts[1];
        int iMajor = Integer.valueOf(pmajor);
        int iMinor = Integer.valueOf(pminor);
        return iMajor > major || (iMajor == major && iMinor >= minor);

    }

    /**
     * Returns null when versions are not read yet or EMDK is 4 or newer. Once versions are read
     * and EMDK is older or unreadable, it returns the upgrade request.
     */
    @Override
    public String getUserBlockedMessage() {
        if ("NA".equals(versionString) || isEmdk4OrMore)
            return null;
        else
            return "Please upgrade EMDK";
    }

    /**
     * Requires EMDK 6 or newer and the parameter service. It reads the DateTime.* parameters,
     * compares them with the cached values, and sends a Clock 6.0 profile only when something
     * changed. Auto time and auto zone are sent only when DateTime.AutoTime is defined.
     */
    @Override
    public void configureDateTime() {
        if (!isEmdk6OrMore) {
            Log.w(TAG, "Full Time Zone configuration is only available from EMDK 6.0 and onwards");
            return;
        }
        MclParameterService service = MclEngineProxy.GetParameterService();
        if (service == null) {
            Log.e(TAG, "Cannot retrieve the parameter service.");
            return;
        }
        boolean bChanged = false;
        Boolean enableNitz = null;
        String useEnableNitz = service.Get("DateTime.AutoTime", null);
        if (useEnableNitz != null) {
            enableNitz = service.GetAsBool("DateTime.AutoTime", true);
            bChanged = mEnabledNitz != enableNitz;
            mEnabledNitz = enableNitz;
        }
        String sTimeZoneId = service.Get("DateTime.TimeZone", "");
        bChanged = bChanged || !sTimeZoneId.equals(mTimeZoneId);
        mTimeZoneId = sTimeZoneId;
        String sNtpServer = service.Get("DateTime.NtpServerName", "");
        bChanged = bChanged || !sNtpServer.equals(mNtpServer);
        mNtpServer = sNtpServer;
        // Interval mapping: a missing value (-1) or anything up to 1800 gives "00:30:00", 3000
        // gives "00:60:00", 7200 gives "06:00:00", and 30000 gives "24:00:00".
        long interval = service.GetAsLong("DateTime.NtpPollingInterval", -1L);
        String sInterval = "24:00:00";
        if (interval <= 1800) {
            sInterval = "00:30:00";
        } else if (interval <= 3600) {
            sInterval = "00:60:00";
        } else if (interval <= 21600) {
            sInterval = "06:00:00";
        }
        String timeFormat = service.Get("DateTime.TimeFormat");
        // "12" becomes MilitaryTime "2" and "24" becomes "1". An unchanged or unknown format sends
        // "0", even when the profile is sent because of another setting.
        String sTimeFormat = "0";
        if (timeFormat != null && !timeFormat.equals(mDateTimeFormat)) {
            bChanged = true;
            mDateTimeFormat = timeFormat;
            switch (timeFormat) {
                case "12":
                    sTimeFormat = "2";
                    break;
                case "24":
                    sTimeFormat = "1";
                default:
                    break;
            }
        }
        if (bChanged) {
            EmdkUtils.Characteristic characteristic =
                    EmdkUtils.Characteristic.ofTypeAndVersion("Clock", "6.0")
                            .withParm("emdk_name", "AutoTime")
                            .withParm("TimeZone", sTimeZoneId)
                            .withParm("MilitaryTime", sTimeFormat);
            if (enableNitz != null) {
                characteristic.withParm("AutoTimeZone",String.valueOf(enableNitz))
                        .withParm("AutoTime",String.valueOf(enableNitz));
            }
            EmdkUtils.Characteristic details = EmdkUtils.Characteristic.ofTypeAndVersion("AutoTimeDetails", "6.0");
            // The NTP server is only set when it differs from the system default, where the
            // system still has one (config_ntpServer is gone from Android 12 on)
            int ntpServerId = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android");
            if (sNtpServer == null || sNtpServer.equals("") || (ntpServerId != 0 && sNtpServer.equals(context.getResources().getString(ntpServerId)))){
                //do nothing
            } else {
                details.withParm("NTPServer", sNtpServer);
            }
            details.withParm("SyncInterval", sInterval);
            characteristic.withCharacteristic(details);
            EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("DateTime", "6.0").withCaracteristic(characteristic);
            // The blocking syncCall runs on its own thread so the caller returns at once, and its
            // result is not inspected.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    EmdkUtils.syncCall(profile, context);
                }
            });
            t.start();
        }
    }


    /**
     * Each service is unbound through the same context it was bound with: the launcher service
     * through context, the bridge through the application context. An unbind happens only while a
     * service object is held.
     */
    @Override
    public void release() {
        super.release();
        if (appDesktopService != null)
            context.unbindService(appDesktopServiceConnection);
        if (mclBridgeService != null)
            MclAndroidApplication.getAppContext().unbindService(mclBridgeServiceConnection);
    }

    /**
     * Adds the "rfid" addon only when the regulatory property contains the checked model code;
     * other devices get the base map unchanged.
     */
    @Override
    public Map<String, String> getDefaultAddons(Context context) {
        String regulatory = SystemPropertiesProxy.get(context, "ro.config.device.regulatory");
        if (regulatory != null && regulatory.contains("MC333R")) {
            Map<String, String> addons = super.getDefaultAddons(context);
            addons.put("rfid", "com.evdazo.android.addon.zebrarfidscanner");
            return addons;
        } else
            return super.getDefaultAddons(context);
    }

    /**
     * Resolves the two connector-detection variables only on the checked model; any other name or
     * model returns "?".
     */
    @Override
    public String getNamedVariableValue(String name) {
        if (mModel.contains("WT6000")) {
            switch (name) {
                case ZBR_WT6000_LEFTDETECTED:
                    return ZebraWT6000ConnectorDetection.getLeftConnected();
                case ZBR_WT6000_RIGHTDETECTED:
                    return  ZebraWT6000ConnectorDetection.getRightConnected();
                default:
                    break;
            }
        }
        return "?";
    }

    /**
     * Reads the file as UTF-8 XML, parses it into a profile and applies it with syncCall. The
     * third OperationResult argument is true only when no error was recorded, and the first is
     * always false.
     */
    @Override
    public OperationResult applyConfigurationProfile(File xmlFile) {
        String xml;
        try {
            xml = FileUtils.stringFromFile(xmlFile, "UTF-8");
        } catch (IOException e) {
            return new OperationResult(false, "Error while reading config file." + e.getMessage(), false);
        }
        EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.fromXml(xml);
        String lastError = null;
        if (profile == null) {
            lastError = "Cannot parse profile";
        } else {
            int res = EmdkUtils.syncCall(profile, context);
            if (res != 0) {
                lastError = "Applying profile returned an error:" + res;
            }
        }
        return new OperationResult(false, lastError, lastError == null);
    }

    /**
     * "?" before setupVersion, "!" if reading failed, otherwise the version string MX reported.
     */
    public String getMxVersion() {
        return mxVersion;
    }

    public String getOsXVersion() {
        return osXVersion;
    }

    public String getDwVersion() {
        return dwVersion;
    }

    /**
     * Zero-length array used only as a monitor for the launcher-service bind wait.
     */
    private final Object[] SERVICE_CONNECTION_LOCK = new Object[0];

    /**
     * Publishes the launcher binder and wakes bindAppDesktopService. On disconnect the field is
     * cleared, so engine-side calls fall back to "" or false.
     */
    private ServiceConnection appDesktopServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            appDesktopService = IAppDesktop.Stub.asInterface(iBinder);
            synchronized (SERVICE_CONNECTION_LOCK) {
                SERVICE_CONNECTION_LOCK.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            appDesktopService = null;
        }
    };

    /**
     * Cached identifiers. An empty string means not read yet, so the non-engine getters retry the
     * bridge until a non-empty value arrives.
     */
    private String esn = "";
    private String imei = "";

    /**
     * The engine process asks the launcher service and returns "" when it is unbound or throws.
     * Other processes return the cached value, reading it from the bridge only while it is empty
     * and the bridge is bound.
     */
    @Override
    public String getESN() {
        if (Const.isEngineProcess()) {
            try {
                return appDesktopService != null ? appDesktopService.getESN() : "";
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return "";
            }
        } else {
            if (StringUtil.isEmpty(this.esn)) {
                if (this.mclBridgeService != null) {
                    try {
                        this.esn = this.mclBridgeService.readESN();
                    } catch (Exception ex) {
                        Log.e(TAG, "Fail to read esn");
                        this.esn = "";
                    }
                }
            }

            return this.esn;
        }
    }

    /**
     * Same pattern as getESN. In the engine process a null launcher service ends in the catch and
     * yields "". In the else branch only RemoteException from the bridge is caught.
     */
    @Override
    public String getIMEI() {
        if (Const.isEngineProcess()) {
            try {
                return appDesktopService.getIMEI();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return "";
            }
        } else {
            if (StringUtil.isEmpty(this.imei)) {
                if (this.mclBridgeService != null) {
                    try {
                        this.imei = this.mclBridgeService.readIMEI();
                    } catch (RemoteException ex) {
                        Log.e(TAG, "Fail to read imei");
                        this.imei = "";
                    }
                }
            }
            return this.imei;
        }
    }

    /**
     * Action plus explicit package, so both queryIntentServices and bindService resolve only the
     * bridge package.
     */
    private static Intent bridgeIntent() {
        Intent serviceIntent = new Intent(MCL_BRIDGE_SERVICE_ACTION);
        serviceIntent.setPackage(MCL_BRIDGE_SERVICE_PACKAGENAME);
        return serviceIntent;
    }

    /**
     * Returns at once when the bridge service resolves with versionCode >= 10. A resolvable but
     * older bridge is upgraded, and a missing one is installed from the bundled asset with
     * downgrade allowed; on success an EnableApplication profile is sent. A failed version lookup
     * becomes a RuntimeException, which onMxReady catches.
     */
    public void ensureZebraBridgeInstalled() {
        Context context = MclAndroidApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> info = pm.queryIntentServices(bridgeIntent(), 0);
        boolean reinstall = false;
        if (info != null && info.size() != 0) {
            reinstall = true;
            ResolveInfo serviceInfo = info.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                int versionCode = packageInfo.versionCode;
                if (versionCode >= REQUIRED_BRIDGE_VERSION)
                    return;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Fail to get current version of bridge", e);
                throw new RuntimeException(e);
            }
        }
        // Holds the staging-folder monitor across copy, install and cleanup. silentInstall locks
        // the same monitor again, which is allowed because Java monitors are reentrant.
        synchronized (this.publicMclFolder) {
            if (this.publicMclFolder.mkdir()) {
                // The folder and APK are made world-readable so the installer can read the copy;
                // writes stay owner-only.
                this.publicMclFolder.setReadable(true, false);
                this.publicMclFolder.setWritable(true, true);
                this.publicMclFolder.setExecutable(true, false);
            }
            File apkFile = new File(this.publicMclFolder, "mclzebrabridge.apk");
            try {
                FileUtils.copyAsset("plugin/mclzebrabridge.apk", apkFile);
                apkFile.setReadable(true, false);
                apkFile.setWritable(true, true);
                int res = silentInstall(apkFile.getAbsolutePath(), reinstall, true);
                if (res == 0) {
                    EmdkUtils.syncCall(EmdkUtils.EmdkProfile.withNameAndTargetVersion("Enabler." + System.currentTimeMillis(), "3.0")
                                    .withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "4.2")
                                            .withParm("Action", "EnableApplication")
                                            .withParm("Package", MCL_BRIDGE_SERVICE_PACKAGENAME)),
                            MclAndroidApplication.getAppContext());
                }
            } finally {
                // Runs whether the install succeeded or threw. File.delete on the folder only
                // succeeds once it is empty, so the APK is removed first.
                apkFile.delete();
                this.publicMclFolder.delete();
            }
        }
    }

    /**
     * Monitor for the bridge bind wait in doMclBridgeServiceConnection.
     */
    Object[] LOCK = new Object[0];

    /**
     * On Android Q and later, ESN and IMEI are read as soon as the bridge connects, with "" stored
     * on failure, before the waiting thread is woken. Disconnect clears the service but keeps the
     * cached values.
     */
    ServiceConnection mclBridgeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "MclBridgeService connected");
            AppManager.this.mclBridgeService = IZebraAdminService.Stub.asInterface(iBinder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    AppManager.this.esn = mclBridgeService.readESN();
                    Log.i(TAG,"ESN="+esn);
                } catch (RemoteException e) {
                    Log.e(TAG, "Fail to read esn", e);
                    AppManager.this.esn = "";
                }
                try {
                    AppManager.this.imei = mclBridgeService.readIMEI();
                    Log.i(TAG,"IMEI="+imei);
                } catch (RemoteException e) {
                    Log.e(TAG, "Fail to read imei", e);
                    AppManager.this.imei = "";
                }
            }
            synchronized (LOCK) {
                LOCK.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "MclBridgeService disconnected");
            AppManager.this.mclBridgeService = null;
        }
    };


    /**
     * Same handshake as bindAppDesktopService: bind while holding LOCK, then wait up to 2000 ms
     * for onServiceConnected's notify. On timeout it returns with mclBridgeService possibly still
     * null.
     */
    private void doMclBridgeServiceConnection() {
        Intent serviceIntent = bridgeIntent();
        synchronized (LOCK) {
            MclAndroidApplication.getAppContext().bindService(serviceIntent, mclBridgeServiceConnection, Context.BIND_AUTO_CREATE);
            try {
                LOCK.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when the staging copy fails, otherwise the syncCall code of the Install or Upgrade
     * profile. Example: "/data/user/0/<pkg>/files/a.apk" contains "/<pkg>/" and is not under
     * "/data/tmp/public/", so it is copied to "/data/tmp/public/<pkg>/a.apk" and that path is
     * installed. The staging copy and folder are deleted on success, failure or thrown error, and
     * the error is rethrown.
     */
    private int silentInstall(String filePath, boolean reinstall, boolean allowDowngrade) {
        String targetVersion = "3.0";
        File secondFile = null;
        int installResult = -1;

        synchronized (publicMclFolder) {
            try {
                // Files inside the app's private folder are copied to the public folder so that MX can read them
                if (filePath.contains("/" + context.getPackageName() + "/") && !filePath.startsWith(publicMclFolder.getParent() + "/")) {
                    try {
                        File sourceLocation = new File(filePath);
                        if (publicMclFolder.mkdir()) {
                            publicMclFolder.setReadable(true, false);
                            publicMclFolder.setWritable(true, true);
                            publicMclFolder.setExecutable(true, false);
                        }
                        File targetLocation = new File(publicMclFolder, sourceLocation.getName());
                        secondFile = targetLocation;
                        if (targetLocation.createNewFile()) {
                            targetLocation.setReadable(true, false);
                            targetLocation.setWritable(true, true);
                        }

                        // Below Android Q the shared FileUtils helper copies the file; from Q on,
                        // the two streams are copied with android.os.FileUtils.copy and closed by
                        // try-with-resources.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            FileUtils.copyFileToFile(sourceLocation, targetLocation, true);
                        } else {
                            try (InputStream in = new FileInputStream(sourceLocation)) {
                                try (OutputStream out = new FileOutputStream(targetLocation)) {
                                    android.os.FileUtils.copy(in, out);
                                }
                            }
                        }
                        filePath = secondFile.getAbsolutePath();
                    } catch (IOException | SecurityException error) {
                        Log.e("Failed to copy " + new File(filePath).getName() + " to ", secondFile.getAbsolutePath());
                        if (secondFile != null) {
                            secondFile.delete();
                        }
                        publicMclFolder.delete();
                        return 1;
                    }
                }
                EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion((reinstall ? "Upgrader." : "Installer.") + System.currentTimeMillis(), targetVersion);
                profile.withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "4.2")
                        .withParm("Action", reinstall ? "Upgrade" : "Install")
                        .withParm("APK", filePath));
                // Below Android 13, when a staging copy was made, two FileMgr characteristics
                // naming the copied file and then the folder are appended to the same profile.
                // From 13 on only a warning is logged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    if (secondFile != null) {
                        profile = profile.withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("FileMgr", "4.3").withParm("FileAction", "4").withCharacteristic(EmdkUtils.Characteristic.ofType("file-details").withParm("TargetPathAndFolderName", secondFile.getAbsolutePath())))
                                .withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("FileMgr", "4.3").withParm("FileAction", "4").withCharacteristic(EmdkUtils.Characteristic.ofType("file-details").withParm("TargetPathAndFolderName", publicMclFolder.getAbsolutePath())));
                    }
                } else {
                    Log.w(TAG, "Zebra Delegation Scopes not yet implemented");
                }
                PackageManager pm = context.getPackageManager();
                // When the archive is this app's own package, publicSourceDir is pointed at the
                // archive so its label resource can be read. A LaunchApplication step with that
                // label is then appended after the install. A missing label only skips that step.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                if (packageInfo != null && packageInfo.packageName.equals(context.getPackageName())) {
                    try {
                        packageInfo.applicationInfo.publicSourceDir = filePath;
                        CharSequence appName = pm.getResourcesForApplication(packageInfo.applicationInfo).getText(packageInfo.applicationInfo.labelRes);
                        profile.withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AppMgr", "4.2").withParm("Action", "LaunchApplication").withParm("ApplicationName", appName.toString()));
                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                        Log.e(TAG, "Application Label not found");
                    }
                }
                int res = EmdkUtils.syncCall(profile, this.context);
                installResult = res;
                if (res != 0) {
                    Log.e(TAG, "Fail to " + (reinstall ? "upgrade" : "install") + " apk (" + installResult + ")");
                }
                if (secondFile != null) {
                    secondFile.delete();
                }
                publicMclFolder.delete();

            } catch (Throwable th) {
                if (secondFile != null) {
                    secondFile.delete();
                }
                publicMclFolder.delete();
                throw th;
            }
        }
        return installResult;
    }

    /**
     * MANAGE_EXTERNAL_STORAGE and ALL_DANGEROUS_PERMISSIONS are granted through an AccessMgr
     * profile. This needs Android R or later and a non-main thread, because syncCall blocks;
     * otherwise it returns false. Other permission names go to the base class, after the
     * first-install handling below.
     */
    @Override
    public boolean grantPermission(Context context, String packageName, String permissionName) {
        boolean storageManage = permissionName.equals("android.permission.MANAGE_EXTERNAL_STORAGE");
        boolean allPermissions = permissionName.equals("ALL_DANGEROUS_PERMISSIONS");

        if (storageManage || allPermissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                return false;

            if (Looper.getMainLooper().isCurrentThread())
                return false;
            PackageManager pm = context.getPackageManager();
            String scope;
            String[] pkgs = null;
            // Scope choice: the storage permission on MX 10.4 or newer uses scope "10.4" and
            // covers every package sharing this app's UID. ALL_DANGEROUS_PERMISSIONS uses "13.1"
            // on MX 13.1 or newer and "10.0" otherwise. The storage permission on older MX uses
            // "10.0" for the given package only.
            if (storageManage && isMxFrameworkAtLeastVersion("10.4")) {
                scope = "10.4";
                pkgs = pm.getPackagesForUid(context.getApplicationInfo().uid);
            } else if (allPermissions) {
                scope = "13.1";
                if (!isMxFrameworkAtLeastVersion("13.1")) {
                    scope = "10.0";
                }
            } else {
                scope = "10.0";
            }
            EmdkUtils.EmdkProfile profile = EmdkUtils.EmdkProfile.withNameAndTargetVersion("grantPermissions." + System.currentTimeMillis(), "10.0");
            if (pkgs == null) {
                pkgs = new String[]{packageName};
            }
            // Each package contributes one characteristic carrying its first signing certificate,
            // Base64-encoded on a single line. If any package is not found, false is returned and
            // nothing is sent.
            for (String pkg : pkgs) {
                byte[] signature;
                try {
                    signature = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners()[0].toByteArray();
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                String base64 = new String(Base64.encode(signature, Base64.NO_WRAP));
                profile.withCaracteristic(EmdkUtils.Characteristic.ofTypeAndVersion("AccessMgr", scope)
                        .withParm("PermissionAccessAction", "1")
                        .withParm("PermissionAccessPermissionName", permissionName)
                        .withParm("PermissionAccessPackageName", pkg)
                        .withParm("PermissionAccessSignature", base64));
            }
            int res = EmdkUtils.syncCall(profile, MclAndroidApplication.getAppContext());
            return res == 0;
        }
        // substring(19) removes the 19-character "android.permission." prefix, so
        // "android.permission.CAMERA" is matched as "CAMERA". This branch applies only to this
        // app's own package.
        if (Arrays.asList("CAMERA", "ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION", "READ_EXTERNAL_STORAGE", "READ_PHONE_STATE", "WRITE_EXTERNAL_STORAGE", "RECORD_AUDIO", "CALL_PHONE", "POST_NOTIFICATIONS", "BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "READ_MEDIA_AUDIO", "READ_MEDIA_VIDEO", "READ_MEDIA_IMAGES").contains(permissionName.substring(19)) && packageName.equals(context.getPackageName())) {
            // Test-only builds only log the equivalent pm grant command before deferring to the
            // base grant.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_TEST_ONLY) == ApplicationInfo.FLAG_TEST_ONLY) {
                Log.e(TAG, "pm grant " + packageName + " " + permissionName);
            } else {
                if (!Looper.getMainLooper().isCurrentThread()) {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pkgInfo;
                    try {
                        pkgInfo = pm.getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                    // Equal install and update times mean the app has not been updated since first
                    // install. The user is warned on the main thread, and the app then reinstalls
                    // its own APK through upgradeApp; silentInstall adds a relaunch step for its
                    // own package.
                    if (pkgInfo.firstInstallTime == pkgInfo.lastUpdateTime) { // no update;
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        CharSequence charSequence = pm.getApplicationLabel(applicationInfo);
                        String appLabel = charSequence.toString();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(context.getApplicationContext(), appLabel + " will now re-start to complete the installation", Toast.LENGTH_LONG).show();
                        });
                        upgradeApp(applicationInfo.publicSourceDir, false);
                    }
                }
            }
            return super.grantPermission(context, packageName, permissionName);
        }
        return super.grantPermission(context, packageName, permissionName);
    }


    /**
     * Deletes the whole staging folder under the same monitor as installs, so it cannot remove
     * files while a copy or install is in progress.
     */
    @Override
    public void cleanupInstallSessions(Context context) {
        super.cleanupInstallSessions(context);
        synchronized (publicMclFolder) {
            if (publicMclFolder.exists())
                FileUtils.deleteFolderOrFile(publicMclFolder);
        }
    }

    /**
     * Reports false; recent-app clearing is not handled here.
     */
    @Override
    public boolean clearRecentApps(Context context) {
        return false;
    }

    /**
     * Reports false; the home-button request is not handled here.
     */
    @Override
    public boolean enableHomeButton(boolean b) {
        return false;
    }
}
