package com.evdazo.android.common.util.scanner;

/**
 * One read per trigger, or continuous reading that repeats a symbol after a timeout or never.
 */
public enum AimType {
    SINGLE, CONTINUOUS, CONTINUOUS_UNIQUE
}
