package com.evdazo.scanner;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.SystemPropertiesProxy;

/**
 * Whether something is plugged into the left or right connector of a wearable terminal, as the
 * device reports it in its properties (sys.wt6000.connector.left/right, "1" when connected).
 */
public class ZebraWT6000ConnectorDetection {

    public static String getLeftConnected() {
        return connected("left");
    }

    public static String getRightConnected() {
        return connected("right");
    }

    /** "1" when the device reports the connector in use, "0" otherwise. */
    private static String connected(String side) {
        return "1".equals(SystemPropertiesProxy.get(MclAndroidApplication.getAppContext(), "sys.wt6000.connector." + side)) ? "1" : "0";
    }
}
