package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection.LabelType;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZebraScannerConfigUtilsTest {

    private Scanner scanner;

    @Before
    public void enableScanner() throws Exception {
        // The scanner is enabled here because every test applies a config to it next.
        scanner = new BarcodeManager(RuntimeEnvironment.getApplication()).getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
        scanner.enable();
    }

    @Test
    public void appliesAProfileToTheScannerConfig() throws Exception {
        // Expected mappings: min 6 and max 14 go to length1 and length2; VERIFY_AND_TRANSMIT sets
        // reportCheckDigit; OPCC becomes CheckDigitType.OPCC; NOT_TRANSMITTED sets
        // codaBar.notisEditing; pick-list mode "H" becomes PickList.ENABLED. EAN-13 is left out of
        // the profile, so it ends up disabled.
        ScannerProfile profile = new ScannerProfile("General", 1)
                .enable(ScannerSymbology.Interleaved2Of5, new ScannerSymbologyConfig().setMinLength(6).setMaxLength(14)
                        .setCheckDigit(CheckDigit.VERIFY_AND_TRANSMIT).setCheckDigitVerify(CheckDigitVerify.OPCC_CHECK_DIGIT).setConvertToEAN13(false))
                .enable(ScannerSymbology.Codabar, new ScannerSymbologyConfig().setStartStopCharOption(StartStopCharOption.NOT_TRANSMITTED))
                .enable(ScannerSymbology.DotCode, null)
                .setPickListMode("H");
        ZebraScannerConfigUtils.applyScannerConfig(profile, scanner);
        // This config object is checked again after the null apply at 331, so those assertions
        // read the object captured here.
        ScannerConfig config = scanner.getConfig();
        assertTrue(config.decoderParams.i2of5.enabled);
        assertEquals(6, config.decoderParams.i2of5.length1);
        assertEquals(14, config.decoderParams.i2of5.length2);
        assertTrue(config.decoderParams.i2of5.reportCheckDigit);
        assertEquals(ScannerConfig.CheckDigitType.OPCC, config.decoderParams.i2of5.verifyCheckDigit);
        assertTrue(config.decoderParams.codaBar.notisEditing);
        assertTrue(config.decoderParams.dotCode.enabled);
        assertFalse(config.decoderParams.ean13.enabled);
        assertEquals(ScannerConfig.PickList.ENABLED, config.readerParams.readerSpecific.imagerSpecific.pickList);
        // Every apply also sets skipOnUnsupported to ALL and points decode audio feedback at the
        // shared-data content URI.
        assertEquals(ScannerConfig.SkipOnUnSupported.ALL, config.skipOnUnsupported);
        assertEquals("content://com.evdazo.android.shared_data/ZebraScanner/audioFeedback", config.scanParams.decodeAudioFeedbackUri);

        // without a profile every decoder is on, EAN-128 excepted
        ZebraScannerConfigUtils.applyScannerConfig(null, scanner);
        assertTrue(config.decoderParams.ean13.enabled && config.decoderParams.webCode.enabled && config.decoderParams.dotCode.enabled);
        assertFalse(config.decoderParams.code128.enableEan128);
    }

    @Test
    public void sharedDecodersTakeTheirSettingsFromEverySymbologyThatUsesThem() throws Exception {
        // Expected results: UCC_EAN128 turns enableEan128 on even though Code128's own config sets
        // eanSubType false; security 2 becomes LEVEL_2; Plessey's MSI setting enables the msi
        // decoder with MOD_11_10; EAN-8's convertToEAN13 sets eanZeroExtend; UPC-A's preamble
        // becomes SYS_CHAR; Postnet with no config reports its check digit.
        ScannerProfile profile = new ScannerProfile("Shared", 1)
                .enable(ScannerSymbology.Code128, new ScannerSymbologyConfig().setCode128_eanSubType(false).setUpcEan_security(2))
                .enable(ScannerSymbology.UCC_EAN128, null)
                .enable(ScannerSymbology.Plessey, new ScannerSymbologyConfig().setMsi_checkDigitNumber(MSICheckDigitNumber.MOD11_THEN_MOD10))
                .enable(ScannerSymbology.EAN_8, new ScannerSymbologyConfig().setConvertToEAN13(true).setUpcEan_supplemental(UpcEanSupplemental.SUPPLEMENTAL_5))
                .enable(ScannerSymbology.UPC_A, new ScannerSymbologyConfig().setCheckDigitReport(true).setConvertToEAN13(false).setUpc_Preamble(UPCPreamble.ADD_SYSTEM_CHAR))
                .enable(ScannerSymbology.Postnet, null)
                .enable(ScannerSymbology.UPC_E1, new ScannerSymbologyConfig())
                .enable(ScannerSymbology.Code39, new ScannerSymbologyConfig().setRedundancyEnabled(true));
        ZebraScannerConfigUtils.applyScannerConfig(profile, scanner);
        ScannerConfig.DecoderParams decoders = scanner.getConfig().decoderParams;
        assertTrue(decoders.code128.enableEan128);
        assertEquals(ScannerConfig.SecurityLevel.LEVEL_2, decoders.code128.securityLevel);
        assertTrue(decoders.msi.enabled);
        assertEquals(ScannerConfig.CheckDigitScheme.MOD_11_10, decoders.msi.checkDigitScheme);
        assertTrue(decoders.upcEanParams.eanZeroExtend);
        assertEquals(ScannerConfig.Preamble.SYS_CHAR, decoders.upca.preamble);
        assertTrue(decoders.usPostNet.reportCheckDigit);
        // UPC-E1 with its options unset; Code 39 redundancy without a check digit
        assertTrue(decoders.upce1.enabled && !decoders.upce1.convertToUpca);
        assertTrue(decoders.code39.redundancy);
        // UPC-A's settings came last into the shared UPC/EAN block
        assertFalse(decoders.upcEanParams.supplemental5);
        assertEquals(ScannerConfig.SupplementalMode.NO, decoders.upcEanParams.supplementalMode);
        // With false as its second argument, getConfigString still includes a "***msi***" section
        // for the enabled MSI decoder.
        assertTrue(ZebraScannerConfigUtils.getConfigString(scanner.getConfig(), false).contains("***msi***"));
    }

    @Test
    public void mclToScannerValueRules() {
        // NOT_USED gives NO whatever verify mode is passed, and VERIFY with a null verify mode
        // gives USS.
        assertEquals(ScannerConfig.CheckDigitType.NO, ZebraScannerConfigUtils.fromMcl(CheckDigit.NOT_USED, CheckDigitVerify.OPCC_CHECK_DIGIT));
        assertEquals(ScannerConfig.CheckDigitType.USS, ZebraScannerConfigUtils.fromMcl(CheckDigit.VERIFY, null));
        // Value 2 maps to TWO and the unmatched value 3 falls back to NO.
        assertEquals(ScannerConfig.VerifyCheckDigit.TWO, ZebraScannerConfigUtils.verifyCheckDigitFromMcl(2));
        assertEquals(ScannerConfig.VerifyCheckDigit.NO, ZebraScannerConfigUtils.verifyCheckDigitFromMcl(3));
        // Security levels work the same way: 3 maps to LEVEL_3 and the unmatched 4 falls back to
        // LEVEL_0.
        assertEquals(ScannerConfig.SecurityLevel.LEVEL_3, ZebraScannerConfigUtils.securityLevel(3));
        assertEquals(ScannerConfig.SecurityLevel.LEVEL_0, ZebraScannerConfigUtils.securityLevel(4));
        // UPCE1 gives aim "E0", AZTEC has no aim and gives "", EAN128 gives "C1" and
        // GS1_DATABAR_EXP gives "e0".
        assertEquals("E0", ZebraScannerConfigUtils.aimFromLabel(LabelType.UPCE1));
        assertEquals("", ZebraScannerConfigUtils.aimFromLabel(LabelType.AZTEC));
        assertEquals("C1", ZebraScannerConfigUtils.aimFromLabel(LabelType.EAN128));
        assertEquals("e0", ZebraScannerConfigUtils.aimFromLabel(LabelType.GS1_DATABAR_EXP));
        assertEquals(ScannerSymbology.RSS14, ZebraScannerConfigUtils.mclSymbologyFromLabel(LabelType.GS1_DATABAR));
        // String lookup matches exact upper-case names: "LABEL-TYPE-ISBT128" maps to ISPT128,
        // while null and the lower-case "label-type-ean13" both give UNKNOWN.
        assertEquals(ScannerSymbology.ISPT128, ZebraScannerConfigUtils.mclSymbologyFromLabel("LABEL-TYPE-ISBT128"));
        assertEquals(ScannerSymbology.UNKNOWN, ZebraScannerConfigUtils.mclSymbologyFromLabel((String) null));
        assertEquals(ScannerSymbology.UNKNOWN, ZebraScannerConfigUtils.mclSymbologyFromLabel("label-type-ean13"));
    }
}
