// Stand-in for the device SDK (EMDK): reports the versions of EMDK, MX and the barcode service
// that the device declares in its system properties (ro.symbol.emdk.version,
// ro.symbol.mx.version, ro.symbol.barcode.version); null where the device declares none.
package com.symbol.emdk;

import android.os.SystemProperties;

public class VersionManager extends EMDKBase {
    public enum VERSION_TYPE { EMDK, MX, BARCODE }

    public String getVersion(VERSION_TYPE type) {
        String value = SystemProperties.get("ro.symbol." + type.name().toLowerCase() + ".version");
        return value.isEmpty() ? null : value;
    }
}
