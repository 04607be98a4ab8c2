package com.evdazo.scanner;

/**
 * How the application gets its DataWedge scanner.
 */
public final class DWScanners {
    private DWScanners() {
    }

    /** A scanner that drives DataWedge, registered for its notifications. */
    public static DWScanner create() {
        return new DWScanner();
    }
}
