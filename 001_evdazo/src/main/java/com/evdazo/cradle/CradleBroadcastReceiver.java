/*
 * Receives the callback broadcasts that the cradle commands register and only logs them, reading
 * the COMMAND, RESULT_CODE and RESULT_MESSAGE extras into one debug line; any missing extra is
 * printed as null.
 */
package com.evdazo.cradle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CradleBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = CradleBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("COMMAND");
        String resultCode = intent.getStringExtra("RESULT_CODE");
        String resultMessage = intent.getStringExtra("RESULT_MESSAGE");
        Log.d(TAG, String.format("command %s with result %s (%s)", command, resultCode, resultMessage));
    }
}
