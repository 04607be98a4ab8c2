/*
 * Drives the cradle through a broadcast API in which each command is an ACTION_DO intent carrying
 * a nested Bundle, UNLOCK or BLINK, with a TIMEOUT of BLINKING_TIMEOUT and the command options.
 * Each intent also carries a PendingIntent under CALLBACK_RESPONSE that targets
 * CradleBroadcastReceiver with a COMMAND tag, so the outcome comes back to that receiver to be
 * logged. setLedState maps the color and state enums to BLINK options and hands them to
 * broadcastBlinkingIntent; nothing is kept between calls.
 */
package com.evdazo.cradle;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdazo.android.common.util.cradle.AbstractCradleManager;
import com.evdazo.android.common.util.cradle.CradleLedColor;
import com.evdazo.android.common.util.cradle.CradleLedState;

class MotoCradleManager extends AbstractCradleManager {
    private static final int LED_COLOR_OFF = 0;
    private static final int LED_COLOR_GREEN = 1;
    private static final int LED_COLOR_RED = 0x10;
    private static final int LED_COLOR_BLUE = 0x11;
    private static final int BLINKING_TIMEOUT = 5;

    @Override
    public void unlock(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.symbol.cradle.api.ACTION_DO");
        Bundle extras = new Bundle();
        extras.putInt("TIMEOUT", BLINKING_TIMEOUT);
        extras.putBoolean("LED", false);
        intent.putExtra("UNLOCK", extras);

        Intent callbackIntent = new Intent(context, CradleBroadcastReceiver.class);
        callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callbackIntent.putExtra("COMMAND", "CRADLE_UNLOCK");
        // Request code 0 and the same receiver component are used for both the unlock and blink
        // callbacks, and extras do not make PendingIntents distinct, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and overwrites its COMMAND with the latest value. FLAG_MUTABLE lets
        // the sender of the result add the RESULT_CODE and RESULT_MESSAGE extras the receiver
        // reads.
        PendingIntent pendingCallbackIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        intent.putExtra("CALLBACK_RESPONSE", pendingCallbackIntent);

        context.sendBroadcast(intent);
    }

    @Override
    public boolean setLedState(Context context, CradleLedState state, CradleLedColor color) {
        int intentColor;
        // Because default sits before GREEN, any enum value not listed here falls through to
        // LED_COLOR_GREEN.
        switch (color) {
            default:
            case GREEN:
                intentColor = LED_COLOR_GREEN;
                break;
            case RED:
                intentColor = LED_COLOR_RED;
                break;
            case BLUE:
                intentColor = LED_COLOR_BLUE;
                break;
        }
        // ON sends a solid request in the chosen color, and OFF sends a solid LED_COLOR_OFF
        // whatever color was passed. All three blinking states send the same non-solid request, so
        // fast and slow are not told apart, and any state not listed sends nothing.
        switch (state) {
            case ON:
                broadcastBlinkingIntent(context, true, intentColor);
                break;
            case OFF:
                broadcastBlinkingIntent(context, true, LED_COLOR_OFF);
                break;
            case BLINKING:
            case BLINKING_FAST:
            case BLINKING_SLOW:
                broadcastBlinkingIntent(context, false, intentColor);
                break;
            default:
                break;
        }
        // Returns true in every case, whether or not a broadcast was sent.
        return true;
    }

    private void broadcastBlinkingIntent(Context context, boolean solidColor, int intentCommandColor) {
        Intent intent = new Intent();
        intent.setAction("com.symbol.cradle.api.ACTION_DO");
        Bundle extras = new Bundle();
        extras.putInt("TIMEOUT", BLINKING_TIMEOUT);
        extras.putInt("COLOR", intentCommandColor);
        extras.putBoolean("SOLID", solidColor);
        intent.putExtra("BLINK", extras);

        Intent callbackIntent = new Intent(context, CradleBroadcastReceiver.class);
        callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callbackIntent.putExtra("COMMAND", "CRADLE_BLINK_LED");
        PendingIntent pendingCallbackIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        intent.putExtra("CALLBACK_RESPONSE", pendingCallbackIntent);

        context.sendBroadcast(intent);
    }
}
