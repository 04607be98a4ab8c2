/*
 * Keeps one static connection to the agent's background engine service: getIBackgroundEngine binds
 * when there is no live interface and blocks on the class monitor until onServiceConnected stores
 * the interface and notifies, or until the time runs out. The callbacks and the getter share the
 * static field under that same lock.
 */
package com.evdazo.android.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.intent.Const;

/**
 * Binds the agent's background engine service once and hands out its interface.
 */
public class IBackgroundEngineProvider {
    private static final String TAG = "IBackgroundEngineProvider";
    /**
     * Null until connected and again after a disconnect; read and written only under the class
     * monitor.
     */
    private static IBackgroundEngine backgroundEngine;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (IBackgroundEngineProvider.class) {
                backgroundEngine = IBackgroundEngine.Stub.asInterface(service);
                // Wakes a getter waiting in getIBackgroundEngine; this block can be entered while
                // it waits because wait releases the class lock.
                IBackgroundEngineProvider.class.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (IBackgroundEngineProvider.class) {
                // The next getter call then binds again.
                backgroundEngine = null;
            }
        }
    };

    /**
     * Waits up to 2 s for the service to connect; the connection is delivered on the main thread,
     * so call this from another one.
     *
     * @throws RemoteException when the background engine cannot be reached
     */
    public static synchronized IBackgroundEngine getIBackgroundEngine(Context context) throws RemoteException {
        // A dead binder counts as no connection, so the interface is dropped and bound anew.
        if (backgroundEngine == null || !backgroundEngine.asBinder().isBinderAlive()) {
            backgroundEngine = null;
            Intent intent = new Intent(Const.BG_ENGINE_SERVICE_ACTION);
            intent.setComponent(new ComponentName(Const.getAgentPackageName(), Const.MCL_ADMIN_SERVICE_CLASSNAME));
            // bindService returns false when no matching service is found, and that is reported as
            // a RemoteException.
            if (!context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new RemoteException("Background engine service not found");
            }
            long end = System.currentTimeMillis() + 2000;
            while (backgroundEngine == null && System.currentTimeMillis() < end) {
                try {
                    // wait(0) would wait with no limit, so the remaining time is raised to at
                    // least 1 ms; the loop re-checks the field and the clock after each wakeup,
                    // early ones included.
                    IBackgroundEngineProvider.class.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and waiting stops; the null check below then
                    // throws.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (backgroundEngine == null) {
                Log.e(TAG, "Background engine not connected");
                throw new RemoteException("Background engine not connected");
            }
        }
        return backgroundEngine;
    }
}
