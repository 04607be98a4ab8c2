package com.evdazo.android.common.util.scanner.config;

/**
 * The MSI check digits verified.
 */
public enum MSICheckDigitNumber {
    SINGLE_MOD10, DOUBLE_MOD10, MOD11_THEN_MOD10
}
