package com.evdazo.android.common.util.scanner.config;

/**
 * Whether a symbology's check digit is verified, and whether it is kept in the data.
 */
public enum CheckDigit {
    NOT_USED, VERIFY, VERIFY_AND_TRANSMIT;

    /** True when the check digit is verified; null counts as not used. */
    public static boolean isEnabled(CheckDigit checkDigit) {
        return checkDigit != null && checkDigit != NOT_USED;
    }

    /** True when the check digit stays in the data. */
    public static boolean isTransmitted(CheckDigit checkDigit) {
        return checkDigit == VERIFY_AND_TRANSMIT;
    }
}
