// Stand-in for the device SDK (EMDK): the checked error of EMDK calls.
package com.symbol.emdk;

public class EMDKException extends Exception {
    public EMDKException(String message) {
        super(message);
    }
}
