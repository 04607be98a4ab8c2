/*
 * Hands every client that binds the same binder object, whose four calls each pass straight to the
 * process-wide app manager, with the service itself as context for the kiosk check.
 */
package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.android.common.util.AbstractAppManager;

/**
 * The launcher's desktop service: answers the engine process through the device manager of the
 * launcher's process.
 */
public class AppDesktopService extends Service {
    /**
     * Fetched once when the service is constructed; every binder call below goes to this one
     * instance.
     */
    private final AbstractAppManager manager = AbstractAppManager.getManager();

    private final IAppDesktop.Stub binder = new IAppDesktop.Stub() {
        @Override
        public boolean isKioskMode() {
            return manager.isKioskMode(AppDesktopService.this);
        }

        @Override
        public void reboot() {
            manager.reboot();
        }

        @Override
        public String getESN() {
            return manager.getESN();
        }

        @Override
        public String getIMEI() {
            return manager.getIMEI();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
