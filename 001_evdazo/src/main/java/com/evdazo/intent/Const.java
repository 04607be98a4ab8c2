/*
 * Holds shared string constants and static helpers that describe the running app: the sibling
 * package names that go with it, the process it runs in, and version details. Most helpers read
 * the package name from MclAndroidApplication.getAppContext() and derive a sibling by swapping one
 * marker segment, .engine, .agent, .client or .staging. The user agent is built once and cached in
 * a static field, and the admin script directory is a static value held for its setter and getter.
 * Package lookups turn NameNotFoundException into null, false or a shorter string instead of
 * throwing.
 */
package com.evdazo.intent;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;

import java.io.File;
import java.util.List;

public class Const {
    /**
     * Component class names, intent actions and metadata keys as plain strings; this class only
     * declares them and never reads them.
     */
    public static final String KEEP_SCREEN_ON = "com.evdazo.mclapp.keepscreenon";
    public static final String DESKTOP_ACTIVITY = "com.evdazo.android.mcllauncher.DesktopActivity";
    public static final String PAIRING_ACTIVITY = "com.evdazo.android.mcllauncher.PairingActivity";
    public static final String UNPAIRING_ACTIVITY = "com.evdazo.android.mcllauncher.UnpairingActivity";
    public static final String STAGING = "com.evdazo.android.mcllauncher.configure.StagingActivity";
    public static final String CAMERA_X_STAGING = "com.evdazo.android.mcllauncher.configure.CameraXStagingActivity";
    public static final String MCL_APP_NAME_ATTRIBUTE = "com.evdazo.mclapp.name";
    public static final String IS_SYSTEM_APP_ATTRIBUTE = "com.evdazo.mclapp.issystemapp";
    public static final String MCL_APP_LAUNCH_TYPE = "com.evdazo.mclapp.launchtype";
    public static final String DEVICE_INFO = "com.evdazo.android.mcllauncher.DeviceInfo";
    public static final String AUTOLOGOUT_ON_EXIT = "com.evdazo.mclapp.autoLogoutOnExit";
    public static final String FORCE_EXIT_ON_IDLE_TIMEOUT = "com.evdazo.mclapp.forceexitonidletimeout";

    public static final String MCLAPP_START = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_START";
    public static final String MCLAPP_TERMINATE = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE";

    public static final String MCL_ENGINE_SERVICE_CLASSNAME = "com.evdazo.android.engine.AppLauncherService";
    public static final String MCL_ADMIN_SERVICE_CLASSNAME = "com.evdazo.android.agent.BackgroundEngineService";
    public static final String JDM_MAINACTIVITY_CLASSNAME = "com.evdazo.android.displaymanager.JdmMainActivity";

    public static final String APPLAUNCHER_SERVICE_ACTION = "com.evdazo.android.APPLAUNCHER";
    public static final String BG_ENGINE_SERVICE_ACTION = "com.evdazo.android.BACKGROUNDENGINE";

    public static final String DEFAULT_HOME_ACTIVITY = "com.evdazo.android.mcllauncher.LoadingAlias";

    public static final String ADMIN_DISABLED = "com.evdazo.android.mcllauncher.AdminDisabled";

    public static final String ADMIN_ENABLED = "com.evdazo.android.mcllauncher.AdminEnabled";

    public static final String MCL_APP_SPLASH = "com.evdazo.mclapp.splash";
    public static final String MCL_APP_SPLASH_LANDSCAPE = "com.evdazo.mclapp.splash_landscape";
    public static final String MCL_APP_SPLASH_PORTRAIT = "com.evdazo.mclapp.splash_portrait";


    /**
     * Reads the boolean camera.usecamerax parameter from the MclEngineProxy parameter service,
     * supplying true as the second argument.
     */
    public static boolean useCameraX() {
        return MclEngineProxy.GetParameterService().GetAsBool("camera.usecamerax", true);
    }

    /**
     * Returns the app's own package name when .engine appears after the first character. Otherwise
     * it swaps every .agent for .engine, so com.x.agent gives com.x.engine, while a name with
     * neither marker comes back unchanged.
     */
    public static String getEnginePackageName() {
        String enginePackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return enginePackageName;
        }
        return enginePackageName.replace(".agent", ".engine");
    }

    /**
     * Mirror of the engine lookup: com.x.engine gives com.x.agent, and any name without .engine, a
     * client package included, is returned as it is.
     */
    public static String getLauncherPackageName() {
        String launcherPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return launcherPackageName.replace(".engine", ".agent");
        }
        return launcherPackageName;
    }

    /**
     * Markers are tested in the order engine, client, agent, and only the first hit is replaced
     * with .staging, so com.x.client becomes com.x.staging; with no marker the app's own name is
     * returned.
     */
    public static String getMicroAgentPackageName() {
        String microAgentPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return microAgentPackageName.replace(".engine", ".staging");
        }
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".client") > 0) {
            return microAgentPackageName.replace(".client", ".staging");
        }
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".agent") > 0) {
            return microAgentPackageName.replace(".agent", ".staging");
        }
        return microAgentPackageName;
    }

    public static String getClientPackageName() {
        return MclAndroidApplication.getAppContext().getPackageName();
    }

    /**
     * Unlike getLauncherPackageName this tests for .agent first, so a.agent.engine is kept whole
     * here but becomes a.agent.agent there.
     */
    public static String getAgentPackageName() {
        String agentPackageName = MclAndroidApplication.getAppContext().getPackageName();
        if (agentPackageName.indexOf(".agent") > 0) {
            return agentPackageName;
        }
        return agentPackageName.replace(".engine", ".agent");
    }

    /**
     * Uses contains rather than indexOf > 0, so a marker at the very start also counts, and
     * returns an empty string when none of .engine, .agent or .client appears. getClientName and
     * getAgentName follow the same pattern, each checking its own marker first.
     */
    public static String getEngineName() {
        String engineName = MclAndroidApplication.getAppContext().getPackageName();
        if (engineName.contains(".engine")) {
            return engineName;
        } else if (engineName.contains(".agent")) {
            return engineName.replace(".agent", ".engine");
        } else if (engineName.contains(".client")) {
            return engineName.replace(".client", ".engine");
        }
        return "";
    }

    public static String getClientName() {
        String clientName = MclAndroidApplication.getAppContext().getPackageName();
        if (clientName.contains(".client")) {
            return clientName;
        } else if (clientName.contains(".agent")) {
            return clientName.replace(".agent", ".client");
        } else if (clientName.contains(".engine")) {
            return clientName.replace(".engine", ".client");
        }
        return "";
    }

    public static String getAgentName() {
        String agentName = MclAndroidApplication.getAppContext().getPackageName();
        if (agentName.contains(".agent")) {
            return agentName;
        } else if (agentName.contains(".client")) {
            return agentName.replace(".client", ".agent");
        } else if (agentName.contains(".engine")) {
            return agentName.replace(".engine", ".agent");
        }
        return "";
    }

    /**
     * The three context checks are independent, so a name holding more than one marker makes
     * several of them true at once.
     */
    public static boolean isAgentContext() {
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".agent") > 0;
    }

    public static boolean isClientContext() {
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".client") > 0;
    }

    public static boolean isEngineContext() {
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0;
    }

    /**
     * Null until setAdminScriptDirectory stores a value; the getter returns the last stored
     * directory, or null before any call.
     */
    private static File adminScriptDirectory = null;

    /*
     * Get the directory location of the admin scripts folder
     */
    public static File getAdminScriptDirectory() {
        return adminScriptDirectory;
    }

    public static void setAdminScriptDirectory(File directory) {
        adminScriptDirectory = directory;
    }

    /**
     * Exact, case-sensitive comparison of Build.MODEL with RK25.
     */
    private static boolean isRK25() {
        if (android.os.Build.MODEL.equals("RK25")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when versionName starts with 9999; a missing package is printed via printStackTrace and
     * yields false.
     */
    private static boolean isTrunk() {
        try {
            String versionName = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName;
            if (versionName.startsWith("9999")) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String userAgent;

    /**
     * Built on the first call and kept in the static field, so later calls return the same string
     * without looking up package info again.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = initUserAgent();
        }

        return userAgent;
    }

    /**
     * Picks the product token from the package name, checking .engine and .client before .agent,
     * then appends the versionName and the Android release. For example, a.b.client at version 2.1
     * on Android 12 gives MclClient/2.1 (Android 12). If the package lookup fails, the slash and
     * version are dropped, as in MclAgent (Android 12), and each branch assigns the cache itself.
     */
    private static String initUserAgent() {
        String osInfo = " (Android " + android.os.Build.VERSION.RELEASE + ")";
        String thisAppName = MclAndroidApplication.getAppContext().getPackageName();
        if (thisAppName.contains(".engine") || thisAppName.contains(".client")) {
            try {
                return userAgent = "MclClient/" + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + osInfo;
            } catch (PackageManager.NameNotFoundException e) {
                return userAgent = "MclClient" + osInfo;
            }
        } else if (thisAppName.contains(".agent")) {
            try {
                return userAgent = "MclAgent/" + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + osInfo;
            } catch (PackageManager.NameNotFoundException e) {
                return userAgent = "MclAgent" + osInfo;
            }
        }
        try {
            return userAgent = thisAppName + "/" + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + osInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return userAgent = thisAppName + osInfo;
        }
    }

    /**
     * Looser than isTrunk: true when 999 appears anywhere in versionName, so 1.999.0 counts as
     * well as 9999.0; a missing package gives false.
     */
    public static boolean is9999Version () {
        try {
            String thisAppVersion = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(), 0).versionName;
            int idx = thisAppVersion.indexOf("999");
            if (idx > -1) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Application.getProcessName exists from API 28, hence the SDK_INT > 27 check. On older
     * releases the running processes are scanned for the one whose pid matches this process, and
     * null is returned when the service, the list or a match is missing.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT > 27)
            return Application.getProcessName();
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningApps) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isEngineProcess()
    {
        return isEngineProcess(getProcessName());
    }

    /**
     * Android names a private process as the package name, a colon and the suffix declared in the
     * manifest, so matching the suffix finds the engine process; a null name gives false rather
     * than an exception.
     */
    public static boolean isEngineProcess(String processName)
    {
        return processName != null && processName.endsWith(":engineProcess");
    }

    public static boolean isJobEngineProcess(String processName) {
        return processName != null && processName.endsWith(":jobEngineProcess");
    }

    /**
     * Returns null both when the package is not installed and when its versionName is null.
     */
    public static String getPackageVersionName(String packageName) {
        String versionName = null;
        try {
            versionName = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return versionName;
    }

    public static String getArchitecture(String packageName) {
        String arch = null;
        try {
            PackageManager pm = MclAndroidApplication.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = info.applicationInfo;
            arch = appInfo.nativeLibraryDir;
            // Keeps the text after the last /lib/, so /data/app/pkg/lib/arm64 gives arm64 and then
            // ARM64, while other names such as x86 pass through in their own case. If /lib/ is
            // absent, lastIndexOf gives -1 and the cut starts at index 4.
            arch = arch.substring(arch.lastIndexOf("/lib/") + 5);
            switch (arch) {
                case "arm64":
                    arch = "ARM64";
                    break;
                case "arm":
                    arch = "ARM";
                    break;
            }

        } catch (PackageManager.NameNotFoundException e) {
            arch = null;
        }
        return arch;
    }

}
