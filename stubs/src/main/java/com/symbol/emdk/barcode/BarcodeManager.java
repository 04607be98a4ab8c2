// Stand-in for the device SDK (EMDK barcode): hands out the device's scanner.
package com.symbol.emdk.barcode;

import android.content.Context;

import com.symbol.emdk.EMDKBase;

public class BarcodeManager extends EMDKBase {
    public enum DeviceIdentifier { DEFAULT }

    private final Scanner scanner = new Scanner();

    public BarcodeManager(Context context) {
    }

    public Scanner getDevice(DeviceIdentifier identifier) {
        return scanner;
    }
}
