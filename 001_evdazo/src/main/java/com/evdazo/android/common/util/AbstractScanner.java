package com.evdazo.android.common.util;

import android.content.Context;
import android.view.KeyEvent;

import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;

/**
 * A device scanner: reads with a profile and hands the data to the receiver of the current scan.
 */
public abstract class AbstractScanner {
    protected ScannerResultReceiver scannerResultReceiver;

    public abstract void doScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile);

    public abstract void cancelScan(boolean damageScanner);

    public abstract void release();

    public abstract void resume(Context context);

    public abstract boolean isScanTriggered(int keyCode, KeyEvent event);

    /** The audio stream a good-read beep plays on. */
    public abstract int getBeepStreamType();
}
