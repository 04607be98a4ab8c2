package com.evdazo.android.common.util.scanner.config;

/**
 * How Codabar start and stop characters are reported.
 */
public enum StartStopCharOption {
    NOT_TRANSMITTED, ABCD_LOWER, ABCD_UPPER, ABCD_TNE
}
