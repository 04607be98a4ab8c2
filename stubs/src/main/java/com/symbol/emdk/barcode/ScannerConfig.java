// Stand-in for the device SDK (EMDK barcode): a scanner's configuration, with the decoders and
// settings this project sets. The ordinals of UccLinkMode, SecurityLevel and CheckDigitType are the
// values the scan app takes for the same settings.
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public enum CheckDigitType { NO, USS, OPCC }

    public enum VerifyCheckDigit { NO, ONE, TWO }

    public enum SecurityLevel { LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3 }

    public enum Preamble { NONE, SYS_CHAR, COUNTRY_AND_SYS_CHAR }

    public enum CheckDigitScheme { MOD_11_10, MOD_10_10 }

    public enum UccLinkMode { LINK_FLAG_IGNORED, ALWAYS_LINKED, AUTO_DISCRIMINATE }

    public enum SupplementalMode { NO, ALWAYS, AUTO }

    public enum PickList { DISABLED, ENABLED }

    public enum AudioStreamType { MEDIA, RINGER, ALARM }

    public enum SkipOnUnSupported { NONE, ALL }

    public SkipOnUnSupported skipOnUnsupported = SkipOnUnSupported.NONE;
    public final DecoderParams decoderParams = new DecoderParams();
    public final ScanParams scanParams = new ScanParams();
    public final ReaderParams readerParams = new ReaderParams();

    public static class ScanParams {
        public String decodeAudioFeedbackUri = "";
        public AudioStreamType audioStreamType = AudioStreamType.MEDIA;
    }

    public static class ReaderParams {
        public final ReaderSpecific readerSpecific = new ReaderSpecific();

        public static class ReaderSpecific {
            public final ImagerSpecific imagerSpecific = new ImagerSpecific();
        }

        public static class ImagerSpecific {
            public PickList pickList = PickList.DISABLED;
        }
    }

    public static class DecoderParams {
        public static class BaseDecoder {
            /**
             * Every decoder starts disabled in this stub. A config read from a real scanner shows
             * the device's defaults, where decoders such as EAN-13 and Code 128 are on.
             */
            public boolean enabled;
        }

        public static class CodaBar extends BaseDecoder {
            public int length1, length2;
            public boolean notisEditing, clsiEditing, redundancy;
        }

        public static class Code11 extends BaseDecoder {
            public int length1, length2;
            public boolean redundancy, reportCheckDigit;
            public VerifyCheckDigit verifyCheckDigit = VerifyCheckDigit.NO;
        }

        public static class Code128 extends BaseDecoder {
            public int length1, length2;
            public boolean checkIsbtTable, enableEan128, enablePlain = true, redundancy;
            public SecurityLevel securityLevel = SecurityLevel.LEVEL_0;
        }

        public static class Code39 extends BaseDecoder {
            public int length1, length2;
            public boolean fullAscii, redundancy, reportCheckDigit, verifyCheckDigit;
            public SecurityLevel securityLevel = SecurityLevel.LEVEL_0;
        }

        public static class Code93 extends BaseDecoder {
            public int length1, length2;
            public boolean redundancy;
        }

        public static class CompositeAB extends BaseDecoder {
            public UccLinkMode uccLinkMode = UccLinkMode.LINK_FLAG_IGNORED;
        }

        public static class D2of5 extends BaseDecoder {
            public int length1, length2;
        }

        public static class Ean8 extends BaseDecoder {
            public boolean convertToEan13;
        }

        public static class I2of5 extends BaseDecoder {
            public int length1, length2;
            public boolean convertToEan13, redundancy, reportCheckDigit;
            public CheckDigitType verifyCheckDigit = CheckDigitType.NO;
        }

        public static class Matrix2of5 extends BaseDecoder {
            public int length1, length2;
            public boolean redundancy, reportCheckDigit, verifyCheckDigit;
        }

        public static class Msi extends BaseDecoder {
            public int length1, length2;
            public boolean redundancy, reportCheckDigit;
            public CheckDigitScheme checkDigitScheme = CheckDigitScheme.MOD_10_10;
        }

        public static class UkPostal extends BaseDecoder {
            public boolean reportCheckDigit;
        }

        public static class UsPostNet extends BaseDecoder {
            public boolean reportCheckDigit;
        }

        public static class Upca extends BaseDecoder {
            public boolean reportCheckDigit = true;
            public Preamble preamble = Preamble.SYS_CHAR;
        }

        public static class Upce0 extends BaseDecoder {
            public boolean reportCheckDigit = true, convertToUpca;
            public Preamble preamble = Preamble.NONE;
        }

        public static class Upce1 extends BaseDecoder {
            public boolean reportCheckDigit = true, convertToUpca;
            public Preamble preamble = Preamble.NONE;
        }

        public static class UpcEanParams {
            public boolean booklandCode, convertDataBarToUpcEan, couponCode, eanZeroExtend, linearDecode, randomWeightCheckDigit;
            public boolean supplemental2, supplemental5;
            public int booklandFormat, couponReport, supplementalRetries = 10;
            public SecurityLevel securityLevel = SecurityLevel.LEVEL_0;
            public SupplementalMode supplementalMode = SupplementalMode.NO;
        }

        public final BaseDecoder australianPostal = new BaseDecoder();
        public final BaseDecoder aztec = new BaseDecoder();
        public final BaseDecoder canadianPostal = new BaseDecoder();
        public final BaseDecoder chinese2of5 = new BaseDecoder();
        public final CodaBar codaBar = new CodaBar();
        public final Code11 code11 = new Code11();
        public final Code128 code128 = new Code128();
        public final Code39 code39 = new Code39();
        public final Code93 code93 = new Code93();
        public final CompositeAB compositeAB = new CompositeAB();
        public final BaseDecoder compositeC = new BaseDecoder();
        public final D2of5 d2of5 = new D2of5();
        public final BaseDecoder dataMatrix = new BaseDecoder();
        public final BaseDecoder dotCode = new BaseDecoder();
        public final BaseDecoder dutchPostal = new BaseDecoder();
        public final BaseDecoder ean13 = new BaseDecoder();
        public final Ean8 ean8 = new Ean8();
        public final BaseDecoder gs1Databar = new BaseDecoder();
        public final BaseDecoder gs1DatabarExp = new BaseDecoder();
        public final BaseDecoder gs1DatabarLim = new BaseDecoder();
        public final I2of5 i2of5 = new I2of5();
        public final BaseDecoder japanesePostal = new BaseDecoder();
        public final BaseDecoder korean3of5 = new BaseDecoder();
        public final Matrix2of5 matrix2of5 = new Matrix2of5();
        public final BaseDecoder maxiCode = new BaseDecoder();
        public final BaseDecoder microPDF = new BaseDecoder();
        public final BaseDecoder microQR = new BaseDecoder();
        public final Msi msi = new Msi();
        public final BaseDecoder pdf417 = new BaseDecoder();
        public final BaseDecoder qrCode = new BaseDecoder();
        public final BaseDecoder signature = new BaseDecoder();
        public final BaseDecoder tlc39 = new BaseDecoder();
        public final BaseDecoder triOptic39 = new BaseDecoder();
        public final UkPostal ukPostal = new UkPostal();
        public final Upca upca = new Upca();
        public final Upce0 upce0 = new Upce0();
        public final Upce1 upce1 = new Upce1();
        public final BaseDecoder us4State = new BaseDecoder();
        public final BaseDecoder us4StateFics = new BaseDecoder();
        public final BaseDecoder usPlanet = new BaseDecoder();
        public final UsPostNet usPostNet = new UsPostNet();
        public final BaseDecoder webCode = new BaseDecoder();
        public final UpcEanParams upcEanParams = new UpcEanParams();
    }
}
