package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.evdazo.android.DeviceApplication;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.symbol.emdk.barcode.BarcodeInView;
import com.symbol.emdk.barcode.ScanDataCollection.LabelType;
import com.symbol.emdk.barcode.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MotoScannerEMDK31Test {

    private final MotoScannerEMDK31 scanner = new MotoScannerEMDK31();
    private final ScanRecorder recorder = new ScanRecorder();
    private final ScannerProfile profile = new ScannerProfile("General", 1)
            .enable(ScannerSymbology.EAN_13, null)
            .enable(ScannerSymbology.RSS14, null)
            .enable(ScannerSymbology.Codabar, new ScannerSymbologyConfig().setStartStopCharOption(StartStopCharOption.ABCD_TNE))
            .enable(ScannerSymbology.UPC_A, new ScannerSymbologyConfig())
            .enable(ScannerSymbology.RSSExpanded, null)
            .enable(ScannerSymbology.Code39, new ScannerSymbologyConfig().setCheckDigit(CheckDigit.VERIFY));

    @After
    public void release() {
        BarcodeInView.takeAway();
        scanner.release();
    }

    /**
     * Unlike the DataWedge tests, doScan is called without prepareForScan. The helper waits for
     * the count to grow past its value before the scan.
     */
    private String scan(LabelType type, String data) {
        BarcodeInView.present(type, data);
        int count = recorder.results.size();
        scanner.doScan(recorder, profile);
        DeviceApplication.runUntil(() -> recorder.results.size() > count);
        return recorder.last();
    }

    @Test
    public void scansWithTheProfileOnceEmdkHasOpened() throws Exception {
        scanner.resume(RuntimeEnvironment.getApplication());
        // asked before the scanner is there: the scan waits for it
        assertEquals("5901234123457|EAN_13|E0", scan(LabelType.EAN13, "5901234123457"));
        assertEquals("T1234N|Codabar|F0", scan(LabelType.CODABAR, "A1234B"));
        // GS1 DataBar is reported as RSS with aim e0; the expanded form at 218 is reported as
        // RSSExpanded.
        assertEquals("0101234567890128|RSS|e0", scan(LabelType.GS1_DATABAR, "0101234567890128"));
        assertEquals("0101234567890128|RSSExpanded|e0", scan(LabelType.GS1_DATABAR_EXP, "0101234567890128"));
        // a UPC-A config that leaves its options unset, and a Code 39 check digit without redundancy
        assertEquals("012345678905|UPC_A|E0", scan(LabelType.UPCA, "012345678905"));
        // The private field "scanner" is read by reflection so the EMDK config the profile
        // produced can be inspected after the scans.
        assertFalse(((Scanner) ReflectionHelpers.getField(scanner, "scanner")).getConfig().decoderParams.code39.redundancy);

        // a symbology the profile leaves off is not decoded
        BarcodeInView.present(LabelType.CODE128, "ABC");
        scanner.doScan(recorder, profile);
        // Five results exist after the scans above. The two-argument runUntil returns false when
        // no sixth result appears within the 2000 limit, which shows that Code128 was not decoded.
        assertFalse(DeviceApplication.runUntil(() -> recorder.results.size() > 5, 2000));
    }

    @Test
    public void firstTriggerKeyPressStartsAScan() {
        // A first ACTION_DOWN of KEYCODE_BUTTON_L1 or of raw key code 32802 starts a scan. The
        // same key with repeat count 1 does not, and neither does ENTER.
        assertTrue(scanner.isScanTriggered(KeyEvent.KEYCODE_BUTTON_L1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1)));
        assertTrue(scanner.isScanTriggered(32802, new KeyEvent(KeyEvent.ACTION_DOWN, 32802)));
        assertFalse(scanner.isScanTriggered(KeyEvent.KEYCODE_BUTTON_L1, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 1)));
        assertFalse(scanner.isScanTriggered(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }
}
