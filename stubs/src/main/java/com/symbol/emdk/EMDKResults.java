// Stand-in for the device SDK (EMDK): the result of an EMDK call, with MX's status XML.
package com.symbol.emdk;

public class EMDKResults {
    /**
     * Only five status codes exist in this stub. The EMDK's STATUS_CODE enum has many more.
     */
    public enum STATUS_CODE { SUCCESS, FAILURE, CHECK_XML, EMDK_NOT_OPENED, PREVIOUS_REQUEST_IN_PROGRESS }

    public enum EXTENDED_STATUS_CODE { NONE, PROFILE_NOT_FOUND_IN_CONFIG }

    public STATUS_CODE statusCode;
    public EXTENDED_STATUS_CODE extendedStatusCode = EXTENDED_STATUS_CODE.NONE;
    private final String statusString;
    private final int totalFeatures;
    private final int successFeatures;

    public EMDKResults(STATUS_CODE statusCode, String statusString, int totalFeatures, int successFeatures) {
        this.statusCode = statusCode;
        this.statusString = statusString;
        this.totalFeatures = totalFeatures;
        this.successFeatures = successFeatures;
    }

    public String getStatusString() {
        return statusString;
    }

    public String getExtendedStatusMessage() {
        return extendedStatusCode.name();
    }

    public int getTotalFeaturesCount() {
        return totalFeatures;
    }

    public int getSuccessFeaturesCount() {
        return successFeatures;
    }
}
