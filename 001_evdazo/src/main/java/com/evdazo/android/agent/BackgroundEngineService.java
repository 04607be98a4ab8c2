/*
 * A bound service that hands clients a remote stub whose one call parses a UTC timestamp and asks
 * the current device manager to set the device clock.
 */
package com.evdazo.android.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.rpc.IBackgroundEngine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The agent's background engine: does for the engine process what only the agent may do, such as
 * setting the device clock.
 */
public class BackgroundEngineService extends Service {
    private static final String TAG = "BackgroundEngineService";

    private final IBackgroundEngine.Stub binder = new IBackgroundEngine.Stub() {
        @Override
        public boolean setDeviceDateTime(String dateTime) {
            // The formatter is built anew for each call because SimpleDateFormat is not
            // thread-safe and binder calls can arrive on several threads.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
            // rolling them into the next year.
            sdf.setLenient(false);
            try {
                // Text that does not parse gives false; otherwise the result is whatever the
                // device manager's setDeviceTime returns.
                return AbstractAppManager.getManager().setDeviceTime(sdf.parse(dateTime));
            } catch (ParseException e) {
                Log.e(TAG, "Not a date: " + dateTime, e);
                return false;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
