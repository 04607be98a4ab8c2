// Stand-in for the device SDK (EMDK): the common type of the features that EMDKManager hands out.
package com.symbol.emdk;

public abstract class EMDKBase {
}
