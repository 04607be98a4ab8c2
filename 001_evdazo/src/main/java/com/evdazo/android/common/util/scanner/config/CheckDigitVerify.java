package com.evdazo.android.common.util.scanner.config;

/**
 * The check-digit algorithm verified for Interleaved 2 of 5.
 */
public enum CheckDigitVerify {
    USS_CHECK_DIGIT, OPCC_CHECK_DIGIT
}
