/*
 * Adapts a device barcode scanner, reached through the EMDK library, to the application's
 * AbstractScanner contract. resume asks for the EMDK manager; onOpened later gets the default
 * scanner and registers this object for data and status callbacks; doScan enables, configures and
 * starts a single read. A scan requested before the scanner exists is parked in one pending slot,
 * guarded by a shared lock, and run as soon as onOpened finishes setup. Configuration turns an
 * application ScannerProfile into the library's ScannerConfig: every decoder is disabled first,
 * then only the profile's symbologies are enabled with their lengths, check digit and UPC/EAN
 * options, and a reduced enable-only config is tried if the device rejects the full one. Decoded
 * data arrives in onData, which may reshape Codabar text per the profile and then calls the
 * receiver on the main thread with the text, an application symbology and a short identifier.
 */
package com.evdazo.scanner;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The class implements the three listener interfaces itself, so one instance receives the manager
 * lifecycle, decoded data and scanner state. release removes it as data and status listener before
 * dropping the scanner reference.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class MotoScannerEMDK31 extends AbstractScanner implements EMDKManager.EMDKListener, Scanner.DataListener,
        Scanner.StatusListener {

    /**
     * Profile last applied successfully by configureScanner; onData reads its Codabar settings to
     * reshape decoded text. It stays unchanged when setConfig fails, so after a fallback the
     * previous profile still drives that reshaping.
     */
    private ScannerProfile currentProfile;
    /**
     * True while the library reports SCANNING; cleared on IDLE or WAITING, after each data
     * callback, on cancel and on release. doScan's runnable returns early while it is set, so a
     * second request during an active read is dropped rather than queued.
     */
    boolean isScanning = false;
    /**
     * Empty array used only as a monitor, shared by doScan and onOpened, so the check of scanner
     * and the store or run of pendingScanAction happen atomically with respect to the manager
     * opening.
     */
    private static final Object[] WAITING_EMDK_MANAGER = new Object[] {};
    /**
     * Holds at most one deferred scan; a later doScan before the scanner opens overwrites it, so
     * only the newest receiver and profile are used. onOpened runs and clears it; release leaves
     * it in place, so a scan queued afterwards runs after the next successful open.
     */
    private Runnable pendingScanAction;
    /**
     * Set in onOpened and released and nulled in release; a non-null value is what lets release
     * free the barcode feature and the manager.
     */
    private EMDKManager emdkManager;
    /**
     * Default scanner obtained in onOpened; null before opening, when no barcode manager is
     * available, and after release. Whether it is null decides if doScan runs its work now or
     * defers it.
     */
    private Scanner scanner;
    /**
     * Set when resume cannot obtain the manager and never cleared in this class; from then on
     * every doScan returns at once without calling the receiver.
     */
    private boolean failure = false;
    /**
     * Name of the profile last applied successfully, "" when that config came from a null profile,
     * null before the first success and after release. doScan compares the requested profile name
     * against it.
     */
    private String currentEnableProfile = null;

    /**
     * Returns nothing useful to the caller; results come back through onData, which posts them to
     * the receiver given here once the read decodes.
     */
    @Override
    public void doScan(final ScannerResultReceiver scannerResultReceiver, final ScannerProfile scannerProfile) {
        if (failure) {
            return;
        }
        // The work is wrapped in a runnable so it can either run right away or be parked until
        // onOpened; it captures this call's receiver and profile.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isScanning) {
                    return;
                }
                if (scanner == null) {
                    return;
                }
                // The receiver is stored on the inherited field only when the scan actually
                // starts, so onData's posted callback uses whichever receiver the latest started
                // scan set at the time it runs.
                MotoScannerEMDK31.this.scannerResultReceiver = scannerResultReceiver;
                try {
                    // The scanner is enabled first, then configured, then read() starts the read;
                    // a ScannerException from any of these steps goes to cancelScan, which cancels
                    // the read and disables the scanner.
                    scanner.enable();
                    configureScanner(scanner, scannerProfile);
                    // After a successful configureScanner, currentEnableProfile already equals
                    // this profile's name, so the condition is false. It is true only when the
                    // first attempt failed, because the name is then not updated. Example: profile
                    // "A" is rejected while "B" was last applied, so "B" remains and
                    // configureScanner runs again for "A".
                    if (scannerProfile != null && !scannerProfile.getProfileName().equals(currentEnableProfile)) {
                        configureScanner(scanner, scannerProfile);
                    }
                    scanner.read();
                } catch (ScannerException e) {
                    Log.e("MclDroidJava-MOTO", "Got ScannerException", e);
                    cancelScan(false);
                }
            }
        };
        // Defer the scan until the EMDK manager has opened the scanner
        synchronized (WAITING_EMDK_MANAGER) {
            // Under the lock, either the scanner is absent and the runnable is stored for
            // onOpened, or it is present and the runnable runs on the calling thread while still
            // holding the lock, so onOpened cannot run in between.
            if (scanner == null) {
                pendingScanAction = runnable;
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Cancels the pending read and disables the scanner; a ScannerException from either call is
     * only logged, and isScanning is cleared regardless. With no scanner nothing happens and
     * isScanning keeps its value.
     */
    @Override
    public void cancelScan(boolean damageScanner) {
        if (scanner != null) {
            try {
                scanner.cancelRead();
                scanner.disable();
            } catch (ScannerException e) {
                Log.e("MclDroidJava-MOTO", "Got ScannerException on cancelScan", e);
            }
            isScanning = false;
        }
    }

    /**
     * Detaches this object from the scanner before dropping the reference, then releases the
     * barcode feature and finally the manager. A second call does nothing because emdkManager is
     * null afterwards. If onOpened found no barcode manager, scanner is null but the manager is
     * still released here.
     */
    @Override
    public void release() {
        if (emdkManager != null) {
            if (scanner != null) {
                scanner.removeDataListener(this);
                scanner.removeStatusListener(this);
                isScanning = false;
                scanner = null;
                currentEnableProfile = null;
            }
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
            emdkManager.release();
            emdkManager = null;
        }
    }

    /**
     * Requests the manager with this object as listener; setup continues in onOpened. A
     * non-success status marks the scanner as failed; the exception is created only for the log
     * entry and is never thrown.
     */
    @Override
    public void resume(Context context) {
        EMDKResults openResults = EMDKManager.getEMDKManager(context, this);
        if (openResults.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            RuntimeException re = new RuntimeException("Failed to initialize scanner");
            Log.e("MclDroidJava-MOTO", "Failed to initialize scanner", re);
            failure = true;
        }
    }

    // Call back when EMDKManager is opened successfully
    @Override
    public void onOpened(EMDKManager emdkManager) {
        // Holding the same lock as doScan keeps a scan request from slipping between doScan's null
        // check and the assignment of scanner here.
        synchronized (WAITING_EMDK_MANAGER) {
            this.emdkManager = emdkManager;
            // Acquire the barcode manager resources
            BarcodeManager barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

            // When the barcode feature is unavailable, a toast is shown and setup stops here:
            // scanner stays null and any parked scan stays parked, so doScan keeps deferring.
            if (barcodeManager == null) {
                Toast.makeText(MclAndroidApplication.getAppContext(), "Scanner not available", Toast.LENGTH_LONG).show();
                return;
            }

            //Get the normal scanner plugged in on the device
            scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
            // Uses the soft trigger type, which matches the software read() call that doScan
            // issues to start each read.
            scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;

            // Add data listener
            scanner.addDataListener(this);

            // Add status listener
            scanner.addStatusListener(this);

            // A scan requested before the manager opened runs here, on the callback thread, still
            // inside the lock. The finally block clears the slot even if the runnable throws, so a
            // failing request is not replayed on the next open.
            if (pendingScanAction != null) {
                try {
                    pendingScanAction.run();
                } finally {
                    pendingScanAction = null;
                }
            }
        }
    }

    /**
     * Closing is not tracked here; emdkManager and scanner keep their references until release.
     */
    @Override
    public void onClosed() {
        // no-op
    }

    /**
     * Only IDLE, WAITING and SCANNING change isScanning; any other state leaves it as it is.
     */
    @Override
    public void onStatus(StatusData statusData) {
        StatusData.ScannerStates state = statusData.getState();
        switch (state) {
        case IDLE:
        case WAITING:
            isScanning = false;
            break;
        case SCANNING:
            isScanning = true;
            break;
        default:
            break;
        }
    }

    /**
     * Only a SUCCESS result delivers data. For any result, the finally block clears isScanning
     * while a scanner is held, so doScan can start the next read even after a failed decode.
     */
    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        try {
            if (scanDataCollection.getResult() == ScannerResults.SUCCESS) {
                ArrayList<ScanDataCollection.ScanData> dataList = scanDataCollection.getScanData();
                // Here only get the first scanned data
                final ScanDataCollection.ScanData scanData = dataList.get(0);

                String data = scanData.getData();

                // Codabar text is reshaped according to the last applied profile's start/stop
                // option, matched by the label enum's name. Example: "a1234b" becomes "A1234B"
                // with ABCD_UPPER, and "A1234B" becomes "T1234N" with ABCD_TNE, which maps A, B, C
                // and D to T, N, * and E and leaves lowercase letters untouched. NOT_TRANSMITTED
                // falls to default here, because applyConfig handles it through the decoder
                // setting.
                if (currentProfile != null && "CODABAR".equals(scanData.getLabelType().name())) {
                    switch (currentProfile.getSymbologyConfig(ScannerSymbology.Codabar).getStartStopCharOption()) {
                    case ABCD_LOWER:
                        data = data.toLowerCase();
                        break;
                    case ABCD_UPPER:
                        data = data.toUpperCase();
                        break;
                    case ABCD_TNE:
                        data = data.replace('A', 'T').replace('B', 'N').replace('C', '*').replace('D', 'E');
                        break;
                    default:
                        break;
                    }
                }

                // Deliver the result on the main thread
                final String finalData = data;
                // Creates a new main-looper handler on each delivery. scanComplete runs later on
                // the UI thread and reads scannerResultReceiver at that moment; the symbology and
                // identifier are derived inside the posted runnable.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scannerResultReceiver.scanComplete(
                                finalData,
                                mclSymbologyFromLabel(scanData.getLabelType()),
                                aimFromLabel(scanData.getLabelType())
                        );
                    }
                });
            }
        } finally {
            // The scanner check leaves isScanning alone after release, which has already cleared
            // it.
            if (scanner != null) {
                isScanning = false;
            }
        }
    }

    @Override
    public boolean isScanTriggered(int keyCode, KeyEvent event) {
        // Key repeats are rejected, so holding a trigger key fires one scan; a first press counts
        // only for L1, R1 or the raw key code 32802.
        if (event.getRepeatCount() > 0) {
            return false;
        } else {
            return keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||
                    keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
                    keyCode == 32802;
        }
    }

    /**
     * Maps a decoded label type to the short identifier passed as scanComplete's third argument.
     * Types without a case, such as AZTEC or the postal types, give "". Several types share a
     * value: EAN13, UPCA, UPCE0 and UPCE1 all give "E0", the three GS1 DataBar types give "e0",
     * and MICROQR and QRCODE both give "Q".
     */
    private String aimFromLabel(ScanDataCollection.LabelType labelType) {
        switch (labelType) {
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
        default:
            return "";
        }
    }

    /**
     * Maps the label type to the application's ScannerSymbology passed to scanComplete; any label
     * type without a case here is reported as KEYBOARD.
     */
    private ScannerSymbology mclSymbologyFromLabel(ScanDataCollection.LabelType labelType) {
        switch (labelType) {
        case AZTEC:
            return ScannerSymbology.Aztec;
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
            return ScannerSymbology.RSS;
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
        default:
            return ScannerSymbology.KEYBOARD;
        }
    }

    /**
     * Builds a config from the scanner's current one and applies it. On success it records the
     * profile name and object for doScan and onData; on rejection it logs the full config and
     * tries the reduced fallback. ScannerExceptions from both setConfig calls are handled here, so
     * the throws clause covers only the getConfig calls.
     */
    private void configureScanner(Scanner scanner, ScannerProfile currentProfile) throws ScannerException {
        if (scanner == null) {
            return;
        }
        ScannerConfig config = getScannerConfig(currentProfile, scanner.getConfig());
        try {
            scanner.setConfig(config);
            // Recorded only after setConfig succeeds, so a failed apply leaves the previous name
            // and profile in place.
            currentEnableProfile = currentProfile == null ? "" : currentProfile.getProfileName();
            this.currentProfile = currentProfile;
            Log.e("MclDroidJava-MOTO", "MCL profile '" + currentEnableProfile + "' successfully applied :-)");
            printConfig(config, false);
        } catch (ScannerException e) {
            Log.e("MclDroidJava-MOTO", "Something when wrong when applying MCL-Profile " +
                            (currentProfile == null ? "" : currentProfile.getProfileName()) + "\n\n" +
                            getConfigString(config, false),
                    e
            );
            // Fallback config: all decoders are cleared again, then only the profile's symbologies
            // (every decoder when there is no profile) are switched on, with no per-symbology
            // settings.
            ScannerConfig scannerConfig = lazySoftInitConfig(currentProfile, resetScannerConfig(scanner.getConfig()));
            printConfig(scannerConfig, false);
            // Neither outcome of the fallback updates currentEnableProfile or currentProfile, and
            // a failure here is only logged, leaving the scanner with whatever config it already
            // had.
            try {
                /*
                 * At least we can try to set a minimal work config.
                 */
                scanner.setConfig(scannerConfig);
                Log.d("MclDroidJava-MOTO", "Fallback to minimal profile config");
            } catch (ScannerException ex) {
                Log.d("MclDroidJava-MOTO", "Fail to fallback to minimal profile", ex);
            }
        }
    }

    /**
     * Logs at debug level; with force false, which both callers pass, only enabled decoders are
     * listed.
     */
    private void printConfig(ScannerConfig config, boolean force) {
        Log.d("MclDroidJava-MOTO", getConfigString(config, force));
    }

    /**
     * Lists the decoder-typed fields of decoderParams by reflection, each name in asterisks
     * followed by its own fields, then always appends the UpcEanParams values. Any exception, such
     * as IllegalAccessException from a non-public field or a null decoder, yields a fixed message
     * instead of propagating, so logging cannot break configureScanner.
     */
    private String getConfigString(ScannerConfig config, boolean force) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n\nsetting config to :");
            // getDeclaredFields yields only fields declared on the decoderParams class itself, and
            // isAssignableFrom keeps those whose type is BaseDecoder or a subtype.
            for (Field field : config.decoderParams.getClass().getDeclaredFields()) {
                if (ScannerConfig.DecoderParams.BaseDecoder.class.isAssignableFrom(field.getType())) {
                    ScannerConfig.DecoderParams.BaseDecoder decoderParams = (ScannerConfig.DecoderParams.BaseDecoder) field.get(config.decoderParams);
                    if (force || decoderParams.enabled) {
                        stringBuilder.append("\t***").append(field.getName()).append("***\n");
                        printDetails(stringBuilder, decoderParams);
                    }
                }
            }
            // Values are tab-separated, with a newline after every fourth entry.
            ScannerConfig.DecoderParams.UpcEanParams upcEanParams = config.decoderParams.upcEanParams;
            stringBuilder.append("\t----UpcEanParams\n")
                    .append("\t\tbooklandCode=").append(upcEanParams.booklandCode)
                    .append("\t\tbooklandFormat=").append(upcEanParams.booklandFormat)
                    .append("\t\tconvertDataBarToUPCEAN=").append(upcEanParams.convertDataBarToUpcEan)
                    .append("\t\tcouponCode=").append(upcEanParams.couponCode).append("\n")
                    .append("\t\tcouponReport=").append(upcEanParams.couponReport)
                    .append("\t\teanZeroExtend=").append(upcEanParams.eanZeroExtend)
                    .append("\t\tlinearDecode=").append(upcEanParams.linearDecode)
                    .append("\t\trandomWeightCheckDigit=").append(upcEanParams.randomWeightCheckDigit).append("\n")
                    .append("\t\tsecurityLevel=").append(upcEanParams.securityLevel)
                    .append("\t\tsupplemental2=").append(upcEanParams.supplemental2)
                    .append("\t\tsupplemental5=").append(upcEanParams.supplemental5)
                    .append("\t\tsupplementalMode=").append(upcEanParams.supplementalMode).append("\n")
                    .append("\t\tsupplementalRetries=").append(upcEanParams.supplementalRetries);
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.e("MclDroidJava-MOTO", "Error when printing config", e);
            return "Error when printing config";
        }
    }

    /**
     * Appends every declared field of one decoder as name=value, using setAccessible so private
     * fields can be read. The counter advances only for printed fields, and every fourth one ends
     * with a newline instead of a tab. Example: fields a to e give a, b and c followed by tabs, d
     * followed by a newline, and e followed by a tab.
     */
    private void printDetails(StringBuilder stringBuilder, ScannerConfig.DecoderParams.BaseDecoder decoderParams) throws IllegalAccessException {
        Field[] fields = decoderParams.getClass().getDeclaredFields();
        int i = 1;
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().contains("this$")) { // skip the synthetic reference to the enclosing instance
                continue;
            }
            stringBuilder.append("        ").append(field.getName()).append("=").append(field.get(decoderParams)).append(i % 4 == 0 ? "\n" : "\t");
            i++;
        }
    }

    /**
     * Disables all decoders, then enables either all of them (no profile) or only those of the profile.
     *
     * @param currentProfile
     * @param config
     * @return
     */
    private ScannerConfig getScannerConfig(ScannerProfile currentProfile, ScannerConfig config) {

        // resetScannerConfig changes the passed config and returns it, so every decoder is off
        // before anything is enabled, and decoders the profile does not name stay off.
        config = resetScannerConfig(config);

        if (currentProfile == null) {
            Log.d("MclDroidJava-MOTO", "No scanner profile. Enable all symbologies");
            return enableAllScannerConfig(config);
        }
        // Only the profile path sets skipOnUnsupported to ALL; with no profile, the value read
        // from the scanner is kept. lazyInitConfig changes config in place, so its return value is
        // not needed.
        config.skipOnUnsupported = ScannerConfig.SkipOnUnSupported.ALL;
        lazyInitConfig(currentProfile, config);
        return config;
    }

    /**
     * Sets enabled to false on 41 decoders and points decode audio feedback at the app's content
     * URI on the ringer stream; other decoder fields, such as lengths, keep the values read from
     * the device. Both the normal and the fallback path start here, so the audio setting is
     * applied on both. enableAllScannerConfig lists the same 41 decoders.
     */
    private ScannerConfig resetScannerConfig(ScannerConfig config) {
        config.decoderParams.australianPostal.enabled = false;
        config.decoderParams.aztec.enabled = false;
        config.decoderParams.canadianPostal.enabled = false;
        config.decoderParams.chinese2of5.enabled = false;
        config.decoderParams.codaBar.enabled = false;
        config.decoderParams.code11.enabled = false;
        config.decoderParams.code128.enabled = false;
        config.decoderParams.code39.enabled = false;
        config.decoderParams.code93.enabled = false;
        config.decoderParams.compositeAB.enabled = false;
        config.decoderParams.compositeC.enabled = false;
        config.decoderParams.d2of5.enabled = false;
        config.decoderParams.dataMatrix.enabled = false;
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
        config.scanParams.decodeAudioFeedbackUri = "content://com.evdazo.android.shared_data/ZebraScanner/audioFeedback";
        config.scanParams.audioStreamType = ScannerConfig.AudioStreamType.RINGER;
        return config;
    }

    /**
     * Turns on the same 41 decoders that resetScannerConfig turns off, without touching lengths or
     * check digit settings; it serves a null profile on both the normal and the fallback path.
     */
    private ScannerConfig enableAllScannerConfig(ScannerConfig config) {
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
     * Requires a non-null profile, which getScannerConfig ensures. Enables each of the profile's
     * symbologies with its own config and skips null entries. Because applyConfig rewrites the
     * shared UPC/EAN group for every symbology, the last one in iteration order with a non-null
     * config decides it. Example: EAN_13 with security 1 followed by Code128 with security 3
     * leaves upcEanParams.securityLevel at LEVEL_3.
     */
    private ScannerConfig lazyInitConfig(ScannerProfile profile, ScannerConfig config) {
        Log.d("MclDroidJava-MOTO", "lazyInit :" + profile.getProfileName());
        for (ScannerSymbology symbology : profile.getEnabledSymbologies()) {
            if (symbology != null) {
                applyConfig(config, profile.getSymbologyConfig(symbology), symbology);
            }
        }
        return config;
    }

    /**
     * A null profile enables every decoder. Otherwise each symbology goes through applyConfig with
     * a null config, so only enable flags and the fixed EAN-8 conversion and Postnet check digit
     * settings are written, and the UPC/EAN group stays as read.
     */
    private ScannerConfig lazySoftInitConfig(ScannerProfile profile, ScannerConfig config) {
        if (profile == null) {
            return enableAllScannerConfig(config);
        }
        Log.d("MclDroidJava-MOTO", "lazyInit :" + profile.getProfileName());
        for (ScannerSymbology symbology : profile.getEnabledSymbologies()) {
            if (symbology != null) {
                applyConfig(config, null, symbology);
            }
        }
        return config;
    }

    /**
     * Returns NO whenever the check digit is NOT_USED, whatever the verify option. Otherwise it
     * returns OPCC only for OPCC_CHECK_DIGIT, and USS for any other value, including null.
     */
    private ScannerConfig.CheckDigitType fromMcl(CheckDigit checkDigit, CheckDigitVerify checkDigitVerify) {
        if (checkDigit == CheckDigit.NOT_USED) {
            return ScannerConfig.CheckDigitType.NO;
        }
        if (checkDigitVerify == CheckDigitVerify.OPCC_CHECK_DIGIT) {
            return ScannerConfig.CheckDigitType.OPCC;
        } else {
            return ScannerConfig.CheckDigitType.USS;
        }
    }

    /**
     * 1 and 2 map to ONE and TWO; null, 0 or any other count gives NO, so an out-of-range number
     * turns verification off without an error.
     */
    private ScannerConfig.VerifyCheckDigit verifyCheckDigitFromMcl(Integer code11_checkDigitNumber) {
        if (code11_checkDigitNumber == null) {
            return ScannerConfig.VerifyCheckDigit.NO;
        }
        if (code11_checkDigitNumber == 1) {
            return ScannerConfig.VerifyCheckDigit.ONE;
        }
        if (code11_checkDigitNumber == 2) {
            return ScannerConfig.VerifyCheckDigit.TWO;
        }
        return ScannerConfig.VerifyCheckDigit.NO;
    }

    /**
     * Maps 1 to 3 onto the matching level; null and every other value, for example 0 or 5, give
     * LEVEL_0. Code 128, Code 39 and the UPC/EAN group all use it, each reading the same UpcEan
     * security value from its config.
     */
    private static ScannerConfig.SecurityLevel securityLevel(Integer upcEanSecurity) {
        if (upcEanSecurity == null) {
            return ScannerConfig.SecurityLevel.LEVEL_0;
        }
        if (upcEanSecurity == 1) {
            return ScannerConfig.SecurityLevel.LEVEL_1;
        }
        if (upcEanSecurity == 2) {
            return ScannerConfig.SecurityLevel.LEVEL_2;
        }
        if (upcEanSecurity == 3) {
            return ScannerConfig.SecurityLevel.LEVEL_3;
        }
        return ScannerConfig.SecurityLevel.LEVEL_0;
    }

    /**
     * Only ADD_SYSTEM_CHAR and the country-and-system option produce a preamble; null or any other
     * option gives NONE.
     */
    private static ScannerConfig.Preamble fromMcl(UPCPreamble preamble) {
        if (preamble == null) {
            return ScannerConfig.Preamble.NONE;
        }
        if (preamble == UPCPreamble.ADD_SYSTEM_CHAR) {
            return ScannerConfig.Preamble.SYS_CHAR;
        }
        if (preamble == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR) {
            return ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR;
        }
        return ScannerConfig.Preamble.NONE;
    }

    /**
     * Updates the shared UPC/EAN group first, then enables this symbology's decoder. Detailed
     * fields are written only when a config is present, so passing null, as the fallback does,
     * sets bare enable flags. length1 and length2 receive the profile's minimum and maximum
     * lengths. A symbology with no case enables no decoder, though the UPC/EAN group has already
     * been rewritten.
     */
    private void applyConfig(ScannerConfig config, ScannerSymbologyConfig symbologyConfig, ScannerSymbology symbology) {
        setupUPC_EAN_Params(symbologyConfig, config.decoderParams.upcEanParams);
        switch (symbology) {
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
                // notisEditing is true only for NOT_TRANSMITTED; the lower, upper and
                // alternate-letter start/stop options are instead applied to the decoded text in
                // onData.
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
                config.decoderParams.code11.verifyCheckDigit = verifyCheckDigitFromMcl(symbologyConfig.getCode11_checkDigitNumber());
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
                config.decoderParams.code128.enableEan128 = symbologyConfig.getCode128_eanSubType();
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
                config.decoderParams.code39.verifyCheckDigit = symbologyConfig.isCheckDigitReport();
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
            config.decoderParams.compositeAB.enabled = true;
            break;
        case CompositeC:
            config.decoderParams.compositeC.enabled = true;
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
            // EAN-8 is always converted to EAN-13 when enabled, with or without a config, so the
            // conversion also happens in the fallback.
            config.decoderParams.ean8.convertToEan13 = true;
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
        // Plessey shares the MSI decoder, so enabling either turns on msi and writes the same
        // length and check digit fields.
        case Plessey:
        case MSI:
            config.decoderParams.msi.enabled = true;
            if (symbologyConfig != null) {
                config.decoderParams.msi.length1 = symbologyConfig.getMinLength();
                config.decoderParams.msi.length2 = symbologyConfig.getMaxLength();
                config.decoderParams.msi.redundancy = symbologyConfig.isRedundancyEnabled();
                config.decoderParams.msi.reportCheckDigit = CheckDigit.isTransmitted(symbologyConfig.getCheckDigit());
                // MOD11_THEN_MOD10 selects MOD_11_10; every other value, including null, selects
                // MOD_10_10.
                config.decoderParams.msi.checkDigitScheme = symbologyConfig.getMsi_checkDigitNumber() == MSICheckDigitNumber.MOD11_THEN_MOD10 ? ScannerConfig.CheckDigitScheme.MOD_11_10 : ScannerConfig.CheckDigitScheme.MOD_10_10;
            }
            break;
        case Postnet:
            config.decoderParams.usPostNet.enabled = true;
            // Postnet always reports its check digit, including on the fallback path.
            config.decoderParams.usPostNet.reportCheckDigit = true;
            break;
        // RSS14 turns on the base GS1 DataBar decoder.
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
                config.decoderParams.upca.preamble = fromMcl(symbologyConfig.getUpc_Preamble());
            }
            break;
        case UPC_E0:
            config.decoderParams.upce0.enabled = true;
            if (symbologyConfig != null) {
                config.decoderParams.upce0.reportCheckDigit = symbologyConfig.isCheckDigitReport();
                config.decoderParams.upce0.convertToUpca = symbologyConfig.isConvertToUpcA();
                config.decoderParams.upce0.preamble = fromMcl(symbologyConfig.getUpc_Preamble());
            }
            break;
        case UPC_E1:
            config.decoderParams.upce1.enabled = true;
            if (symbologyConfig != null) {
                config.decoderParams.upce1.reportCheckDigit = symbologyConfig.isCheckDigitReport();
                config.decoderParams.upce1.convertToUpca = symbologyConfig.isConvertToUpcA();
                config.decoderParams.upce1.preamble = fromMcl(symbologyConfig.getUpc_Preamble());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Copies one symbology config's UPC/EAN options into the shared group and returns it. A null
     * group returns null, and a null config leaves the group unchanged. Null Boolean options count
     * as false. Supplemental example: SUPPLEMENTAL_2_PLUS_5 sets both flags with AUTO mode,
     * SUPPLEMENTAL_5 sets only supplemental5 with AUTO, and null or any other value clears both
     * and sets NO. convertDataBarToUpcEan takes the value of isConvertToUpcA.
     */
    private ScannerConfig.DecoderParams.UpcEanParams setupUPC_EAN_Params(ScannerSymbologyConfig symbologyConfig, ScannerConfig.DecoderParams.UpcEanParams upcEanParams) {
        Log.d("MclDroidJava-MOTO", "symbologyConfig=" + symbologyConfig);
        if (upcEanParams == null) return null;
        if (symbologyConfig == null) return upcEanParams;
        upcEanParams.booklandCode = symbologyConfig.getUpcEan_bookland() != null && symbologyConfig.getUpcEan_bookland();
        upcEanParams.convertDataBarToUpcEan = symbologyConfig.isConvertToUpcA();
        upcEanParams.couponCode = symbologyConfig.getUpcEan_coupon() != null && symbologyConfig.getUpcEan_coupon();
        upcEanParams.linearDecode = symbologyConfig.getUpcEan_linear() != null && symbologyConfig.getUpcEan_linear();
        upcEanParams.securityLevel = securityLevel(symbologyConfig.getUpcEan_security());
        upcEanParams.supplemental2 = symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2 || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
        upcEanParams.supplemental5 = symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_5 || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
        // Must stay after the two flag assignments, since it reads the values they have just
        // written.
        upcEanParams.supplementalMode = upcEanParams.supplemental2 || upcEanParams.supplemental5 ? ScannerConfig.SupplementalMode.AUTO : ScannerConfig.SupplementalMode.NO;
        return upcEanParams;
    }

    /**
     * Reports the alarm stream for this AbstractScanner hook, which is separate from the ringer
     * stream chosen for decode audio feedback in resetScannerConfig.
     */
    @Override
    public int getBeepStreamType() {
        return AudioManager.STREAM_ALARM;
    }

}
