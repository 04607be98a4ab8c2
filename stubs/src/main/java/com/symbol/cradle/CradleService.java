// Stand-in for the device's cradle service: takes com.symbol.cradle.api.ACTION_DO with an UNLOCK or
// BLINK command bundle, applies it to the cradle it models, and answers through the command's
// CALLBACK_RESPONSE PendingIntent with RESULT_CODE and RESULT_MESSAGE. Register it for that action,
// as the device has it installed.
package com.symbol.cradle;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class CradleService extends BroadcastReceiver {
    public static final String ACTION_DO = "com.symbol.cradle.api.ACTION_DO";
    private static final String TAG = "CradleStandIn";

    private boolean unlocked;
    private int ledColor;
    private boolean ledSolid;

    public boolean isUnlocked() {
        return unlocked;
    }

    public int getLedColor() {
        return ledColor;
    }

    public boolean isLedSolid() {
        return ledSolid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle unlock = intent.getBundleExtra("UNLOCK");
        Bundle blink = intent.getBundleExtra("BLINK");
        String code = "SUCCESS";
        String message;
        if (unlock != null) {
            int timeout = unlock.getInt("TIMEOUT", -1);
            if (timeout < 1 || timeout > 20) {
                code = "FAILURE";
                message = "Invalid unlock timeout " + timeout;
            } else {
                unlocked = true;
                message = "Cradle unlocked for " + timeout + " s";
            }
        } else if (blink != null) {
            int color = blink.getInt("COLOR", -1);
            if (color != 0 && color != 1 && color != 0x10 && color != 0x11) {
                code = "FAILURE";
                message = "Invalid LED color " + color;
            } else {
                ledColor = color;
                ledSolid = blink.getBoolean("SOLID");
                message = "LED color " + color + (ledSolid ? " solid" : " blinking");
            }
        } else {
            code = "FAILURE";
            message = "No command";
        }
        Log.i(TAG, code + ": " + message);
        PendingIntent callback = intent.getParcelableExtra("CALLBACK_RESPONSE");
        if (callback != null) {
            Intent result = new Intent().putExtra("RESULT_CODE", code).putExtra("RESULT_MESSAGE", message);
            try {
                callback.send(context, 0, result);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "Callback cancelled", e);
            }
        }
    }
}
