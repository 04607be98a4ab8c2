package com.evdazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evdazo.android.bridge.zebra.admin.ZebraAdminService;
import com.evdazo.manager.EmdkCallTemplate;
import com.symbol.cradle.CradleService;
import com.symbol.datawedge.DataWedge;
import com.symbol.emdk.ProfileManager;
import com.symbol.oeminfo.OemInfoProvider;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * The application as a device starts it: before the real start (MclAndroidApplication.onCreate)
 * the host is made the device — its identity and versions, the maker's apps and providers
 * installed and registered, the bridge service bindable with the binder of the real service.
 */
public class DeviceApplication extends MclAndroidApplication implements TestLifecycleApplication {
    public static final String SERIAL = "S21123522502345";
    public static final String IMEI = "356938035643809";
    public static final byte[] CERTIFICATE = {0x30, 0x01, 0x02, 0x03};

    public final DataWedge dataWedge = new DataWedge();
    public final CradleService cradle = new CradleService();
    private static int startIndex;

    @Override
    public void onCreate() {
        ShadowSystemProperties.override("ro.symbol.emdk.version", "9.1.6");
        ShadowSystemProperties.override("ro.symbol.mx.version", "13.2.1");
        ShadowSystemProperties.override("ro.symbol.barcode.version", "2.8.3");
        ShadowSystemProperties.override("ro.symbol.osx.version", "SDM660.15.3.12");
        ShadowBuild.setManufacturer("Zebra");
        ShadowBuild.setModel("TC52");
        ShadowBuild.setSerial(SERIAL);
        shadowOf(getSystemService(TelephonyManager.class)).setImei(IMEI);
        PackageInfo own = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        own.signatures = new Signature[]{new Signature(CERTIFICATE)};
        own.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(own.signingInfo)).setSignatures(own.signatures);
        // the folder MX installs from, which the device has
        new File("/data/tmp/public").mkdirs();

        Robolectric.setupContentProvider(OemInfoProvider.class, OemInfoProvider.AUTHORITY);
        PackageInfo scanApp = new PackageInfo();
        scanApp.packageName = "com.symbol.datawedge";
        scanApp.versionName = "11.4.28";
        shadowOf(getPackageManager()).installPackage(scanApp);
        registerReceiver(dataWedge, new IntentFilter(DataWedge.ACTION), RECEIVER_EXPORTED);
        registerReceiver(cradle, new IntentFilter(CradleService.ACTION_DO), RECEIVER_EXPORTED);
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra("serialnumber", "T5923")
                .putExtra("cycle", 42)
                .putExtra("mfd", "2024-03-14")
                .putExtra("health_percentage", 93));

        Intent bridge = new Intent("com.evdazo.zebra.admin").setPackage("com.evdazo.android.bridge.zebra");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bridge,
                new ComponentName("com.evdazo.android.bridge.zebra", ZebraAdminService.class.getName()),
                Robolectric.buildService(ZebraAdminService.class, bridge).create().get().onBind(bridge));

        // a new device has no EMDK session open, whatever an earlier test left
        EmdkCallTemplate.UnLock();
        startIndex = ProfileManager.getProcessedProfiles().size();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    /** Each test begins once the start has ended. */
    @Override
    public void prepareTest(Object test) {
        if (!awaitStart()) {
            throw new AssertionError("the application's start did not end");
        }
    }

    @Override
    public void afterTest(Method method) {
    }

    /**
     * Runs the main looper, as the device's main thread would, until the condition holds or 20 s
     * have passed (real time: the main looper's clock stands still).
     */
    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, 20000);
    }

    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Runs the call on a worker thread, as the application does for what may not run on the main
     * thread, while the main looper runs.
     */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        runUntil(task::isDone);
        return task.get();
    }

    /** The profiles MX was given since the count was taken. */
    public static List<String> profilesSince(int count) {
        List<String> all = ProfileManager.getProcessedProfiles();
        return all.subList(count, all.size());
    }

    /**
     * Waits for the start to end: its last MX profile switches battery optimisation.
     */
    public static boolean awaitStart() {
        return runUntil(() -> profilesSince(startIndex).stream().anyMatch(p -> p.contains("BatteryOptimization")));
    }
}
