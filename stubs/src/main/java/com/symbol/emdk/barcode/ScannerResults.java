// Stand-in for the device SDK (EMDK barcode): result codes of the scanner.
package com.symbol.emdk.barcode;

public enum ScannerResults {
    SUCCESS, FAILURE, SCANNER_NOT_ENABLED, SCANNER_IN_USE, SCANNER_DEINITIALIZED
}
