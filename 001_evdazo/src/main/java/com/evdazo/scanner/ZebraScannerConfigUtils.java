/*
 * Turns an app scanner profile into an EMDK barcode ScannerConfig, and maps decoded label types
 * back to app symbologies and identifier strings. applyScannerConfig drives the forward path: it
 * reads the scanner's current config, switches every decoder off with resetScannerConfig, and then
 * either switches them all on or walks the profile's enabled symbologies through lazyInitConfig
 * and applyConfig before writing the result back with setConfig. applyConfig calls the small
 * converters for check digit, verify count, security level and preamble, and all UPC/EAN
 * symbologies share one upcEanParams block. The class holds no state of its own: every method is
 * static and edits only the ScannerConfig it is given. getConfigString and printConfig walk the
 * decoder fields by reflection to log the config.
 */
package com.evdazo.scanner;

import android.util.Log;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;
import com.evdazo.manager.AppManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;

import java.lang.reflect.Field;

/**
 * Package-private static helpers with no instance state, so callers in this package use them
 * without creating an object.
 */
class ZebraScannerConfigUtils {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "MOTO-SCANNER-CONFIG";

    /**
     * Throws ScannerException when reading or writing the scanner config fails, so a failure in
     * setConfig leaves the scanner on whatever config it had before.
     */
    static void applyScannerConfig(ScannerProfile scannerProfile, Scanner activeScanner) throws ScannerException{
        // The reset has to come first: applyConfig only ever switches decoders on. Without the
        // reset, decoders left on by an earlier profile would stay active.
        ScannerConfig scannerConfig = resetScannerConfig(activeScanner.getConfig());

        // With no profile, every decoder is enabled. enableAllScannerConfig never touches
        // code128.enableEan128, so that flag stays false from the reset.
        if (scannerProfile == null) {
            Log.d(TAG, Thread.currentThread().getName() + " - No scanner profile. Enable all symbologies");
            activeScanner.setConfig(enableAllScannerConfig(scannerConfig));
        } else {
            // Set on the profile path only. With ALL, the EMDK skips unsupported settings instead
            // of rejecting them, so the wider per-symbology options can still be applied on
            // devices that lack some of them.
            scannerConfig.skipOnUnsupported = ScannerConfig.SkipOnUnSupported.ALL;

            // The return value is ignored because lazyInitConfig edits scannerConfig in place.
            lazyInitConfig(scannerProfile, scannerConfig);
            Log.d(TAG, Thread.currentThread().getName() + " - scanner.setConfig");
            activeScanner.setConfig(scannerConfig);
        }
    }



    /**
     * Clears the enabled flag of every decoder listed, plus the EAN-128 sub-flag of Code 128, and
     * sets the decode audio feedback URI. Lengths, check-digit and other per-decoder settings are
     * kept from the incoming config. Returns the same object it was given, so calls can be
     * chained.
     */
    static ScannerConfig resetScannerConfig(ScannerConfig config) {
        config.decoderParams.australianPostal.enabled = false;
        config.decoderParams.aztec.enabled = false;
        config.decoderParams.canadianPostal.enabled = false;
        config.decoderParams.chinese2of5.enabled = false;
        config.decoderParams.codaBar.enabled = false;
        config.decoderParams.code11.enabled = false;
        config.decoderParams.code128.enabled = false;
        config.decoderParams.code128.enableEan128 =false;
        config.decoderParams.code39.enabled = false;
        config.decoderParams.code93.enabled = false;
        config.decoderParams.compositeAB.enabled = false;
        config.decoderParams.compositeC.enabled = false;
        config.decoderParams.d2of5.enabled = false;
        config.decoderParams.dataMatrix.enabled = false;
        // The dotCode decoder is only touched when the app manager reports EMDK 7.2 or later. The
        // cast assumes the global manager is an AppManager and throws ClassCastException
        // otherwise. The same check guards dotCode in enableAllScannerConfig and applyConfig.
        if (((AppManager) AbstractAppManager.getManager()).isAtLeastEmdk(7, 2)) {
            config.decoderParams.dotCode.enabled = false;
        }
        config.decoderParams.dutchPostal.enabled = false;
        config.decoderParams.ean13.enabled = false;
        config.decoderParams.ean8.enabled = false;
        config.decoderParams.gs1Databar.enabled = false;
        config.decoderParams.gs1DatabarExp.enabled = false;
        config.decoderParams.gs1DatabarLim.enabled = false;
        config.decoderParams.i2of5.enabled = false;
        config.decoderParams.japanesePostal.enabled = false;
        config.decoderParams.korean3of5.enabled = false;
        config.decoderParams.matrix2of5.enabled = false;
        config.decoderParams.maxiCode.enabled = false;
        config.decoderParams.microPDF.enabled = false;
        config.decoderParams.microQR.enabled = false;
        config.decoderParams.msi.enabled = false;
        config.decoderParams.pdf417.enabled = false;
        config.decoderParams.qrCode.enabled = false;
        config.decoderParams.signature.enabled = false;
        config.decoderParams.tlc39.enabled = false;
        config.decoderParams.triOptic39.enabled = false;
        config.decoderParams.ukPostal.enabled = false;
        config.decoderParams.upca.enabled = false;
        config.decoderParams.upce0.enabled = false;
        config.decoderParams.upce1.enabled = false;
        config.decoderParams.us4State.enabled = false;
        config.decoderParams.us4StateFics.enabled = false;
        config.decoderParams.usPlanet.enabled = false;
        config.decoderParams.usPostNet.enabled = false;
        config.decoderParams.webCode.enabled = false;
        // Every reset points decode audio feedback at an app content URI, so this sound applies
        // whether or not a profile is given.
        config.scanParams.decodeAudioFeedbackUri = "content://com.evdazo.android.shared_data/ZebraScanner/audioFeedback";
        return config;
    }

    /**
     * Mirrors resetScannerConfig with true, covering the same decoder list, and only sets enabled
     * flags. Used only for the no-profile case.
     */
    private static ScannerConfig enableAllScannerConfig(ScannerConfig config) {
        config.decoderParams.australianPostal.enabled = true;
        config.decoderParams.aztec.enabled = true;
        config.decoderParams.canadianPostal.enabled = true;
        config.decoderParams.chinese2of5.enabled = true;
        config.decoderParams.codaBar.enabled = true;
        config.decoderParams.code11.enabled = true;
        config.decoderParams.code128.enabled = true;
        config.decoderParams.code39.enabled = true;
        config.decoderParams.code93.enabled = true;
        config.decoderParams.compositeAB.enabled = true;
        config.decoderParams.compositeC.enabled = true;
        config.decoderParams.d2of5.enabled = true;
        config.decoderParams.dataMatrix.enabled = true;
        if (((AppManager) AbstractAppManager.getManager()).isAtLeastEmdk(7, 2)) {
            config.decoderParams.dotCode.enabled = true;
        }
        config.decoderParams.dutchPostal.enabled = true;
        config.decoderParams.ean13.enabled = true;
        config.decoderParams.ean8.enabled = true;
        config.decoderParams.gs1Databar.enabled = true;
        config.decoderParams.gs1DatabarExp.enabled = true;
        config.decoderParams.gs1DatabarLim.enabled = true;
        config.decoderParams.i2of5.enabled = true;
        config.decoderParams.japanesePostal.enabled = true;
        config.decoderParams.korean3of5.enabled = true;
        config.decoderParams.matrix2of5.enabled = true;
        config.decoderParams.maxiCode.enabled = true;
        config.decoderParams.microPDF.enabled = true;
        config.decoderParams.microQR.enabled = true;
        config.decoderParams.msi.enabled = true;
        config.decoderParams.pdf417.enabled = true;
        config.decoderParams.qrCode.enabled = true;
        config.decoderParams.signature.enabled = true;
        config.decoderParams.tlc39.enabled = true;
        config.decoderParams.triOptic39.enabled = true;
        config.decoderParams.ukPostal.enabled = true;
        config.decoderParams.upca.enabled = true;
        config.decoderParams.upce0.enabled = true;
        config.decoderParams.upce1.enabled = true;
        config.decoderParams.us4State.enabled = true;
        config.decoderParams.us4StateFics.enabled = true;
        config.decoderParams.usPlanet.enabled = true;
        config.decoderParams.usPostNet.enabled = true;
        config.decoderParams.webCode.enabled = true;
        return config;
    }

    /**
     * Full profile path: each enabled symbology is applied with its own ScannerSymbologyConfig,
     * and then pick-list mode is set. Expects a non-null profile, since the log line already calls
     * getProfileName.
     */
    private static ScannerConfig lazyInitConfig(ScannerProfile scannerProfile, ScannerConfig config) {
        Log.d(TAG, Thread.currentThread().getName() + "lazyInit :" + scannerProfile.getProfileName());
        // Null entries in the enabled set are skipped. The order in which the set is walked
        // matters: symbologies that write the same fields (Code128 and UCC_EAN128, or the five
        // UPC/EAN types sharing upcEanParams) leave the values of whichever comes last.
        for (ScannerSymbology symbology : scannerProfile.getEnabledSymbologies()) {
            if (symbology != null) {
                ScannerSymbologyConfig symbologyConfig = scannerProfile.getSymbologyConfig(symbology);
                // The contains check is repeated on every pass. It tells the Code128 case whether
                // UCC_EAN128 is also enabled, so plain Code 128 can keep EAN-128 decoding on.
                applyConfig(config, symbologyConfig, symbology, scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128));
            }
        }

        // Always written, whatever the symbologies, so a profile without pick-list mode actively
        // sets DISABLED rather than keeping the scanner's earlier value.
        config.readerParams.readerSpecific.imagerSpecific.pickList =
                scannerProfile.isPickListMode() ? ScannerConfig.PickList.ENABLED : ScannerConfig.PickList.DISABLED;
        return config;
    }

    /**
     * Same walk as lazyInitConfig, but it passes a null symbology config. Only enabled flags and
     * the few settings applyConfig writes outside its null checks change (composite link mode, the
     * Code 128 flags for composites, Postnet check-digit report). Lengths, check digits and
     * upcEanParams keep their current values, and pick-list mode is not touched.
     */
    static ScannerConfig lazySoftInitConfig(ScannerProfile scannerProfile, ScannerConfig config) {
        Log.d(TAG, Thread.currentThread().getName() + "lazyInit :" + scannerProfile.getProfileName());
        for (ScannerSymbology symbology : scannerProfile.getEnabledSymbologies()) {
            if (symbology != null) {
                applyConfig(config, null, symbology, scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128));
            }
        }
        return config;
    }

    /**
     * Picks the decoder check-digit type. NOT_USED gives NO whatever the verify value. Otherwise
     * OPCC_CHECK_DIGIT gives OPCC and anything else, null included, gives USS. For example, any
     * non-NOT_USED check digit with a null verify returns USS.
     */
    public static ScannerConfig.CheckDigitType fromMcl(CheckDigit checkDigit, CheckDigitVerify checkDigitVerify)  {
        if (checkDigit == CheckDigit.NOT_USED) {
            return ScannerConfig.CheckDigitType.NO;
        } else if (checkDigitVerify == CheckDigitVerify.OPCC_CHECK_DIGIT) {
            return ScannerConfig.CheckDigitType.OPCC;
        } else {
            return ScannerConfig.CheckDigitType.USS;
        }
    }

    /**
     * Turns a count of check digits into the verify enum. Null, 0, 3 or any other value gives NO,
     * 1 gives ONE and 2 gives TWO. The comparisons unbox num, which is safe here only because null
     * is handled first.
     */
    public static ScannerConfig.VerifyCheckDigit verifyCheckDigitFromMcl( Integer num)  {
        if (num == null) {
            return ScannerConfig.VerifyCheckDigit.NO;
        } else {
        if (num ==  1) {
            return ScannerConfig.VerifyCheckDigit.ONE;
        } else if (num ==  2) {
            return ScannerConfig.VerifyCheckDigit.TWO;
        } else {
            return ScannerConfig.VerifyCheckDigit.NO;
        }
        }
    }

    /**
     * Maps 1, 2 and 3 to LEVEL_1 to LEVEL_3. Null, 0 or any out-of-range value such as 4 falls
     * back to LEVEL_0. Code 128 and Code 39 reuse the UPC/EAN security value through this method.
     */
    public static ScannerConfig.SecurityLevel securityLevel( Integer upcEanSecurity)  {
        if (upcEanSecurity == null) {
            return ScannerConfig.SecurityLevel.LEVEL_0;
        } else {
            if (upcEanSecurity ==  1) {
                return ScannerConfig.SecurityLevel.LEVEL_1;
            } else if (upcEanSecurity ==  2) {
                return ScannerConfig.SecurityLevel.LEVEL_2;
            } else if (upcEanSecurity ==  3) {
                return ScannerConfig.SecurityLevel.LEVEL_3;
            } else {
                return ScannerConfig.SecurityLevel.LEVEL_0;
            }
        }
    }

    /**
     * ADD_SYSTEM_CHAR gives SYS_CHAR and ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR gives
     * COUNTRY_AND_SYS_CHAR. Null and any other preamble give NONE.
     */
    private static ScannerConfig.Preamble fromMcl(UPCPreamble preamble)  {
        if (preamble == null) {
            return ScannerConfig.Preamble.NONE;
        } else if (preamble == UPCPreamble.ADD_SYSTEM_CHAR) {
            return ScannerConfig.Preamble.SYS_CHAR;
        } else if (preamble == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR) {
            return ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR;
        } else {
            return ScannerConfig.Preamble.NONE;
        }
    }

    /**
     * Switches on the decoder for one symbology and, when symbologyConfig is not null, copies its
     * settings across. Every length1/length2 pair gets the profile's minimum and maximum length in
     * that order. The uccEan128 flag only matters in the Code128 case.
     */
    private static void applyConfig(ScannerConfig config, ScannerSymbologyConfig symbologyConfig, ScannerSymbology scannerSymbology, boolean uccEan128) {

        // The shared UPC/EAN block is filled before the switch, for any of these five symbologies.
        // This lets the UPC_A case below override convertDataBarToUpcEan.
        if (scannerSymbology == ScannerSymbology.UPC_A || scannerSymbology == ScannerSymbology.UPC_E0 || scannerSymbology == ScannerSymbology.UPC_E1 || scannerSymbology == ScannerSymbology.EAN_8 || scannerSymbology == ScannerSymbology.EAN_13) {
            setupUPC_EAN_Params(symbologyConfig, config.decoderParams.upcEanParams);
        }
        // A switch on a null symbology would throw NullPointerException. Both callers skip null
        // entries before calling here.
        switch (scannerSymbology) {
            case Standard2Of5:
                config.decoderParams.d2of5.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.d2of5.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.d2of5.length2 = symbologyConfig.getMaxLength();
                }
                break;
            case Interleaved2Of5:
                config.decoderParams.i2of5.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.i2of5.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.i2of5.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.i2of5.convertToEan13 = symbologyConfig.isConvertToEAN13();
                    // The transmit flag and the verify type both come from the same CheckDigit
                    // value, so NOT_USED gives check-digit type NO through fromMcl.
                    config.decoderParams.i2of5.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                    config.decoderParams.i2of5.verifyCheckDigit = fromMcl(symbologyConfig.getCheckDigit(), symbologyConfig.getCheckDigitVerify());
                    config.decoderParams.i2of5.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case AustalianPostal:
                config.decoderParams.australianPostal.enabled = true;
                break;
            case Aztec:
                config.decoderParams.aztec.enabled = true;
                break;
            case BritishPostal:
                config.decoderParams.ukPostal.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.ukPostal.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                }
                break;
            case CanadianPostal:
                config.decoderParams.canadianPostal.enabled = true;
                break;
            case Codabar:
                config.decoderParams.codaBar.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.codaBar.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.codaBar.length2 = symbologyConfig.getMaxLength();
                    // The start/stop characters are stripped (notisEditing) only when the profile
                    // says NOT_TRANSMITTED.
                    config.decoderParams.codaBar.notisEditing = symbologyConfig.getStartStopCharOption() == StartStopCharOption.NOT_TRANSMITTED;
                    config.decoderParams.codaBar.clsiEditing = symbologyConfig.getCodabar_clsiFormatting();
                    config.decoderParams.codaBar.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case Code11:
                config.decoderParams.code11.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.code11.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.code11.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.code11.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                    // Unlike the other check-digit cases, Code 11 takes its verify setting from a
                    // count (getCode11_checkDigitNumber) through verifyCheckDigitFromMcl.
                    config.decoderParams.code11.verifyCheckDigit = verifyCheckDigitFromMcl( symbologyConfig.getCode11_checkDigitNumber());
                    config.decoderParams.code11.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case Code128:
                config.decoderParams.code128.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.code128.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.code128.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.code128.checkIsbtTable = symbologyConfig.getCode128_isbtSubType();
                    config.decoderParams.code128.securityLevel = securityLevel(symbologyConfig.getUpcEan_security());
                    // EAN-128 stays on for plain Code 128 if UCC_EAN128 is also in the profile, or
                    // if the EAN sub-type flag is true. A null sub-type counts as false. For
                    // example, with uccEan128=false and sub-type null, the result is false.
                    config.decoderParams.code128.enableEan128 = uccEan128  || (symbologyConfig.getCode128_eanSubType() != null && symbologyConfig.getCode128_eanSubType());
                    config.decoderParams.code128.enablePlain = true;
                    config.decoderParams.code128.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case UCC_EAN128:
                // UCC_EAN128 has no decoder of its own. It drives the code128 decoder, forcing
                // both EAN-128 and plain decoding on.
                config.decoderParams.code128.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.code128.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.code128.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.code128.checkIsbtTable = symbologyConfig.getCode128_isbtSubType();
                    config.decoderParams.code128.securityLevel = securityLevel(symbologyConfig.getUpcEan_security());
                    config.decoderParams.code128.enableEan128 = true;
                    config.decoderParams.code128.enablePlain = true;
                    config.decoderParams.code128.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case TCIFLinkedCode39:
                config.decoderParams.tlc39.enabled = true;
                break;
            case Code39:
                config.decoderParams.code39.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.code39.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.code39.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.code39.fullAscii = symbologyConfig.getCode39_fullAsciiConversion();
                    config.decoderParams.code39.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                    // Verification is on whenever the check digit is enabled. Transmission is set
                    // separately from the same value on the line above.
                    config.decoderParams.code39.verifyCheckDigit = CheckDigit.isEnabled(symbologyConfig.getCheckDigit());
                    config.decoderParams.code39.securityLevel = securityLevel(symbologyConfig.getUpcEan_security());
                    config.decoderParams.code39.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case Code93:
                config.decoderParams.code93.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.code93.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.code93.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.code93.redundancy = symbologyConfig.isRedundancyEnabled();
                }
                break;
            case CompositeAB:
                // Composite symbologies also switch on the code128 decoder with EAN-128, whether
                // or not symbologyConfig is null. The link flag is always set to ignored.
                config.decoderParams.compositeAB.enabled = true;
                config.decoderParams.compositeAB.uccLinkMode = ScannerConfig.UccLinkMode.LINK_FLAG_IGNORED;
                config.decoderParams.code128.enabled = true;
                config.decoderParams.code128.enableEan128 = true;
                break;
            case CompositeC:
                config.decoderParams.compositeC.enabled = true;
                config.decoderParams.compositeAB.uccLinkMode = ScannerConfig.UccLinkMode.LINK_FLAG_IGNORED;
                config.decoderParams.code128.enabled = true;
                config.decoderParams.code128.enableEan128 = true;
                break;
            case Datamatrix:
                config.decoderParams.dataMatrix.enabled = true;
                break;
            case DutchPostal:
                config.decoderParams.dutchPostal.enabled = true;
                break;
            case EAN_13:
                config.decoderParams.ean13.enabled = true;
                break;
            case EAN_8:
                config.decoderParams.ean8.enabled = true;
                if (symbologyConfig != null) {
                    // For EAN-8, the profile's convert-to-EAN13 flag drives zero extension in the
                    // shared upcEanParams block.
                    config.decoderParams.upcEanParams.eanZeroExtend = symbologyConfig.isConvertToEAN13();
                }
                break;
            case JapanPostal:
                config.decoderParams.japanesePostal.enabled = true;
                break;
            case Matrix2Of5:
                config.decoderParams.matrix2of5.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.matrix2of5.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.matrix2of5.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.matrix2of5.redundancy = symbologyConfig.isRedundancyEnabled();
                    config.decoderParams.matrix2of5.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                    config.decoderParams.matrix2of5.verifyCheckDigit = symbologyConfig.isCheckDigitReport();
                }
                break;
            case Maxicode:
                config.decoderParams.maxiCode.enabled = true;
                break;
            case Micro_PDF:
                config.decoderParams.microPDF.enabled = true;
                break;
            case PDF417:
                config.decoderParams.pdf417.enabled = true;
                break;
            case MicroQRCode:
                config.decoderParams.microQR.enabled = true;
                break;
            case QRCode:
                config.decoderParams.qrCode.enabled = true;
                break;
            // Plessey falls through to MSI, so both enable the same msi decoder with the same
            // settings.
            case Plessey:
            case MSI:
                config.decoderParams.msi.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.msi.length1 = symbologyConfig.getMinLength();
                    config.decoderParams.msi.length2 = symbologyConfig.getMaxLength();
                    config.decoderParams.msi.redundancy = symbologyConfig.isRedundancyEnabled();
                    config.decoderParams.msi.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                    // Only MOD11_THEN_MOD10 selects MOD_11_10. Any other value, null included,
                    // selects MOD_10_10.
                    config.decoderParams.msi.checkDigitScheme = symbologyConfig.getMsi_checkDigitNumber() == MSICheckDigitNumber.MOD11_THEN_MOD10 ? ScannerConfig.CheckDigitScheme.MOD_11_10 : ScannerConfig.CheckDigitScheme.MOD_10_10;
                }
                break;
            case Postnet:
                config.decoderParams.usPostNet.enabled = true;
                // The Postnet check digit is always reported, even with a null symbology config.
                config.decoderParams.usPostNet.reportCheckDigit = true;
                break;
            case RSS14:
                config.decoderParams.gs1Databar.enabled = true;
                break;
            case RSSExpanded:
                config.decoderParams.gs1DatabarExp.enabled = true;
                break;
            case RSSLimited:
                config.decoderParams.gs1DatabarLim.enabled = true;
                break;
            case Trioptic39:
                config.decoderParams.triOptic39.enabled = true;
                break;
            case UPC_A:
                config.decoderParams.upca.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.upca.reportCheckDigit = symbologyConfig.isCheckDigitReport();
                    // Convert-to-EAN13 takes priority over the profile preamble. For example, with
                    // convert on and preamble ADD_SYSTEM_CHAR, the result is COUNTRY_AND_SYS_CHAR.
                    // The UPC-E0 and UPC-E1 cases follow the same rule.
                    config.decoderParams.upca.preamble = symbologyConfig.isConvertToEAN13() ? ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR : fromMcl(symbologyConfig.getUpc_Preamble());
                    // This runs after setupUPC_EAN_Params, so for UPC_A the shared flag ends up
                    // following convert-to-EAN13 rather than the convert-to-UPC-A value written
                    // there.
                    config.decoderParams.upcEanParams.convertDataBarToUpcEan = symbologyConfig.isConvertToEAN13();
                }
                break;
            case UPC_E0:
                config.decoderParams.upce0.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.upce0.reportCheckDigit = symbologyConfig.isCheckDigitReport();
                    config.decoderParams.upce0.convertToUpca = symbologyConfig.isConvertToUpcA();
                    config.decoderParams.upce0.preamble = symbologyConfig.isConvertToEAN13() ? ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR : fromMcl(symbologyConfig.getUpc_Preamble());
                }
                break;
            case UPC_E1:
                config.decoderParams.upce1.enabled = true;
                if (symbologyConfig != null) {
                    config.decoderParams.upce1.reportCheckDigit = symbologyConfig.isCheckDigitReport();
                    config.decoderParams.upce1.convertToUpca = symbologyConfig.isConvertToUpcA();
                    config.decoderParams.upce1.preamble = symbologyConfig.isConvertToEAN13() ? ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR : fromMcl(symbologyConfig.getUpc_Preamble());
                }
                break;
            case DotCode:
                // The same version guard as in resetScannerConfig: on older EMDK versions, DotCode
                // in a profile changes nothing.
                if (((AppManager) AbstractAppManager.getManager()).isAtLeastEmdk(7, 2)) {
                    config.decoderParams.dotCode.enabled = true;
                }
                break;
            // Symbologies with no case here, such as Bookland, IATA, GS1Datamatrix, GS1QRCode,
            // ISPT128 and UNKNOWN, leave the config unchanged.
            default:
                break;
        }
    }

    /**
     * Fills the shared UPC/EAN block from one symbology config and returns the same block. A null
     * block returns null, and a null config returns the block unchanged. Null Boolean getters
     * count as false.
     */
    private static ScannerConfig.DecoderParams.UpcEanParams setupUPC_EAN_Params(ScannerSymbologyConfig symbologyConfig, ScannerConfig.DecoderParams.UpcEanParams upcEanParams) {
        Log.v(TAG, "symbologyConfig="+symbologyConfig);
        if (upcEanParams == null) {
            return null;
        }
        if (symbologyConfig == null) {
            return upcEanParams;
        }
        upcEanParams.booklandCode = symbologyConfig.getUpcEan_bookland() != null && symbologyConfig.getUpcEan_bookland();
        // The DataBar conversion follows the convert-to-UPC-A flag here. The UPC_A case in
        // applyConfig later overwrites it for that symbology.
        upcEanParams.convertDataBarToUpcEan = symbologyConfig.isConvertToUpcA();
        upcEanParams.couponCode = symbologyConfig.getUpcEan_coupon() != null && symbologyConfig.getUpcEan_coupon();
        upcEanParams.linearDecode = symbologyConfig.getUpcEan_linear() != null && symbologyConfig.getUpcEan_linear();
        upcEanParams.securityLevel = securityLevel(symbologyConfig.getUpcEan_security());
        // SUPPLEMENTAL_2_PLUS_5 sets both supplemental flags. For example, SUPPLEMENTAL_5 gives
        // supplemental2=false and supplemental5=true, and the mode below then becomes AUTO.
        upcEanParams.supplemental2 = symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2 || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
        upcEanParams.supplemental5 = symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_5 || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
        // The mode is AUTO when either supplemental length is on, and NO when neither is,
        // including a null supplemental setting.
        upcEanParams.supplementalMode = upcEanParams.supplemental2 || upcEanParams.supplemental5 ? ScannerConfig.SupplementalMode.AUTO : ScannerConfig.SupplementalMode.NO;
        return upcEanParams;
    }

    // AIM symbology identifier for a decoded label type
    static String aimFromLabel(ScanDataCollection.LabelType labelType) {
        // The three DataBar types all give e0, and UPC-A, E0 and E1 fall through to the same E0 as
        // EAN-13. QR and Micro QR both give Q. Any label type not listed, such as AZTEC, gives an
        // empty string. A null labelType throws NullPointerException from the switch.
        switch (labelType) {
            case BOOKLAND:
                return "X0";
            case CODABAR:
                return "F0";
            case CODE11:
                return "H";
            case CODE128:
                return "C0";
            case CODE39:
                return "A0";
            case CODE93:
                return "G";
            case DATAMATRIX:
                return "d";
            case EAN128:
                return "C1";
            case EAN13:
                return "E0";
            case EAN8:
                return "E4";
            case GS1_DATABAR:
                return "e0";
            case GS1_DATABAR_EXP:
                return "e0";
            case GS1_DATABAR_LIM:
                return "e0";
            case I2OF5:
                return "I0";
            case MAXICODE:
                return "U";
            case MICROQR:
                return "Q";
            case MSI:
                return "M";
            case PDF417:
                return "L";
            case QRCODE:
                return "Q";
            case UPCA:
            case UPCE0:
            case UPCE1:
                return "E0";
            default: return "";
        }
    }

    /**
     * One-to-one mapping from the EMDK label type to the app symbology. Unknown labels give
     * UNKNOWN. A null argument throws NullPointerException from the switch, unlike the String
     * overload below.
     */
    static ScannerSymbology mclSymbologyFromLabel(ScanDataCollection.LabelType labelType) {
        switch (labelType) {
            case AZTEC:
                return ScannerSymbology.Aztec;
            case BOOKLAND:
                return ScannerSymbology.Bookland;
            case CANPOSTAL:
                return ScannerSymbology.CanadianPostal;
            case CODABAR:
                return ScannerSymbology.Codabar;
            case CODE11:
                return ScannerSymbology.Code11;
            case CODE128:
                return ScannerSymbology.Code128;
            case CODE39:
                return ScannerSymbology.Code39;
            case CODE93:
                return ScannerSymbology.Code93;
            case COMPOSITE_AB:
                return ScannerSymbology.CompositeAB;
            case COMPOSITE_C:
                return ScannerSymbology.CompositeC;
            case D2OF5:
                return ScannerSymbology.Standard2Of5;
            case DATAMATRIX:
                return ScannerSymbology.Datamatrix;
            case DUTCHPOSTAL:
                return ScannerSymbology.DutchPostal;
            case EAN128:
                return ScannerSymbology.UCC_EAN128;
            case EAN13:
                return ScannerSymbology.EAN_13;
            case EAN8:
                return ScannerSymbology.EAN_8;
            case GS1_DATABAR:
                return ScannerSymbology.RSS14;
            case GS1_DATABAR_EXP:
                return ScannerSymbology.RSSExpanded;
            case GS1_DATABAR_LIM:
                return ScannerSymbology.RSSLimited;
            case I2OF5:
                return ScannerSymbology.Interleaved2Of5;
            case IATA2OF5:
                return ScannerSymbology.IATA;
            case JAPPOSTAL:
                return ScannerSymbology.JapanPostal;
            case MATRIX_2OF5:
                return ScannerSymbology.Matrix2Of5;
            case MAXICODE:
                return ScannerSymbology.Maxicode;
            case MICROPDF:
                return ScannerSymbology.Micro_PDF;
            case MICROQR:
                return ScannerSymbology.MicroQRCode;
            case MSI:
                return ScannerSymbology.MSI;
            case PDF417:
                return ScannerSymbology.PDF417;
            case QRCODE:
                return ScannerSymbology.QRCode;
            case TLC39:
                return ScannerSymbology.TCIFLinkedCode39;
            case TRIOPTIC39:
                return ScannerSymbology.Trioptic39;
            case UKPOSTAL:
                return ScannerSymbology.BritishPostal;
            case UPCA:
                return ScannerSymbology.UPC_A;
            case UPCE0:
                return ScannerSymbology.UPC_E0;
            case UPCE1:
                return ScannerSymbology.UPC_E1;
            case USPOSTNET:
                return ScannerSymbology.Postnet;
            case AUSPOSTAL:
                return ScannerSymbology.AustalianPostal;
            case GS1_DATAMATRIX:
                return ScannerSymbology.GS1Datamatrix;
            case GS1_QRCODE:
                return ScannerSymbology.GS1QRCode;
            case DOTCODE:
                return ScannerSymbology.DotCode;
            case ISBT128:
                return ScannerSymbology.ISPT128;
            default:
                return ScannerSymbology.UNKNOWN;
        }
    }


    /**
     * Same mapping as the LabelType overload, keyed by the label type name as text. Matching is
     * exact and case-sensitive: "LABEL-TYPE-EAN128" gives UCC_EAN128, while "label-type-ean128"
     * gives UNKNOWN.
     */
    static ScannerSymbology mclSymbologyFromLabel(String labelTypeName) {
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (labelTypeName == null) {
            return ScannerSymbology.UNKNOWN;
        }
        switch (labelTypeName) {
            case "LABEL-TYPE-AZTEC":
                return ScannerSymbology.Aztec;
            case "LABEL-TYPE-BOOKLAND":
                return ScannerSymbology.Bookland;
            case "LABEL-TYPE-CANPOSTAL":
                return ScannerSymbology.CanadianPostal;
            case "LABEL-TYPE-CODABAR":
                return ScannerSymbology.Codabar;
            case "LABEL-TYPE-CODE11":
                return ScannerSymbology.Code11;
            case "LABEL-TYPE-CODE128":
                return ScannerSymbology.Code128;
            case "LABEL-TYPE-CODE39":
                return ScannerSymbology.Code39;
            case "LABEL-TYPE-CODE93":
                return ScannerSymbology.Code93;
            case "LABEL-TYPE-COMPOSITE-AB":
                return ScannerSymbology.CompositeAB;
            case "LABEL-TYPE-COMPOSITE-C":
                return ScannerSymbology.CompositeC;
            case "LABEL-TYPE-D2OF5":
                return ScannerSymbology.Standard2Of5;
            case "LABEL-TYPE-DATAMATRIX":
                return ScannerSymbology.Datamatrix;
            case "LABEL-TYPE-DUTCHPOSTAL":
                return ScannerSymbology.DutchPostal;
            case "LABEL-TYPE-EAN128":
                return ScannerSymbology.UCC_EAN128;
            case "LABEL-TYPE-EAN13":
                return ScannerSymbology.EAN_13;
            case "LABEL-TYPE-EAN8":
                return ScannerSymbology.EAN_8;
            case "LABEL-TYPE-GS1-DATABAR":
                return ScannerSymbology.RSS14;
            case "LABEL-TYPE-GS1-DATABAR-EXP":
                return ScannerSymbology.RSSExpanded;
            case "LABEL-TYPE-GS1-DATABAR-LIM":
                return ScannerSymbology.RSSLimited;
            case "LABEL-TYPE-I2OF5":
                return ScannerSymbology.Interleaved2Of5;
            case "LABEL-TYPE-IATA2OF5":
                return ScannerSymbology.IATA;
            case "LABEL-TYPE-JAPPOSTAL":
                return ScannerSymbology.JapanPostal;
            case "LABEL-TYPE-MATRIX-2OF5":
                return ScannerSymbology.Matrix2Of5;
            case "LABEL-TYPE-MAXICODE":
                return ScannerSymbology.Maxicode;
            case "LABEL-TYPE-MICROPDF":
                return ScannerSymbology.Micro_PDF;
            case "LABEL-TYPE-MICROQR":
                return ScannerSymbology.MicroQRCode;
            case "LABEL-TYPE-MSI":
                return ScannerSymbology.MSI;
            case "LABEL-TYPE-PDF417":
                return ScannerSymbology.PDF417;
            case "LABEL-TYPE-QRCODE":
                return ScannerSymbology.QRCode;
            case "LABEL-TYPE-TLC39":
                return ScannerSymbology.TCIFLinkedCode39;
            case "LABEL-TYPE-TRIOPTIC39":
                return ScannerSymbology.Trioptic39;
            case "LABEL-TYPE-UKPOSTAL":
                return ScannerSymbology.BritishPostal;
            case "LABEL-TYPE-UPCA":
                return ScannerSymbology.UPC_A;
            case "LABEL-TYPE-UPCE0":
                return ScannerSymbology.UPC_E0;
            case "LABEL-TYPE-UPCE1":
                return ScannerSymbology.UPC_E1;
            case "LABEL-TYPE-USPOSTNET":
                return ScannerSymbology.Postnet;
            case "LABEL-TYPE-AUSPOSTAL":
                return ScannerSymbology.AustalianPostal;
            case "LABEL-TYPE-GS1-DATAMATRIX":
                return ScannerSymbology.GS1Datamatrix;
            case "LABEL-TYPE-GS1-QRCODE":
                return ScannerSymbology.GS1QRCode;
            case "LABEL-TYPE-DOTCODE":
                return ScannerSymbology.DotCode;
            case "LABEL-TYPE-ISBT128":
                return ScannerSymbology.ISPT128;
            default:
                return ScannerSymbology.UNKNOWN;
        }
    }

    /**
     * Logs at verbose level. The whole string is built even when verbose logging is off.
     */
    static void printConfig(ScannerConfig scannerConfig, boolean showDisabledConfig) {
        Log.v(TAG, getConfigString(scannerConfig, showDisabledConfig));
    }

    /**
     * Builds a readable dump: a header per decoder field, then its fields, then a fixed list of
     * upcEanParams values. With showDisabledConfig false, only enabled decoders are listed.
     */
    static String getConfigString(ScannerConfig scannerConfig, boolean showDisabledConfig) {
        try {
            StringBuilder configStringBuilder = new StringBuilder("\n\nsetting config to :");
            // Reflection picks up every declared field of decoderParams whose type is a
            // BaseDecoder subtype. A decoder added to the library later is listed without any
            // change here.
            for (Field decoderConfig : scannerConfig.decoderParams.getClass().getDeclaredFields()) {
                if (ScannerConfig.DecoderParams.BaseDecoder.class.isAssignableFrom(decoderConfig.getType())) {
                    // Field.get is called without setAccessible. An inaccessible field, or a null
                    // decoder value, raises an exception that is caught below, so the whole dump
                    // is replaced by the error message.
                    ScannerConfig.DecoderParams.BaseDecoder decoderParams = (ScannerConfig.DecoderParams.BaseDecoder) decoderConfig.get(scannerConfig.decoderParams);
                    if (showDisabledConfig || decoderParams.enabled) {
                        configStringBuilder.append("\t***")
                                .append(decoderConfig.getName())
                                .append("***\n");
                        printDetails(configStringBuilder, decoderParams);
                    }
                }
            }
            // upcEanParams is not a BaseDecoder, so the loop skips it and its fields are appended
            // by hand here.
            ScannerConfig.DecoderParams.UpcEanParams upcEanParams = scannerConfig.decoderParams.upcEanParams;
            configStringBuilder.append("\t----UpcEanParams\n");
            configStringBuilder.append("\t\tbooklandCode=")
                    .append(upcEanParams.booklandCode);
            configStringBuilder.append("\t\tbooklandFormat=")
                    .append(upcEanParams.booklandFormat);
            configStringBuilder.append("\t\tconvertDataBarToUPCEAN=")
                    .append(upcEanParams.convertDataBarToUpcEan);
            configStringBuilder.append("\t\tcouponCode=")
                    .append(upcEanParams.couponCode)
                    .append("\n");
            configStringBuilder.append("\t\tcouponReport=")
                    .append(upcEanParams.couponReport);
            configStringBuilder.append("\t\teanZeroExtend=")
                    .append(upcEanParams.eanZeroExtend);
            configStringBuilder.append("\t\tlinearDecode=")
                    .append(upcEanParams.linearDecode);
            configStringBuilder.append("\t\trandomWeightCheckDigit=")
                    .append(upcEanParams.randomWeightCheckDigit)
                    .append("\n");
            configStringBuilder.append("\t\tsecurityLevel=")
                    .append(upcEanParams.securityLevel);
            configStringBuilder.append("\t\tsupplemental2=")
                    .append(upcEanParams.supplemental2);
            configStringBuilder.append("\t\tsupplemental5=")
                    .append(upcEanParams.supplemental5);
            configStringBuilder.append("\t\tsupplementalMode=")
                    .append(upcEanParams.supplementalMode)
                    .append("\n");
            configStringBuilder.append("\t\tsupplementalRetries=")
                    .append(upcEanParams.supplementalRetries);

            return configStringBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, Thread.currentThread().getName() + " Error when printing config : " + e.getMessage());
            return "Error when printing config";
        }
    }


    /**
     * Appends each field of one decoder as name=value. IllegalAccessException is passed up to
     * getConfigString, which catches it.
     */
    private static void printDetails(StringBuilder configStringBuilder, ScannerConfig.DecoderParams.BaseDecoder decoderParams) throws IllegalAccessException {
        // i counts only printed fields. Every fourth one ends the line: fields 1 to 3 are followed
        // by a tab and field 4 by a newline.
        int i = 1;
        for (Field params : decoderParams.getClass().getDeclaredFields()) {
            // Made accessible so that non-public decoder fields can be read by the get call below.
            params.setAccessible(true);
            // skip the synthetic reference to the enclosing instance
            if (!(params.getName().contains("this$"))) {
                configStringBuilder.append("        ")
                        .append(params.getName())
                        .append("=")
                        .append(params.get(decoderParams))
                        .append(i%4 == 0 ? "\n" : "\t");
                // Only incremented for printed fields, so the skipped enclosing-instance field
                // does not shift the line breaks.
                i++;
            }
        }
    }

}
