package com.evdazo.android.common.util.scanner;

/**
 * Receives what a scanner reads.
 */
public interface ScannerResultReceiver {
    void scanComplete(String data, ScannerSymbology symbology, String aim);

    void onTriggerRelease();

    /** True when the receiver wants a new read each time the scanner is ready again. */
    boolean isAutoTrigger();
}
