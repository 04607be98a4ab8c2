/*
 * Listens for DataWedge notification broadcasts and routes each one by its type: scanner-status
 * notifications go to every status listener, profile-switch notifications to every profile
 * listener as enabled or disabled. The constructor registers the receiver and asks DataWedge for
 * both notification types; listeners can be added at any time after that.
 */
package com.evdazo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers with DataWedge for scanner-status and profile-switch notifications and hands them on
 * to its listeners.
 */
public class DWScannerNotifier {
    private static final String NOTIFICATION_ACTION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
    private static final String NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION";

    public interface ScannerProfileListener {
        void onProfileEnabled(String profileName);

        void onProfileDisabled(String profileName);
    }

    public interface ScannerStatusListener {
        void onStatus(String state, String profileName);
    }

    /**
     * Copy-on-write lists let a listener be added while the receiver is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ScannerProfileListener> profileListeners = new CopyOnWriteArrayList<>();
    private final List<ScannerStatusListener> statusListeners = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle notification = intent.getBundleExtra(NOTIFICATION);
            // Broadcasts without the notification bundle are dropped.
            if (notification == null) {
                return;
            }
            String profileName = notification.getString("PROFILE_NAME");
            // String.valueOf turns a missing type into "null", which falls to default instead of
            // throwing in the switch.
            switch (String.valueOf(notification.getString("NOTIFICATION_TYPE"))) {
                case "SCANNER_STATUS":
                    for (ScannerStatusListener listener : statusListeners) {
                        listener.onStatus(notification.getString("STATUS"), profileName);
                    }
                    break;
                case "PROFILE_SWITCH":
                    for (ScannerProfileListener listener : profileListeners) {
                        // A notification without PROFILE_ENABLED is treated as enabled.
                        if (notification.getBoolean("PROFILE_ENABLED", true)) {
                            listener.onProfileEnabled(profileName);
                        } else {
                            listener.onProfileDisabled(profileName);
                        }
                    }
                    break;
                default:
                    Log.d("DW_API", "Notification ignored: " + notification);
            }
        }
    };

    public DWScannerNotifier(Context context) {
        IntentFilter filter = new IntentFilter(NOTIFICATION_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is in place before the registration requests go out, and RECEIVER_EXPORTED
        // lets broadcasts from another application reach it.
        context.registerReceiver(notificationReceiver, filter, Context.RECEIVER_EXPORTED);
        // One registration broadcast per type, each naming this package as the application to
        // notify.
        for (String type : new String[]{"SCANNER_STATUS", "PROFILE_SWITCH"}) {
            Bundle registration = new Bundle();
            registration.putString("com.symbol.datawedge.api.APPLICATION_NAME", context.getPackageName());
            registration.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", type);
            Intent intent = new Intent("com.symbol.datawedge.api.ACTION");
            intent.putExtra("com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", registration);
            context.sendBroadcast(intent);
        }
    }

    public void registerProfileListener(ScannerProfileListener listener) {
        profileListeners.add(listener);
    }

    public void registerStatusListener(ScannerStatusListener listener) {
        statusListeners.add(listener);
    }
}
