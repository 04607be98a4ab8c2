package com.evdazo.android.common.util;

import android.content.Context;
import android.os.Build;

/**
 * Values of the engine's named variables that describe the device.
 */
public class NamedVariableProvider {
    /**
     * MCL_PLATFORM: the maker and model, such as "Zebra WT6000".
     */
    public static String buildMCL_PLATFORM(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
