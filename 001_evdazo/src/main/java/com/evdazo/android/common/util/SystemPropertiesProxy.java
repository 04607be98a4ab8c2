package com.evdazo.android.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesProxy {
    /**
     * @return the property's value, "" when it is not set or cannot be read; never null
     */
    public static String get(Context context, String key) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            Log.e("SystemPropertiesProxy", "Cannot read " + key, e);
            return "";
        }
    }
}
