package com.evdazo.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

/**
 * Lock screen helpers for activities that must show over the keyguard or ask for its dismissal.
 */
public class KeyguardUtil
{
    /**
     * Requests dismissal of the device keyguard.  Must be called from onResume.
     */
    public static void onResume(Activity activity)
    {
        KeyguardManager keyguardManager = activity.getSystemService(KeyguardManager.class);
        if (keyguardManager != null)
        {
            keyguardManager.requestDismissKeyguard(activity, null);
        }
    }

    /**
     * Shows the activity over the keyguard if the keyguard isnt secure.  Must be called from onCreate.
     */
    public static void onCreate(Activity activity)
    {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager != null && !keyguardManager.isKeyguardSecure())
        {
            // Skipped when the keyguard is secure, so a PIN, pattern or password still has to be
            // passed first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
