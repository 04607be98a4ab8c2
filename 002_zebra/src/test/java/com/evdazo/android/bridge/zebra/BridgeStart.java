/*
 * Starts the bridge service under Robolectric roughly as a device would, then prints what it did.
 * It installs the OEM-info provider, a serial, an IMEI and a signing certificate for the app, and
 * creates the service. It registers the service's binder so that bindService connects to it. It
 * then pumps the main looper until the binder has arrived and an MX profile has been processed,
 * and prints those profiles and the ESN and IMEI read over the binder.
 */
package com.evdazo.android.bridge.zebra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evdazo.android.bridge.zebra.admin.IZebraAdminService;
import com.evdazo.android.bridge.zebra.admin.ZebraAdminService;
import com.symbol.emdk.ProfileManager;
import com.symbol.oeminfo.OemInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The bridge's start example (see README): the device's stand-ins are installed, the bridge
 * service is started and bound as Android would, and what it did is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: its OEM-info provider, identity and this app's signing certificate
        Robolectric.setupContentProvider(OemInfoProvider.class, OemInfoProvider.AUTHORITY);
        ShadowBuild.setSerial("S21123522502345");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};

        Intent intent = new Intent("com.evdazo.zebra.admin").setPackage(app.getPackageName());
        ZebraAdminService service = Robolectric.buildService(ZebraAdminService.class, intent).create().get();
        // bindService finds nothing to connect to unless the component is registered with a
        // binder; this makes the later call deliver the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZebraAdminService.class), service.onBind(intent));
        // A one-element array lets the anonymous connection hand the binder back to this method.
        IZebraAdminService[] bridge = new IZebraAdminService[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bridge[0] = IZebraAdminService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);

        // Ten-second deadline in nanoseconds. If it passes first, bridge[0] can still be null and
        // the reads below end in a NullPointerException.
        long end = System.nanoTime() + 10_000_000_000L;
        while ((bridge[0] == null || ProfileManager.getProcessedProfiles().isEmpty()) && System.nanoTime() < end) {
            // Idling the main looper runs the posted onServiceConnected callback and other queued
            // main-thread work; yield gives other threads a turn between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        for (String profile : ProfileManager.getProcessedProfiles()) {
            System.out.println("MX profile run: " + profile);
        }
        System.out.println("readESN:  " + bridge[0].readESN());
        System.out.println("readIMEI: " + bridge[0].readIMEI());
    }
}
