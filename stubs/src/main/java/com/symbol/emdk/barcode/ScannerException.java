// Stand-in for the device SDK (EMDK barcode): a refused scanner call.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    private final ScannerResults result;

    public ScannerException(ScannerResults result) {
        super(result.name());
        this.result = result;
    }

    public ScannerResults getResult() {
        return result;
    }
}
