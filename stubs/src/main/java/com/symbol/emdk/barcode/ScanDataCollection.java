// Stand-in for the device SDK (EMDK barcode): what one read decoded.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {
    public enum LabelType {
        AUSPOSTAL, AZTEC, BOOKLAND, CANPOSTAL, CODABAR, CODE11, CODE128, CODE39, CODE93, COMPOSITE_AB, COMPOSITE_C,
        D2OF5, DATAMATRIX, DOTCODE, DUTCHPOSTAL, EAN128, EAN13, EAN8, GS1_DATABAR, GS1_DATABAR_EXP, GS1_DATABAR_LIM,
        GS1_DATAMATRIX, GS1_QRCODE, I2OF5, IATA2OF5, ISBT128, JAPPOSTAL, MATRIX_2OF5, MAXICODE, MICROPDF, MICROQR, MSI,
        PDF417, QRCODE, TLC39, TRIOPTIC39, UKPOSTAL, UPCA, UPCE0, UPCE1, USPOSTNET, UNDEFINED
    }

    public static class ScanData {
        private final String data;
        private final LabelType labelType;

        ScanData(String data, LabelType labelType) {
            this.data = data;
            this.labelType = labelType;
        }

        public String getData() {
            return data;
        }

        public LabelType getLabelType() {
            return labelType;
        }
    }

    private final ScannerResults result;
    private final ArrayList<ScanData> scanData = new ArrayList<>();

    /**
     * This collection holds at most one ScanData per read. The EMDK's collection can hold several
     * labels from one read.
     */
    ScanDataCollection(ScannerResults result, ScanData data) {
        this.result = result;
        if (data != null) {
            scanData.add(data);
        }
    }

    public ScannerResults getResult() {
        return result;
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }
}
