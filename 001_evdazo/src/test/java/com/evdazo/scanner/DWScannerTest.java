package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.DeviceApplication;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.scanner.AimType;
import com.evdazo.android.common.util.scanner.BeepSource;
import com.evdazo.android.common.util.scanner.BeepType;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;
import com.symbol.emdk.barcode.BarcodeInView;
import com.symbol.emdk.barcode.ScanDataCollection.LabelType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DWScannerTest {

    /**
     * The test application must be a DeviceApplication; its dataWedge field records the profiles
     * and plugin bundles the scanner sends.
     */
    private final DeviceApplication app = (DeviceApplication) RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test starts with an empty recorder and
     * a trigger-release count of zero.
     */
    private final ScanRecorder recorder = new ScanRecorder();
    private ScannerProfile general;
    private ScannerProfile other;
    private DWScanner scanner;

    @Before
    public void setUpProfiles() {
        // Several assertions depend on these settings: pick-list mode "S" appears in the bundle as
        // picklist "2", AimType.CONTINUOUS as aim_type "5", and the 700 as same_barcode_timeout
        // "700".
        general = new ScannerProfile("General", 1)
                .enable(ScannerSymbology.EAN_13, null)
                .enable(ScannerSymbology.EAN_8, new ScannerSymbologyConfig().setConvertToEAN13(true).setUpcEan_supplemental(UpcEanSupplemental.SUPPLEMENTAL_2))
                .enable(ScannerSymbology.UPC_E0, new ScannerSymbologyConfig().setConvertToUpcA(true).setCheckDigitReport(true))
                .enable(ScannerSymbology.Codabar, new ScannerSymbologyConfig().setStartStopCharOption(StartStopCharOption.ABCD_TNE))
                .enable(ScannerSymbology.Postnet, null)
                .enable(ScannerSymbology.UPC_E1, new ScannerSymbologyConfig())
                .enable(ScannerSymbology.RSSExpanded, null)
                .setBeep(BeepType.BOTH, BeepSource.REMOTE)
                .setAim(AimType.CONTINUOUS, 700)
                .setPickListMode("S");
        other = new ScannerProfile("Other", 1).enable(ScannerSymbology.Code128, null);
        MclProjectContext project = new MclProjectContext("Shop");
        project.getMclScannerProfileRepository().addProfile(other);
        project.getMclScannerProfileRepository().addProfile(general);
        // The context must be set before dsfHook, which is given MclContext.getContext() and
        // creates one DataWedge profile per profile in the project.
        MclContext.setContext(project);

        scanner = DWScanners.create();
        scanner.resume(app);
        scanner.dsfHook(MclContext.getContext());
        // resume and dsfHook post work to the main looper; without idling here, getProfileNames
        // and DW_PROFILE could still be empty when the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void takeBarcodeAway() {
        // Removes the presented barcode so a code left in view cannot be decoded by the next test.
        BarcodeInView.takeAway();
    }

    private String scan(ScannerProfile profile, LabelType type, String data) {
        return scan(recorder, profile, type, data);
    }

    /**
     * The result count is taken before the scan, and the wait ends only when it grows, so a result
     * from an earlier scan is never returned as this one. prepareForScan is called before doScan
     * each time. The returned string has the form "data|symbology|aim", as built by ScanRecorder.
     */
    private String scan(ScanRecorder receiver, ScannerProfile profile, LabelType type, String data) {
        BarcodeInView.present(type, data);
        int count = receiver.results.size();
        scanner.prepareForScan(receiver, profile);
        scanner.doScan(receiver, profile);
        DeviceApplication.runUntil(() -> receiver.results.size() > count);
        return receiver.last();
    }

    @Test
    public void setsUpProfilesAndScansThroughDataWedge() {
        // DataWedge profile names are the project name, an underscore and the profile name, so
        // "General" in project "Shop" becomes "Shop_General".
        assertTrue(app.dataWedge.getProfileNames().containsAll(java.util.Arrays.asList("Shop_General", "Shop_Other")));
        assertEquals("Shop_General", MclEngineProxy.GetNamedVariable("DW_PROFILE"));
        assertEquals("5901234123457|EAN_13|E0", scan(general, LabelType.EAN13, "5901234123457"));
        assertTrue(scanner.isCurrentlyEnabled());
        // The single scan above has produced exactly one trigger release.
        assertEquals(1, recorder.triggerReleases);
        // a barcode the profile does not decode gives nothing
        BarcodeInView.present(LabelType.CODE128, "ABC");
        // No result is expected here, so the test idles the looper once instead of calling
        // runUntil, which would wait for a result that never comes.
        scanner.doScan(recorder, general);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.results.size());
        // without a project (the agent) no profile is set up
        DWScanners.create().dsfHook(null);
        // The count is still two, so the null-context hook added no profile.
        assertEquals(2, app.dataWedge.getProfileNames().size());
    }

    @Test
    public void profileBundleCarriesTheProfileSettings() {
        // The BARCODE plugin bundle stores most settings as the strings "true" and "false". The
        // EAN-8 conversion flag at 116 is the exception and is read as a boolean.
        Bundle barcode = app.dataWedge.getPluginParams("Shop_General", "BARCODE");
        assertEquals("true", barcode.getString("decoder_ean13"));
        assertEquals("false", barcode.getString("decoder_code128"));
        assertEquals("2", barcode.getString("picklist"));
        assertEquals("1", barcode.getString("remote_scanner_audio_feedback_mode"));
        assertEquals("1", barcode.getString("volume_slider_type"));
        assertEquals("5", barcode.getString("aim_type"));
        assertEquals("700", barcode.getString("same_barcode_timeout"));
        // the shared UPC/EAN settings come from the first of UPC-A, UPC-E0, UPC-E1, EAN-8, EAN-13 with settings
        assertEquals("false", barcode.getString("upcean_supplemental2"));
        assertEquals("true", barcode.getString("databar_to_upc_ean"));
        assertTrue(barcode.getBoolean("decoder_ean8_convert_to_ean13"));
        // The profile is bound to the engine package through the first APP_LIST entry and is
        // created only if it does not already exist.
        assertEquals("com.evdazo.android.engine", ((Bundle) app.dataWedge.getProfile("Shop_General").getParcelableArray("APP_LIST")[0]).getString("PACKAGE_NAME"));
        assertEquals("CREATE_IF_NOT_EXIST", app.dataWedge.getProfile("Shop_General").getString("CONFIG_MODE"));
        assertEquals("com.evdazo.android.datawedge.scan", app.dataWedge.getPluginParams("Shop_General", "INTENT").getString("intent_action"));
        // The Other profile turns keystroke output off, so data reaches the app only through the
        // INTENT plugin action checked above.
        assertEquals("false", app.dataWedge.getPluginParams("Shop_Other", "KEYSTROKE").getString("keystroke_output_enabled"));
    }

    @Test
    public void convertsResultsAsTheProfileAsks() {
        // With ABCD_TNE, start character A becomes T and stop character B becomes N: "A1234B" is
        // reported as "T1234N".
        assertEquals("T1234N|Codabar|F0", scan(general, LabelType.CODABAR, "A1234B"));
        // A check digit is appended that brings the digit sum to a multiple of ten. For "12345"
        // the sum is 15, so 5 is added. For "94043" the sum is 20, so 0 is added. Postnet results
        // carry an empty aim.
        assertEquals("123455|Postnet|", scan(general, LabelType.USPOSTNET, "12345"));
        assertEquals("940430|Postnet|", scan(general, LabelType.USPOSTNET, "94043"));
        // The UPC-E0 data comes back unchanged but is reported under UPC_A, since the profile sets
        // convertToUpcA.
        assertEquals("01234565|UPC_A|E0", scan(general, LabelType.UPCE0, "01234565"));
        // EAN-8 with convertToEAN13 gets five leading zeros to reach 13 digits and aim E4. At 131
        // the two supplemental digits follow those 13 digits, giving 15 characters.
        assertEquals("0000012345670|EAN_13|E4", scan(general, LabelType.EAN8, "12345670"));
        assertEquals("0101234567890128|RSSExpanded|e0", scan(general, LabelType.GS1_DATABAR_EXP, "0101234567890128"));
        assertEquals("000001234567012|EAN_13|E4", scan(general, LabelType.EAN8, "1234567012"));
    }

    @Test
    public void switchesProfilesPausesAndDeletes() {
        // A first scan with General makes the later scan with Other a real profile switch.
        scan(general, LabelType.EAN13, "5901234123457");
        ScanRecorder otherField = new ScanRecorder();
        // A separate receiver shows that each result goes to the receiver passed to that scan, not
        // to the shared recorder.
        assertEquals("ABC|Code128|C0", scan(otherField, other, LabelType.CODE128, "ABC"));
        assertEquals("Shop_Other", MclEngineProxy.GetNamedVariable("DW_PROFILE"));

        // After softPause a scan still produces a result, which the second entry in otherField
        // confirms.
        scanner.softPause();
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeInView.present(LabelType.CODE128, "DEF");
        scanner.doScan(otherField, other);
        DeviceApplication.runUntil(() -> otherField.results.size() == 2);
        assertEquals("DEF|Code128|C0", otherField.last());

        // disablePlugin leaves isCurrentlyEnabled false once the posted work has run.
        scanner.disablePlugin();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isCurrentlyEnabled());

        // syncRelease deletes every DataWedge profile the hook created.
        scanner.syncRelease();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.dataWedge.getProfileNames().isEmpty());
        scanner.pause(app);
    }
}
