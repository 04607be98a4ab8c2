// Stand-in for the device's OEM-info content provider (authority "oem_info"). It answers
// oem.zebra.secure/build_serial with the serial number and wan/imei with the IMEI that the
// platform reports, one row in one column, and no row where the platform reports none.
package com.symbol.oeminfo;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

public class OemInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "oem_info";

    @Override
    public boolean onCreate() {
        return true;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String column;
        String value;
        if ("/oem.zebra.secure/build_serial".equals(path)) {
            column = "build_serial";
            value = Build.getSerial();
        } else if ("/wan/imei".equals(path)) {
            column = "imei";
            TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            value = telephony == null ? null : telephony.getImei();
        } else {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
