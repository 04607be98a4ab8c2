/*
 * Goes through the permissions this application's manifest requests and, for each one not yet
 * held, asks the device manager to grant it and logs the outcome. One shared instance is reached
 * through getInstance. A device manager must already have been initialised, because getManager
 * returns the last one set and is null before that.
 */
package com.evdazo.android.common.util.device.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evdazo.android.common.util.AbstractAppManager;

/**
 * Grants this application the permissions it requests, through the device manager.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the device manager for each permission of the manifest that is not granted yet.
     */
    public void selfGrantAllPermissions(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info;
        try {
            // GET_PERMISSIONS is needed so that requestedPermissions is filled in on the returned
            // info.
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
            return;
        }
        // The field is null when the manifest requests no permissions, so there is nothing to
        // grant.
        if (info.requestedPermissions == null) {
            return;
        }
        for (String permission : info.requestedPermissions) {
            // Permissions already held are skipped, so only missing ones reach the device manager.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // With the base manager this only reports whether the package already holds the
                // permission; a device's own manager may grant it.
                boolean granted = AbstractAppManager.getManager().grantPermission(context, packageName, permission);
                Log.i(TAG, permission + (granted ? " granted" : " not granted"));
            }
        }
    }
}
