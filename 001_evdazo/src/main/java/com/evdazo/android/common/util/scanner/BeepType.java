package com.evdazo.android.common.util.scanner;

/**
 * Which beeps a good read gives: the application's own, the scanner maker's, or both.
 */
public enum BeepType {
    APPLICATION, MANUFACTURER, BOTH;

    public boolean isManufacturerBeep() {
        return this != APPLICATION;
    }
}
