package com.evdazo.android;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.manager.AppManager;
import com.symbol.emdk.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's start example (see README): the device is set up, the application starts as
 * Android starts it, and what the start did is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("start finished: " + DeviceApplication.awaitStart());
        AppManager manager = (AppManager) AbstractAppManager.getManager();
        System.out.println("versions (emdk/barcode/mx): " + manager.getConstructorSoftwareVersion());
        System.out.println("MX " + manager.getMxVersion() + ", OSX " + manager.getOsXVersion() + ", DataWedge " + manager.getDwVersion());
        System.out.println("ESN:  " + manager.getESN());
        System.out.println("IMEI: " + manager.getIMEI());
        for (String profile : ProfileManager.getProcessedProfiles()) {
            System.out.println("MX profile run: " + profile);
        }
    }
}
