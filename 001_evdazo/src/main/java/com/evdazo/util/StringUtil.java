package com.evdazo.util;

public class StringUtil {
    /** True for null and for "". */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
