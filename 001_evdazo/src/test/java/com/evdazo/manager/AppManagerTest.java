/*
 * Exercises AppManager on the device DeviceApplication builds, mostly by checking the MX profile
 * XML each call hands to ProfileManager. Each test waits for the application's start to finish,
 * then records how many profiles exist, so onlyNewProfile sees just what the test caused. Tests
 * that make several calls reset that count between them. Some tests change the process name,
 * system properties, build model or default time zone before creating a further AppManager.
 */
package com.evdazo.manager;

import static com.evdazo.android.DeviceApplication.awaitStart;
import static com.evdazo.android.DeviceApplication.offMain;
import static com.evdazo.android.DeviceApplication.profilesSince;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.evdazo.android.DeviceApplication;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.mcllauncher.AppDesktopService;
import com.evdazo.android.mcllauncher.IAppDesktop;
import com.evdazo.util.DateUtil;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private DeviceApplication app;
    private AppManager manager;
    private int before;

    /**
     * Waiting for the start first keeps its profiles out of the count each test compares against.
     */
    @Before
    public void startApplication() {
        app = (DeviceApplication) RuntimeEnvironment.getApplication();
        assertTrue("start did not finish", awaitStart());
        // The manager created by the start is reused; the cast assumes the start made an
        // AppManager.
        manager = (AppManager) AbstractAppManager.getManager();
        before = ProfileManager.getProcessedProfiles().size();
    }

    /**
     * Fails unless exactly one profile arrived since before; the list text is the failure message,
     * so an unexpected extra profile is visible.
     */
    private String onlyNewProfile() {
        List<String> profiles = profilesSince(before);
        assertEquals(profiles.toString(), 1, profiles.size());
        return profiles.get(0);
    }

    /** The manager reads the versions again through a new EMDK session. */
    private void readVersionsAgain() {
        // onOpened may run later on the main looper, so callers wait with runUntil before reading
        // the versions.
        EMDKManager.getEMDKManager(app, new EMDKManager.EMDKListener() {
            @Override
            public void onOpened(EMDKManager emdkManager) {
                manager.setupVersion(emdkManager);
            }

            @Override
            public void onClosed() {
            }
        });
    }

    private void writeParameters(String text) throws Exception {
        File file = new File(app.getFilesDir(), "parameters.properties");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        // Moving the modification time a second ahead makes a rewrite within the same second still
        // look newer than the previous file.
        file.setLastModified(file.lastModified() + 1000);
    }

    @Test
    public void startOpensEmdkReadsVersionsAndPreparesTheDevice() {
        assertTrue(manager.isEmdk4OrMore());
        assertEquals("9.1.6/2.8.3/13.2.1", manager.getConstructorSoftwareVersion());
        assertEquals("15.3", manager.getOsXVersion());
        assertEquals(DeviceApplication.SERIAL, manager.getESN());
        assertEquals(DeviceApplication.IMEI, manager.getIMEI());
        // The start's profiles together grant all dangerous permissions, install the bridge APK
        // from the staging folder, enable the bridge and switch battery optimisation, and the
        // staged APK is gone afterwards.
        String start = String.join("\n", ProfileManager.getProcessedProfiles());
        assertTrue(start.contains("<parm name=\"PermissionAccessPermissionName\" value=\"ALL_DANGEROUS_PERMISSIONS\"/>"));
        assertTrue(start.contains("<parm name=\"Action\" value=\"Install\"/><parm name=\"APK\" value=\"/data/tmp/public/com.evdazo.android.agent/mclzebrabridge.apk\"/>"));
        assertTrue(start.contains("<parm name=\"Action\" value=\"EnableApplication\"/><parm name=\"Package\" value=\"com.evdazo.android.bridge.zebra\"/>"));
        assertTrue(start.contains("<parm name=\"Action\" value=\"DisableBatteryOptimization\"/><parm name=\"Package\" value=\"com.evdazo.android.agent\"/>"));
        assertFalse(new File("/data/tmp/public/com.evdazo.android.agent/mclzebrabridge.apk").exists());
    }

    @Test
    public void installsUpgradesAndUninstallsThroughMx() throws Exception {
        // in the application's own folder, as on the device: staged where MX can read it
        File apk = new File(app.getFilesDir(), app.getPackageName() + "/app.apk");
        assertTrue(apk.getParentFile().mkdirs() && apk.createNewFile());
        // A result of 0 is success; the APK is staged under /data/tmp/public/<package>/ and that
        // path goes into the profile, and the staging folder is removed afterwards.
        assertEquals(0, manager.installApp(apk.getAbsolutePath(), false));
        assertTrue(onlyNewProfile().contains("<parm name=\"Action\" value=\"Install\"/><parm name=\"APK\" value=\"/data/tmp/public/com.evdazo.android.agent/app.apk\"/>"));
        assertFalse(new File("/data/tmp/public/com.evdazo.android.agent").exists());

        before = ProfileManager.getProcessedProfiles().size();
        // Passing true turns the same call into an Upgrade action instead of Install.
        assertEquals(0, manager.upgradeApp(apk.getAbsolutePath(), true));
        assertTrue(onlyNewProfile().contains("<parm name=\"Action\" value=\"Upgrade\"/>"));

        before = ProfileManager.getProcessedProfiles().size();
        assertEquals(0, manager.uninstallApp("com.example.old"));
        assertTrue(onlyNewProfile().contains("<characteristic type=\"AppMgr\"><parm name=\"Action\" value=\"Uninstall\"/><parm name=\"Package\" value=\"com.example.old\"/>"));

        // a file that cannot be staged is not handed to MX, an APK that MX cannot find fails there
        before = ProfileManager.getProcessedProfiles().size();
        // A source file that does not exist returns 1 before any profile is built.
        assertEquals(1, manager.installApp(new File(apk.getParentFile(), "missing.apk").getAbsolutePath(), false));
        assertEquals(0, profilesSince(before).size());
        assertEquals(EmdkCallTemplate.FAILURE, manager.installApp("/sdcard/none.apk", false));
    }

    @Test
    public void setsTheDeviceClockInItsTimeZone() {
        // The default zone is set before formatting, so the expected date and time are in the same
        // zone the manager uses.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        Date date = new Date(1781000000000L);
        assertTrue(DateUtil.SetDeviceDateTime(app, date));
        // The quoted literal embeds the XML between the Date and Time values, so a single format
        // call yields the date value, the Time parm and the time value in one piece.
        SimpleDateFormat paris = new SimpleDateFormat("yyyy-MM-dd'\"/><parm name=\"Time\" value=\"'HH:mm:ss");
        assertTrue(onlyNewProfile().contains("<characteristic type=\"Clock\"><parm name=\"AutoTime\" value=\"false\"/><parm name=\"Date\" value=\"" + paris.format(date) + "\"/>"));
    }

    @Test
    public void configuresDateTimeFromParametersOnlyWhenTheyChange() throws Exception {
        // Worked example: interval 3000 becomes SyncInterval 00:60:00, TimeFormat 24 becomes
        // MilitaryTime 1, and AutoTime true also adds AutoTimeZone true.
        writeParameters("DateTime.AutoTime=true\nDateTime.TimeZone=Europe/Paris\nDateTime.NtpServerName=ntp.example.org\nDateTime.NtpPollingInterval=3000\nDateTime.TimeFormat=24\n");
        manager.configureDateTime();
        // configureDateTime sends its profile asynchronously, so the test waits for it.
        DeviceApplication.runUntil(() -> profilesSince(before).size() == 1);
        // The regex keeps only what follows the DateTime ProfileName parm, up to the last closing
        // tag, so the comparison ignores the profile wrapper.
        assertEquals("<characteristic type=\"Clock\"><parm name=\"emdk_name\" value=\"AutoTime\"/><parm name=\"TimeZone\" value=\"Europe/Paris\"/>"
                        + "<parm name=\"MilitaryTime\" value=\"1\"/><parm name=\"AutoTimeZone\" value=\"true\"/><parm name=\"AutoTime\" value=\"true\"/>"
                        + "<characteristic type=\"AutoTimeDetails\"><parm name=\"NTPServer\" value=\"ntp.example.org\"/><parm name=\"SyncInterval\" value=\"00:60:00\"/></characteristic></characteristic>",
                onlyNewProfile().replaceAll(".*<parm name=\"ProfileName\" value=\"DateTime\"/>(.*)</characteristic>$", "$1"));

        // unchanged settings send nothing, an interval change alone neither
        writeParameters("DateTime.AutoTime=true\nDateTime.TimeZone=Europe/Paris\nDateTime.NtpServerName=ntp.example.org\nDateTime.NtpPollingInterval=90000\nDateTime.TimeFormat=24\n");
        manager.configureDateTime();
        // The pause gives an asynchronous send time to appear before the count is checked for no
        // new profile; interval 90000 differs from 3000 yet sends nothing.
        Thread.sleep(200);
        assertEquals(1, profilesSince(before).size());

        String[][] steps = {{"1800", "00:30:00"}, {"21600", "06:00:00"}, {"21601", "24:00:00"}};
        for (int i = 0; i < steps.length; i++) {
            // Each round uses a new zone, so every write is a change. Without TimeFormat,
            // MilitaryTime is 0, and without AutoTime, no AutoTimeZone is written. Intervals map
            // as 1800 to 00:30:00, 21600 to 06:00:00 and 21601 to 24:00:00.
            writeParameters("DateTime.TimeZone=Zone" + i + "\nDateTime.NtpPollingInterval=" + steps[i][0] + "\n");
            manager.configureDateTime();
            // The first profile came from the first write, so round i expects i + 2 profiles and
            // reads index i + 1.
            int expected = i + 2;
            DeviceApplication.runUntil(() -> profilesSince(before).size() == expected);
            String profile = profilesSince(before).get(i + 1);
            assertTrue(profile, profile.contains("<parm name=\"SyncInterval\" value=\"" + steps[i][1] + "\"/>"));
            assertTrue(profile, profile.contains("<parm name=\"MilitaryTime\" value=\"0\"/>"));
            assertFalse(profile, profile.contains("AutoTimeZone"));
        }

        // AutoTime alone: sent when it changes, either way, and only then
        String[] autoTimes = {"false", "false", "true"};
        // false changes the state and sends, the repeated false sends nothing, and true sends
        // again: two more profiles, six in total, at indices 4 and 5.
        for (String autoTime : autoTimes) {
            writeParameters("DateTime.AutoTime=" + autoTime + "\nDateTime.TimeZone=Zone2\nDateTime.NtpPollingInterval=21601\n");
            manager.configureDateTime();
        }
        DeviceApplication.runUntil(() -> profilesSince(before).size() == 6);
        Thread.sleep(200);
        assertEquals(6, profilesSince(before).size());
        assertTrue(profilesSince(before).get(4).contains("<parm name=\"AutoTime\" value=\"false\"/>"));
        assertTrue(profilesSince(before).get(5).contains("<parm name=\"AutoTime\" value=\"true\"/>"));
    }

    @Test
    public void setsUpWifiStrippingQuotesPerSecurityMode() {
        // Surrounding quotes are stripped from SSID and passphrase. Lowercase wpa gives
        // SecurityMode 1 with WPAMode 3, and the passphrase goes in clear with ProtectKey 0, DHCP
        // on and no proxy.
        assertEquals(0, manager.setupWifi("\"Net1\"", "\"secret\"", "wpa", null, 0, null, null, null, null));
        String wpa = onlyNewProfile();
        assertTrue(wpa, wpa.contains("<characteristic type=\"network-profile\"><parm name=\"SSID\" value=\"Net1\"/><parm name=\"SecurityMode\" value=\"1\"/><parm name=\"WPAMode\" value=\"3\"/>"
                + "<characteristic type=\"key-details\"><parm name=\"KeyType\" value=\"Passphrase\"/><parm name=\"ProtectKey\" value=\"0\"/><parm name=\"PassphraseWPAClear\" value=\"secret\"/></characteristic>"
                + "<parm name=\"UseDHCP\" value=\"1\"/><parm name=\"UseProxy\" value=\"0\"/></characteristic>"));
        // The same profile also connects to the network it defines.
        assertTrue(wpa.contains("<parm name=\"NetworkAction\" value=\"Connect\"/><characteristic type=\"network-profile\"><parm name=\"SSID\" value=\"Net1\"/>"));

        before = ProfileManager.getProcessedProfiles().size();
        // A null security mode gives an open network, SecurityMode 0, and host, port and bypass
        // list go into proxy-details.
        assertEquals(0, manager.setupWifi("Open", null, null, "10.0.0.1", 8080, "*.local", null, null, null));
        assertTrue(onlyNewProfile().contains("<parm name=\"SSID\" value=\"Open\"/><parm name=\"SecurityMode\" value=\"0\"/><parm name=\"UseDHCP\" value=\"1\"/><parm name=\"UseProxy\" value=\"1\"/>"
                + "<characteristic type=\"proxy-details\"><parm name=\"ProxyHostName\" value=\"10.0.0.1\"/><parm name=\"ProxyPort\" value=\"8080\"/><parm name=\"BypassProxy\" value=\"*.local\"/></characteristic>"));

        before = ProfileManager.getProcessedProfiles().size();
        // A lone quote is stripped to an empty SSID, uppercase WEP gives WPAMode 4, and a PAC URL
        // is written as PROXYPAC instead of host and port.
        manager.setupWifi("\"", "k", "WEP", null, 0, null, "http://pac.example/p.pac", null, null);
        String wep = onlyNewProfile();
        assertTrue(wep, wep.contains("<parm name=\"SSID\" value=\"\"/><parm name=\"SecurityMode\" value=\"1\"/><parm name=\"WPAMode\" value=\"4\"/>"));
        assertTrue(wep.contains("<characteristic type=\"proxy-details\"><parm name=\"PROXYPAC\" value=\"http://pac.example/p.pac\"/></characteristic>"));

        // markup in the SSID or passphrase is written as attribute text
        before = ProfileManager.getProcessedProfiles().size();
        assertEquals(0, manager.setupWifi("R&D Lab", "Tom&Jerry<3", "wpa", null, 0, null, null, null, null));
        // The ampersand reaches the profile as &amp;, so the SSID text stays inside its attribute.
        assertTrue(onlyNewProfile().contains("value=\"R&amp;D Lab\"/>"));
    }

    @Test
    public void rebootsThroughPowerMgr() {
        // One reboot call yields a single PowerMgr profile with ResetAction 4.
        manager.reboot();
        assertTrue(onlyNewProfile().contains("<characteristic type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"4\"/></characteristic>"));
    }

    @Test
    public void grantsPermissionsInTheirScope() throws Exception {
        // Called directly on the main thread, granting all dangerous permissions returns false;
        // the MX grants below run offMain, as the application does for such work.
        assertFalse(manager.grantPermission(app, app.getPackageName(), "ALL_DANGEROUS_PERMISSIONS"));
        assertTrue(offMain(() -> manager.grantPermission(app, app.getPackageName(), "android.permission.MANAGE_EXTERNAL_STORAGE")));
        // The profile names the grant action, the permission, the package and a signature value.
        assertTrue(onlyNewProfile().contains("<characteristic type=\"AccessMgr\"><parm name=\"PermissionAccessAction\" value=\"1\"/>"
                + "<parm name=\"PermissionAccessPermissionName\" value=\"android.permission.MANAGE_EXTERNAL_STORAGE\"/>"
                + "<parm name=\"PermissionAccessPackageName\" value=\"com.evdazo.android.agent\"/><parm name=\"PermissionAccessSignature\" value=\"MAECAw==\"/>"));
        // A package that is not installed cannot be granted anything, even off the main thread.
        assertFalse(offMain(() -> manager.grantPermission(app, "com.example.absent", "ALL_DANGEROUS_PERMISSIONS")));

        // other permissions: only what the package already holds
        assertFalse(manager.grantPermission(app, app.getPackageName(), "android.permission.RECORD_AUDIO"));
        assertTrue(manager.grantPermission(app, app.getPackageName(), "android.permission.CAMERA"));
    }

    @Test
    public void appliesAnXmlConfigurationProfile() throws Exception {
        File xml = new File(app.getFilesDir(), "config.xml");
        try (FileWriter writer = new FileWriter(xml)) {
            writer.write("<wap-provisioningdoc><characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"Cfg\"/>"
                    + "<characteristic type=\"DisplayMgr\"><parm name=\"TimeoutInterval\" value=\"600\"/></characteristic></characteristic></wap-provisioningdoc>");
        }
        // A full wap-provisioningdoc is applied as given: success with a null message, and its
        // DisplayMgr part reaches MX.
        AbstractAppManager.OperationResult ok = manager.applyConfigurationProfile(xml);
        assertTrue(ok.isSuccess());
        assertNull(ok.getMessage());
        assertTrue(onlyNewProfile().contains("<characteristic type=\"DisplayMgr\"><parm name=\"TimeoutInterval\" value=\"600\"/></characteristic>"));

        try (FileWriter writer = new FileWriter(xml)) {
            // A bare characteristic without the document wrapper is still sent; the failure comes
            // from MX's answer, reported with its error code.
            writer.write("<characteristic type=\"Profile\"><characteristic type=\"AppMgr\"><parm name=\"Action\" value=\"Install\"/><parm name=\"APK\" value=\"/x.apk\"/></characteristic></characteristic>");
        }
        assertEquals("Applying profile returned an error:1", manager.applyConfigurationProfile(xml).getMessage());
        try (FileWriter writer = new FileWriter(xml)) {
            // This content is rejected before any profile is sent.
            writer.write("<characteristic type=\"Clock\"/>");
        }
        assertEquals("Cannot parse profile", manager.applyConfigurationProfile(xml).getMessage());
        // A missing file gives failure with a message beginning with the read error text.
        AbstractAppManager.OperationResult missing = manager.applyConfigurationProfile(new File(app.getFilesDir(), "none.xml"));
        assertFalse(missing.isSuccess());
        assertTrue(missing.getMessage().startsWith("Error while reading config file."));
    }

    @Test
    public void readsBatteryInformationWithFallbacks() {
        // The values come from the sticky battery broadcast sent in DeviceApplication; the mfd
        // extra comes back with slashes instead of hyphens.
        assertEquals("T5923", manager.getBatterySerialNumber());
        assertEquals("42", manager.getBatteryChargeCycles());
        assertEquals("2024/03/14", manager.getBatteryManufacturingDate());
        assertEquals(93, manager.getBatteryHealth());

        // This sticky broadcast replaces the earlier one: an empty serial gives "?", a missing
        // cycle count "0", a missing mfd "N/A", and a health above 100 gives -1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("serialnumber", "").putExtra("health_percentage", 101));
        assertEquals("?", manager.getBatterySerialNumber());
        assertEquals("0", manager.getBatteryChargeCycles());
        assertEquals("N/A", manager.getBatteryManufacturingDate());
        assertEquals(-1, manager.getBatteryHealth());
    }

    /**
     * Narrows the thrown type to RemoteException, so inLauncherProcess can be called from the AIDL
     * stub methods, which declare only that exception.
     */
    private interface LauncherCall<T> {
        T call() throws RemoteException;
    }

    /** The host has one process: a launcher call runs as if in the launcher's process. */
    private static <T> T inLauncherProcess(String launcherProcess, LauncherCall<T> call) throws RemoteException {
        // Restoring the engine's name in finally keeps it even when the call throws.
        String engineProcess = Application.getProcessName();
        ShadowApplication.setProcessName(launcherProcess);
        try {
            return call.call();
        } finally {
            ShadowApplication.setProcessName(engineProcess);
        }
    }

    @Test
    public void engineProcessReadsEsnImeiAndKioskThroughTheLauncher() throws Exception {
        // Captured before the engine name is set, so it is the host's default process name, used
        // here as the launcher's.
        String launcherProcess = Application.getProcessName();
        IAppDesktop desktop = IAppDesktop.Stub.asInterface(Robolectric.buildService(AppDesktopService.class).create().get().onBind(new Intent()));
        // Each call switches to the launcher's process name while the real AppDesktopService
        // binder serves it, so both sides of the link run in one host process.
        IAppDesktop.Stub launcher = new IAppDesktop.Stub() {
            @Override
            public boolean isKioskMode() throws RemoteException {
                return inLauncherProcess(launcherProcess, desktop::isKioskMode);
            }

            @Override
            public void reboot() throws RemoteException {
                inLauncherProcess(launcherProcess, () -> {
                    desktop.reboot();
                    return null;
                });
            }

            @Override
            public String getESN() throws RemoteException {
                return inLauncherProcess(launcherProcess, desktop::getESN);
            }

            @Override
            public String getIMEI() throws RemoteException {
                return inLauncherProcess(launcherProcess, desktop::getIMEI);
            }
        };
        // Any bind to the AppDesktopService component now receives this stub.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), AppDesktopService.class.getName()), launcher);
        // Under the engine process name, a new AppManager reads ESN, IMEI and kiosk state through
        // the launcher.
        ShadowApplication.setProcessName(app.getPackageName() + ":engineProcess");
        AppManager engine = new AppManager();
        // initialize runs on a worker while the main looper is driven, as the application does for
        // calls that may not run on the main thread.
        offMain(() -> {
            engine.initialize(app);
            return null;
        });
        assertEquals(DeviceApplication.SERIAL, engine.getESN());
        assertEquals(DeviceApplication.IMEI, engine.getIMEI());
        assertFalse(engine.isKioskMode(app));
        // Kiosk mode is switched on by the launcher-side manager; the engine sees it only through
        // the launcher's isKioskMode.
        inLauncherProcess(launcherProcess, () -> {
            manager.enableKioskMode(app, new ComponentName(app, "Desk"));
            return null;
        });
        assertTrue(engine.isKioskMode(app));
        before = ProfileManager.getProcessedProfiles().size();
        // The engine's reboot still ends in exactly one PowerMgr profile.
        engine.reboot();
        assertTrue(onlyNewProfile().contains("<characteristic type=\"PowerMgr\"><parm name=\"ResetAction\" value=\"4\"/>"));
    }

    @Test
    public void kioskModeDefaultLauncherExitHookAndBatteryOptimisation() {
        assertTrue(manager.isKioskModeAvailable());
        assertFalse(manager.isKioskMode(app));
        // Enabling kiosk mode makes the given component's package the default launcher and sets
        // NotificationPullDown to 2 in the same profile.
        manager.enableKioskMode(app, new ComponentName("com.example.kiosk", "com.example.kiosk.Main"));
        assertTrue(manager.isKioskMode(app));
        String on = onlyNewProfile();
        assertTrue(on, on.contains("<parm name=\"Action\" value=\"SetDefaultLauncher\"/><parm name=\"DefaultLauncherPackage\" value=\"com.example.kiosk\"/>"));
        assertTrue(on, on.contains("<characteristic type=\"UiMgr\"><parm name=\"NotificationPullDown\" value=\"2\"/></characteristic>"));
        manager.disableKioskMode(app);
        assertFalse(manager.isKioskMode(app));

        before = ProfileManager.getProcessedProfiles().size();
        manager.setDefaultLauncher("com.example.home");
        assertTrue(onlyNewProfile().contains("<parm name=\"DefaultLauncherPackage\" value=\"com.example.home\"/>"));
        // A null exit hook returns false.
        assertFalse(manager.executeExitHook(null));

        before = ProfileManager.getProcessedProfiles().size();
        manager.enableBatteryOptimizationForMclApps();
        assertTrue(onlyNewProfile().contains("<parm name=\"Action\" value=\"EnableBatteryOptimization\"/><parm name=\"Package\" value=\"com.evdazo.android.agent\"/>"));
    }

    @Test
    public void kioskFollowsTheKioskParameterAtStart() throws Exception {
        // setupKioskFromDPF reads Kiosk.Enabled from the parameters file written just before.
        writeParameters("Kiosk.Enabled=true\n");
        manager.setupKioskFromDPF(app);
        assertTrue(manager.isKioskMode(app));
        // the application restarts with kiosk mode on and Kiosk.Enabled now false: its start turns it off
        writeParameters("Kiosk.Enabled=false\n");
        // A new manager stands for the restart; its initialize reads Kiosk.Enabled=false while
        // kiosk mode is still on.
        AppManager restarted = new AppManager();
        offMain(() -> {
            restarted.initialize(app);
            return null;
        });
        // Both the KioskOff profile and kiosk mode being off must hold at once.
        assertTrue(DeviceApplication.runUntil(() -> profilesSince(before).stream().anyMatch(p -> p.contains("KioskOff"))
                && !restarted.isKioskMode(app)));
    }

    @Test
    public void homeScreenAppChangesLabelAndVersion() {
        // With the home screen package installed, the label's tail changes from osx/dw to ehs at
        // once, but the version only gains /4.1.2 after the versions are read again.
        PackageInfo ehs = new PackageInfo();
        ehs.packageName = MxManager.EHS_PACKAGE_NAME;
        ehs.versionName = "4.1.2";
        shadowOf(app.getPackageManager()).installPackage(ehs);
        assertEquals("emdk/barcode/mx/ehs", manager.getConstructorSoftwareLabel());
        readVersionsAgain();
        DeviceApplication.runUntil(() -> manager.getConstructorSoftwareVersion().endsWith("/4.1.2"));
        assertEquals("9.1.6/2.8.3/13.2.1/4.1.2", manager.getConstructorSoftwareVersion());
    }

    @Test
    public void versionsLabelAndBlockedMessage() {
        // The label lists the sources in the same order as the parts of the version string.
        assertEquals("emdk/barcode/mx/osx/dw", manager.getConstructorSoftwareLabel());
        assertNull(manager.getUserBlockedMessage());
        // Parts compare as numbers: 13.2 is below 13.2.1, and 13.10 is above it because 10 is
        // greater than 2.
        assertTrue(manager.isMxFrameworkAtLeastVersion("13.2"));
        assertFalse(manager.isMxFrameworkAtLeastVersion("13.10"));
        // isAtLeastEmdk compares major and minor against 9.1.6: 9.1 and 8.9 pass, 9.2 does not.
        assertTrue(manager.isAtLeastEmdk(9, 1));
        assertTrue(manager.isAtLeastEmdk(8, 9));
        assertFalse(manager.isAtLeastEmdk(9, 2));

        // With EMDK 3.1, below 4, the manager is blocked: it asks for an upgrade, installApp
        // returns 1 and setDeviceTime returns false.
        ShadowSystemProperties.override("ro.symbol.emdk.version", "3.1");
        readVersionsAgain();
        DeviceApplication.runUntil(() -> !manager.isEmdk4OrMore());
        assertEquals("Please upgrade EMDK", manager.getUserBlockedMessage());
        assertEquals(1, manager.installApp("/x.apk", false));
        assertFalse(manager.setDeviceTime(new Date()));
    }

    @Test
    public void versionCompareRules() {
        // Worked examples: 4 against 10 gives -1; an extra part makes a version greater even when
        // it is 0; 04 and 4 are equal as numbers.
        assertEquals(-1, AppManager.versionCompare("10.4", "10.10"));
        assertEquals(1, AppManager.versionCompare("10.4.0", "10.4"));
        assertEquals(0, AppManager.versionCompare("10.04", "10.4"));
        assertEquals(0, AppManager.versionCompare("7.1", "7.1"));
        try {
            // A non-numeric part throws NumberFormatException; returning from the catch passes the
            // test.
            AppManager.versionCompare("10.a", "10.4");
        } catch (NumberFormatException expected) {
            return;
        }
        throw new AssertionError("a non-numeric part must throw");
    }

    @Test
    public void wt6000KeysAndConnectorVariables() {
        // Under the default model, connector variables answer "?".
        assertEquals("?", manager.getNamedVariableValue("ZBR_WT6000_LEFTDETECTED"));
        ShadowBuild.setModel("WT6000");
        ShadowSystemProperties.override("sys.wt6000.connector.left", "1");
        // The model and connector property are read when a manager initialises, so a new one is
        // made after setting them.
        AppManager wt6000 = new AppManager();
        wt6000.initialize(app);
        assertEquals("1", wt6000.getNamedVariableValue("ZBR_WT6000_LEFTDETECTED"));
        // The right connector property is not set and reads as "0"; names the manager does not
        // know still give "?".
        assertEquals("0", wt6000.getNamedVariableValue("ZBR_WT6000_RIGHTDETECTED"));
        assertEquals("?", wt6000.getNamedVariableValue("OTHER"));
        assertEquals(2, wt6000.TranslateToMBButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, wt6000.TranslateToMBButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(3, wt6000.TranslateToMBButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2)));
        assertEquals(-1, wt6000.TranslateToMBButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        // The manager created under the TC52 model still maps this key to -1.
        assertEquals(-1, manager.TranslateToMBButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // the second manager's start runs to its end
        assertTrue(DeviceApplication.runUntil(() -> profilesSince(before).stream().anyMatch(p -> p.contains("BatteryOptimization"))));
    }

    @Test
    public void addonsTimeZoneAudioHelperAndInstallSessions() throws Exception {
        // No addons by default; the regulatory property MC333R-GI adds the rfid addon package.
        assertTrue(manager.getDefaultAddons(app).isEmpty());
        ShadowSystemProperties.override("ro.config.device.regulatory", "MC333R-GI");
        Map<String, String> addons = manager.getDefaultAddons(app);
        assertEquals("com.evdazo.android.addon.zebrarfidscanner", addons.get("rfid"));

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // Europe/Paris counts as correct; a custom SimpleTimeZone with an invented ID does not.
        assertTrue(manager.isTimeZoneCorrect());
        TimeZone.setDefault(new java.util.SimpleTimeZone(0, "Nowhere/Else"));
        assertFalse(manager.isTimeZoneCorrect());

        assertNull(manager.getAudioHelper());

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // One install session and a leftover staged APK are set up for the cleanup to remove.
        installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        File staging = new File("/data/tmp/public/com.evdazo.android.agent");
        assertTrue(staging.mkdirs());
        assertTrue(new File(staging, "left.apk").createNewFile());
        // Cleanup abandons the application's own install sessions and deletes the staging folder
        // together with its contents.
        manager.cleanupInstallSessions(app);
        assertTrue(installer.getMySessions().isEmpty());
        assertFalse(staging.exists());
    }
}
