// Stand-in for the device SDK (EMDK barcode): a scanner's state change.
package com.symbol.emdk.barcode;

public class StatusData {
    public enum ScannerStates { DISABLED, IDLE, WAITING, SCANNING, ERROR }

    private final ScannerStates state;

    StatusData(ScannerStates state) {
        this.state = state;
    }

    public ScannerStates getState() {
        return state;
    }
}
