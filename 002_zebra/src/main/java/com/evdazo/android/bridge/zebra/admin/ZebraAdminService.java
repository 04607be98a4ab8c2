/*
 * Bound service that answers readESN and readIMEI by querying Zebra oem_info content provider URIs
 * and validating the value read. On creation it asks EMDK for a manager, and onOpened then
 * requests the profile feature asynchronously. onStatus receives the ProfileManager and polls
 * every 3000 ms while an earlier request is still pending. Once the manager is free,
 * doRequestPermission submits an AccessMgr profile that grants this package, identified by its
 * signature, access to both URIs. The binder does not wait for that step, so a read made before
 * access is granted finds no rows and returns an empty string.
 */
package com.evdazo.android.bridge.zebra.admin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.evdazo.manager.EmdkUtils;
import com.symbol.emdk.EMDKBase;
import com.symbol.emdk.EMDKException;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.ProfileManager;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class ZebraAdminService extends Service implements EMDKManager.EMDKListener, EMDKManager.StatusListener {

    public static final String TAG = "ZebraAdminService";
    /**
     * Accepts 6 to 20 ASCII letters or digits: "ABC123" matches, "AB-123" does not.
     */
    private static final Pattern SERIAL_NUMBER_PATTERN = Pattern.compile("^([0-9A-Za-z]{6,20})$");

    EMDKManager emdkManager;
    ProfileManager profileManager;

    String URI_SERIAL = "content://oem_info/oem.zebra.secure/build_serial";
    String URI_IMEI = "content://oem_info/wan/imei";

    /**
     * notify may only be called while holding this monitor, which is why onServiceConnected
     * synchronizes on it first.
     */
    Object[] LOCK = new Object[0];

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Service connected");
            synchronized (LOCK) {
                LOCK.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Service disconnected");
        }
    };

    private boolean authenticated = false;

    private final IZebraAdminService.Stub binder = new IZebraAdminService.Stub() {
        @Override
        public String readESN() {
            // Passing false selects the serial-number check instead of the IMEI length check.
            return RetrieveOEMInfo(Uri.parse(URI_SERIAL), false);
        }

        @Override
        public String readIMEI() {
            return RetrieveOEMInfo(Uri.parse(URI_IMEI), true);
        }
    };

    @Override
    public void onCreate() {
        // The result arrives later through onOpened, because this service is the listener.
        EMDKManager.getEMDKManager(this, this);
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws IllegalArgumentException when conn is not bound; catching it
            // lets the releases below still run.
            unbindService(conn);
        } catch (IllegalArgumentException iae) {
            Log.e(TAG, "Service not bound", iae);
        }
        // The profile feature is released before the manager that provides it.
        if (profileManager != null) {
            emdkManager.release(EMDKManager.FEATURE_TYPE.PROFILE);
        }
        if (emdkManager != null) {
            emdkManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        this.emdkManager = emdkManager;
        try {
            // The ProfileManager is delivered later to onStatus, because this service is also the
            // status listener.
            emdkManager.getInstanceAsync(EMDKManager.FEATURE_TYPE.PROFILE, this);
        } catch (EMDKException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(EMDKManager.StatusData data, EMDKBase base) {
        // Only a ProfileManager is acted on; any other feature instance is ignored.
        if (base instanceof ProfileManager) {
            profileManager = (ProfileManager) base;
            // We have a profile manager, lets see what's up... because MX might be not quite ready even
            if (profileManager.isPreviousRequestPending()) {
                Log.d(TAG, "Got profileManager... previous request pending");
                // Let's wait in a handler for 3000ms, and see if resolved that way (semi-blocking, non threaded way)
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (profileManager.isPreviousRequestPending()) {
                            Log.d(TAG, "Got profileManager... previous request still pending");
                            new Handler(Looper.getMainLooper()).postDelayed(this, 3000);
                        } else {
                            Log.d(TAG, "Got profileManager... will request permission because it seems ready now");
                            doRequestPermission();
                        }
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(r, 3000);
            } else {
                Log.d(TAG, "Got profileManager... and it seems ready");
                doRequestPermission();
            }
        }
    }

    /**
     * Builds and submits the permission profile and returns the status code from
     * EmdkUtils.syncCall. The code stays at -3 if no result arrives before the wait ends.
     */
    private AtomicInteger doRequestPermission() {
        byte[] sig;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            sig = info.signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Base64 flag 0 inserts line breaks, so the following line strips all whitespace to leave
        // a single-line signature value.
        String signature = new String(Base64.encode(sig, 0), StandardCharsets.UTF_8);
        signature = signature.replaceAll("\\s+", "");
        Log.d(TAG, "doRequestPermission... here is sig:" + signature);
        // The ServiceIdentifier strings repeat URI_SERIAL and URI_IMEI; if one changes, the other
        // must change too, or the reads stay denied.
        final EmdkUtils.EmdkProfile emdkProfile = EmdkUtils.EmdkProfile
                .withNameAndTargetVersion("injection", "8.4")
                .withTimeoutMs(3000)
                .withCaracteristic(
                        EmdkUtils.Characteristic.ofTypeAndVersion("AccessMgr", "8.3")
                                .withParms("OperationMode", "1")
                                .withParms("ServiceAccessAction", "1")
                                .withParms("ServiceIdentifier", "com.zebra.eventinjectionservice")
                )
                .withCaracteristic(
                        EmdkUtils.Characteristic.ofTypeAndVersion("AccessMgr", "8.3")
                                .withParms("OperationMode", "1")
                                .withParms("ServiceAccessAction", "4")
                                .withParms("ServiceIdentifier", "content://oem_info/oem.zebra.secure/build_serial")
                                .withParms("CallerPackageName", getPackageName())
                                .withParms("CallerSignature", signature)
                )
                .withCaracteristic(
                        EmdkUtils.Characteristic.ofTypeAndVersion("AccessMgr", "8.3")
                                .withParms("OperationMode", "1")
                                .withParms("ServiceAccessAction", "4")
                                .withParms("ServiceIdentifier", "content://oem_info/wan/imei")
                                .withParms("CallerPackageName", getPackageName())
                                .withParms("CallerSignature", signature)
                );

        AtomicInteger result = new AtomicInteger(-3);
        Handler h = new Handler(Looper.getMainLooper());
        // On the main thread the request runs in place: a posted one would wait behind this wait.
        boolean onMain = Looper.myLooper() == h.getLooper();
        // The monitor is taken before posting, so the posted runnable cannot call notify until
        // wait has released it, and the notification cannot be lost.
        synchronized (result) {
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Requesting permission...");

                    result.set(EmdkUtils.syncCall(emdkProfile, ZebraAdminService.this, 3000, profileManager));

                    // Release lock and inform
                    synchronized (result) {
                        result.notify();
                    }
                }
            };
            if (onMain) {
                // On the main thread the request runs inline; the inner synchronized block
                // re-enters the monitor already held, and notify with no waiter does nothing.
                request.run();
            } else {
                h.post(request);
            }
            try {
                // Waits up to 3010 ms, just over the 3000 ms timeout passed to syncCall; a notify
                // ends the wait early.
                if (!onMain) result.wait(3010);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "doRequestPermission result: " + result.get());
        // When the wait times out off the main thread, the posted request may still set this value
        // later.
        return result;
    }

    @Override
    public void onClosed() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The first row's first readable column decides the answer: for an IMEI, a 15-character value
     * is returned, while a 13-character value gives "".
     */
    private String RetrieveOEMInfo(Uri uri, boolean isImei) {
        String result = "";

        String columnData = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        try {
            // A null cursor or a cursor with zero rows means access has not been granted yet, and
            // the method returns "".
            if (cursor != null && cursor.getCount() >= 1) {
                while (cursor.moveToNext()) {
                    if (cursor.getColumnCount() == 0) {
                        // there are no columns, the result set is empty, meaning the provider didn't find the value
                        Log.d(TAG, "Error: " + uri + " does not exist on this device");
                        return result;
                    }

                    // the first column that can be read decides the result; an invalid value yields an empty string
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        Log.v(TAG, "column " + i + "=" + cursor.getColumnName(i));

                        // A column that throws while being read is skipped, and the next column is
                        // tried.
                        try {
                            columnData = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)));
                            Log.i(TAG, "Column Data " + i + "=" + columnData);

                            if (isImei) {
                                return isValidIMEI(columnData) ? columnData : result;
                            } else {
                                return isValidESN(columnData) ? columnData : result;
                            }
                        } catch (Exception ex) {
                            Log.i(TAG, "Exception reading data for column " + cursor.getColumnName(i));
                        }
                    }
                }
            } else {
                Log.d(TAG, "Error: This app does not have access to call OEM service. Please assign access to " + uri + " through MX.  See ReadMe for more information");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row contains a readable column.
        return result;
    }

    private static boolean isValidESN(String value) {
        // "unknown" is rejected explicitly because it would otherwise pass the pattern as seven
        // letters.
        return value != null && !"".equals(value) && !"unknown".equals(value) && SERIAL_NUMBER_PATTERN.matcher(value).matches();
    }

    private static boolean isValidIMEI(String value) {
        // Only the length is checked, from 14 to 24 characters inclusive; the characters
        // themselves are not checked to be digits.
        return value != null && !"".equals(value) && value.length() >= 14 && value.length() < 25;
    }
}
