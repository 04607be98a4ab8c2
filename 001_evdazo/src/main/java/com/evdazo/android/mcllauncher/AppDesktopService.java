package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdazo.android.common.util.AbstractAppManager;

/**
 * The launcher's desktop service: answers the engine process through the device manager.
 */
public class AppDesktopService extends Service {

    private final IAppDesktop.Stub binder = new IAppDesktop.Stub() {
        @Override
        public boolean isKioskMode() {
            return AbstractAppManager.getManager().isKioskMode(AppDesktopService.this);
        }

        @Override
        public void reboot() {
            AbstractAppManager.getManager().reboot();
        }

        @Override
        public String getESN() {
            return AbstractAppManager.getManager().getESN();
        }

        @Override
        public String getIMEI() {
            return AbstractAppManager.getManager().getIMEI();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
