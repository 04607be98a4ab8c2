// Stand-in for the physical world: the barcode held in front of the device's scan window, which
// both scanner stand-ins (the EMDK Scanner and the scan app) decode. It stays in view until it is
// taken away.
package com.symbol.emdk.barcode;

public final class BarcodeInView {
    private static ScanDataCollection.LabelType labelType;
    private static String data;

    private BarcodeInView() {
    }

    public static synchronized void present(ScanDataCollection.LabelType type, String barcodeData) {
        labelType = type;
        data = barcodeData;
    }

    public static synchronized void takeAway() {
        labelType = null;
        data = null;
    }

    /** The label type in view; null when nothing is in view. */
    public static synchronized ScanDataCollection.LabelType labelType() {
        return labelType;
    }

    public static synchronized String data() {
        return data;
    }

    /**
     * True when a decoder for the label type is enabled in the configuration: the decoder field
     * whose name matches the label type's, e.g. EAN13 and ean13; EAN128 is Code 128 with EAN-128.
     */
    public static boolean decodes(ScannerConfig config, ScanDataCollection.LabelType type) {
        if (type == ScanDataCollection.LabelType.EAN128) {
            return config.decoderParams.code128.enabled && config.decoderParams.code128.enableEan128;
        }
        String name = type.name().replace("_", "");
        for (java.lang.reflect.Field field : ScannerConfig.DecoderParams.class.getFields()) {
            if (field.getName().equalsIgnoreCase(name) && ScannerConfig.DecoderParams.BaseDecoder.class.isAssignableFrom(field.getType())) {
                try {
                    return ((ScannerConfig.DecoderParams.BaseDecoder) field.get(config.decoderParams)).enabled;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
