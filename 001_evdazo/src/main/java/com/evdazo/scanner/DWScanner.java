/*
 * Drives a barcode scanner entirely through DataWedge broadcast intents: it sends commands and
 * profile configurations out as intents, and it learns results and state changes from broadcasts
 * and from DWScannerNotifier callbacks. dsfHook must run once before scanning, because it pushes
 * one SET_CONFIG per engine scanner profile, counts the replies on a latch and then switches to
 * the "General" profile or disables the scanner plugin. Status changes reach onStatus, which keeps
 * currentState, currentActiveProfile and waitingProfile up to date. doScan and prepareForScan set
 * the receiver or park a PendingScanRequest, which onWaiting later turns into a soft trigger.
 * Decoded data comes back to dataWedgeScanReceiver, which converts and pads it per the profile
 * before handing it to the active ScannerResultReceiver; resume and pause must be called in pairs
 * to register and unregister the two long-lived receivers.
 */
package com.evdazo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.scanner.AimType;
import com.evdazo.android.common.util.scanner.BeepType;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;
import com.evdazo.intent.Const;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.ScannerConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DWScanner implements DWScannerNotifier.ScannerProfileListener, DWScannerNotifier.ScannerStatusListener {
    /**
     * Hardware scan codes compared against KeyEvent.getScanCode() in isScanTriggered; they are
     * instance fields, not constants, but nothing in this class reassigns them.
     */
    private int KEY_SYMBOL_TRIGGER_7 = 726;
    private int KEY_SYMBOL_TRIGGER_8 = 727;
    private int KEY_SYMBOL_TRIGGER_LEFT_TC25 = 754;
    private int KEY_SYMBOL_TRIGGER_LEFT_TC77 = 310;
    private int KEY_SYMBOL_TRIGGER_RIGHT_TC25 = 753;
    /**
     * The scan result filter subscribes to this action, but the scan receiver returns early for
     * any action other than SCAN_RESULT_ACTION.
     */
    private static final String ACTION_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION_ACTION";
    /**
     * Action that the INTENT plugin is configured to broadcast for every decode, so that the
     * result reaches dataWedgeScanReceiver instead of being typed as keystrokes.
     */
    private static final String SCAN_RESULT_ACTION = "com.evdazo.android.datawedge.scan";
    private static final String SYMBOLOGY_KEY = "com.symbol.datawedge.label_type";
    private static final String DATA_KEY = "com.symbol.datawedge.data_string";
    /**
     * Counter used as the COMMAND_IDENTIFIER of each soft-scan request; every soft scan
     * post-increments it, so the identifiers are "1", "2", "3" and so on.
     */
    private long command = 1;

    private final Context context;
    /**
     * Set by the first dsfHook call so that profile creation runs only once per instance.
     */
    private boolean initDone = false;
    /**
     * Written by the one-shot reply receivers in enablePlugin and disablePlugin, and read through
     * the synchronized isCurrentlyEnabled.
     */
    private boolean currentlyEnabled = false;
    /**
     * Sized to the number of profiles sent in dsfHook; configsReceiver counts it down once per
     * SET_CONFIG reply.
     */
    private CountDownLatch configCountDownLatch;
    /**
     * Prefix of every DataWedge profile name built by uniqueProfileName; it stays null until
     * dsfHook sets it, falling back to "Agent" without a project context.
     */
    private String appName;
    private boolean fastAutoTriggerLoopEnabled = false;
    /**
     * Set from the "Scanner.GS1Datamatrix" and "Scanner.GS1QRCode" parameters: "R" sets the
     * Replace flags and "S" sets the SameAs flags, and they decide which decoders
     * create_BARCODE_PARAM_LIST_bundle enables.
     */
    private boolean gs1DataMatrixReplaceDataMatrix = false;
    private boolean gs1QRCodeReplaceQRCode = false;
    private boolean gs1DataMatrixSameAsDatamatrix = false;
    private boolean gs1QRCodeSameAsQRCode = false;


    /**
     * Target of the next decoded barcode; doScan, prepareForScan and onWaiting set it, while
     * softPause, cancelScan and a delivery to an EditText clear it.
     */
    private ScannerResultReceiver scannerResultReceiver;

    /**
     * Charset used to turn decoded bytes into a String; an unsupported name is replaced by "UTF-8"
     * for good on the first scan that fails to decode.
     */
    private String effectiveCharsetName = "UTF-8";
    /**
     * Last modification time of each profile when it was pushed, keyed by the plain profile name,
     * not the prefixed one; prepareForScan compares against it to resend changed profiles.
     */
    private Map<String, Long> setupTimestamps = new HashMap<>();

    /**
     * Profile DataWedge last reported as active; switchProfile sets it to null until onStatus
     * reports the awaited profile.
     */
    private String currentActiveProfile;
    /**
     * Profile requested by switchProfile and not yet confirmed; while it is set, onStatus ignores
     * status reports for other profiles.
     */
    private String waitingProfile;
    private PendingScanRequest scanRequest;
    /**
     * Profile reported in the last SCANNING status, used by the scan receiver to find the engine
     * profile whose symbology settings apply to the result.
     */
    private String lastScanningProfile;
    /**
     * Handles SET_CONFIG replies during dsfHook: each reply counts the latch down and records the
     * returned profile name, and the last expected reply unregisters this receiver and resumes the
     * scanner.
     */
    private BroadcastReceiver configsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SET_CONFIG".equals(intent.getStringExtra("COMMAND_IDENTIFIER"))) {
                configCountDownLatch.countDown();
                Bundle result = intent.getBundleExtra("RESULT_INFO");
                String profileName = result.getString("PROFILE_NAME");
                knownProfiles.add(profileName);
                if (configCountDownLatch.getCount() == 0) {
                    context.unregisterReceiver(this);
                    Log.i("DW_API", "Scanner ready");
                    resumeScanner();
                }
            }
            debugPrintIntent(intent, false);
        }
    };
    /**
     * Kept registered between resume and pause for RESULT_ACTION replies; it only forwards each
     * intent to debugPrintIntent.
     */
    private BroadcastReceiver dataWedgeInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            debugPrintIntent(intent, false);
        }
    };
    /**
     * Turns a DataWedge scan broadcast into a delivered result: it reads the label type and raw
     * bytes, decodes them with the configured charset, applies per-symbology post-processing from
     * the engine profile, and calls scanComplete on the current receiver.
     */
    private BroadcastReceiver dataWedgeScanReceiver = new BroadcastReceiver() {
        // Guards against reentry: a broadcast that arrives while a previous one is still being
        // processed is logged and dropped, and the finally block always clears the flag.
        private boolean busy = false;
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no receiver waiting, the scan is dropped before any decoding.
            if (scannerResultReceiver == null) {
                return;
            }

            if (busy) {
                Log.d("DWSCANNER", "Skipping...");
                return;
            }

            busy = true;
            try {
                if (!Objects.equals(intent.getAction(), SCAN_RESULT_ACTION)) {
                    return;
                }
                debugPrintIntent(intent, false);
                // May be null when the scanning profile was never configured through
                // createAndSendProfileIntent; every profile-dependent step below then falls back
                // to its defaults.
                ScannerProfile scannerProfile = zebraNamesToMclProfiles.get(lastScanningProfile);
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    Log.e("DW_API", "No extras in SCAN_RESULT_ACTION intent !");
                    return;
                }
                String label = extras.getString(SYMBOLOGY_KEY);
                ScannerSymbology symbology = ZebraScannerConfigUtils.mclSymbologyFromLabel(label);
                // Only the first byte array of the decode data list is used.
                ArrayList<byte[]> decodeData = (ArrayList<byte[]>) extras.get("com.symbol.datawedge.decode_data");
                if (decodeData == null || decodeData.size() == 0) {
                    Log.e("DW_API", "No decode data in SCAN_RESULT_ACTION intent !");
                    return;
                }

                byte[] bytes = decodeData.get(0);


                // If the configured charset is unknown, the error is logged and the bytes are
                // decoded a second time as UTF-8.
                String contents = null;
                try {
                    contents = new String(bytes, effectiveCharsetName);
                } catch (UnsupportedEncodingException e) {
                    Log.e(DWScanner.class.getSimpleName(),
                            String.format(Locale.US,
                                    "Unsupported charset \"%s\" defined in \"Scanner.Symbology.DefaultCharset\". Fallback to UTF-8.",
                                    effectiveCharsetName));
                    effectiveCharsetName = "UTF-8";

                    try {
                        contents = new String(bytes, effectiveCharsetName);
                    } catch (UnsupportedEncodingException ex) {
                        // UTF-8 is always available
                    }
                }

                // Rewrites the Codabar start and stop characters according to the profile; with no
                // profile or no Codabar config the option is NOT_TRANSMITTED and the text stays as
                // it is. With ABCD_TNE, "A1234B" becomes "T1234N"; the replacements run one after
                // another, and none of the new characters (T, N, *, E) is the source of a later
                // replacement.
                if (symbology == ScannerSymbology.Codabar) {
                    StartStopCharOption c = StartStopCharOption.NOT_TRANSMITTED;
                    if (scannerProfile != null) {
                        c = scannerProfile.getSymbologyConfig(ScannerSymbology.Codabar) == null ? StartStopCharOption.NOT_TRANSMITTED : scannerProfile.getSymbologyConfig(ScannerSymbology.Codabar).getStartStopCharOption();
                    }
                    switch (c) {
                        case ABCD_LOWER:
                            contents = contents.toLowerCase();
                            break;
                        case ABCD_UPPER:
                            contents = contents.toUpperCase();
                            break;
                        case ABCD_TNE:
                            contents = contents.replace('A', 'T').replace('B', 'N').replace('C', '*').replace('D', 'E');
                            break;
                        case NOT_TRANSMITTED:
                            break;
                    }
                }
                if (contents != null && symbology == ScannerSymbology.Postnet) {
                    // append the check digit computed from the digit sum
                    int sum = 0;
                    for (int i = 0; i < contents.length(); i++) {
                        sum += Character.getNumericValue(contents.charAt(i));
                    }
                    // Worked example: "1234" has digit sum 10, so (10 - 0) % 10 appends "0" and
                    // gives "12340"; "555" has digit sum 15, so (10 - 5) % 10 appends "5".
                    contents += String.valueOf((10 - sum % 10) % 10);
                }

                ScannerSymbologyConfig config;
                if (scannerProfile == null) {
                    config = null;
                } else {
                    config = scannerProfile.getSymbologyConfig(symbology);
                }
                if (scannerProfile != null && config != null) {
                    // UPC-E results are relabelled as UPC-A when the profile converts them, so the
                    // supplemental and EAN-13 rules below treat them as UPC-A.
                    if ((symbology == ScannerSymbology.UPC_E0 || symbology == ScannerSymbology.UPC_E1) && config.isConvertToUpcA()) {
                        symbology = ScannerSymbology.UPC_A;
                    }
                }
                // Counts supplemental digits past the base code, only when a supplement is
                // enabled. For example, an EAN-13 of 15 characters gives 2. A UPC-A of 14
                // characters gives 14 - 12 = 2, or 14 - 13 = 1 if the profile also converts to
                // EAN-13. A base code of 13 characters or fewer gives 0.
                int addedDigits = 0;
                if (scannerProfile != null && config != null) {
                    if (config.isSup2Enabled() || config.isSup5Enabled()) {
                        if (symbology == ScannerSymbology.UPC_A) {
                            addedDigits = contents != null && contents.length() > 13 ? contents.length() - (config.isConvertToEAN13() ? 13 : 12) : 0;
                        } else if (symbology == ScannerSymbology.EAN_13) {
                            addedDigits = contents != null && contents.length() > 13 ? contents.length() - 13 : 0;
                        } else if (symbology == ScannerSymbology.EAN_8) {
                            addedDigits = contents != null && contents.length() > 8 ? contents.length() - 8 : 0;
                        }
                    }
                }
                // Left-pads with zeros up to 13 characters plus any supplement and reports the
                // result as EAN-13. For example, a 12-digit UPC-A such as "012345678905" becomes
                // "0012345678905"; null contents pad to thirteen zeros.
                if (config != null && config.isConvertToEAN13()) {
                    StringBuilder result = new StringBuilder(contents == null ? "" : contents);
                    while (result.length() < 13 + addedDigits) {
                        result.insert(0, "0");
                    }

                    contents = result.toString();
                    symbology = ScannerSymbology.EAN_13;
                }
                // The AIM identifier comes from the raw label string, so it reflects the decoded
                // type even after the symbology has been relabelled above.
                String aim = aimFromLabelType(label);
                if (scannerResultReceiver != null) {
                    scannerResultReceiver.scanComplete(contents, symbology, aim);
                    // An EditText receiver takes one result only; it is cleared so that later
                    // scans are dropped until a new receiver is set.
                    if (scannerResultReceiver instanceof EditText) {
                        scannerResultReceiver = null;
                    }
                }
            } finally {
                busy = false;
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Drained by dsfHook, which sends one profile configuration per entry.
     */
    private ArrayList<ScannerProfile> profilesToCreate = new ArrayList<>();
    /**
     * Collects the profile names echoed in SET_CONFIG replies.
     */
    private ArrayList<String> knownProfiles = new ArrayList<>();
    /**
     * Maps each prefixed DataWedge profile name to its engine profile so that scan results can
     * find their symbology configuration.
     */
    private Map<String, ScannerProfile> zebraNamesToMclProfiles = new HashMap<>();

    /**
     * Registers for status and profile callbacks, asks DataWedge to enable itself, exposes the
     * active profile to the engine as the named variable "DW_PROFILE" served by getDW_PROFILE, and
     * reads the scanner parameters with their defaults.
     */
    DWScanner() {
        DWScannerNotifier scannerNotifier = new DWScannerNotifier(MclAndroidApplication.getAppContext());
        scannerNotifier.registerProfileListener(this);
        scannerNotifier.registerStatusListener(this);
        context = MclAndroidApplication.getAppContext();
        context.sendBroadcast(enableDataWedge());
        MclEngineProxy.RegisterNamedVariable("DW_PROFILE", this, "getDW_PROFILE", null);

        fastAutoTriggerLoopEnabled = MclEngineProxy.GetParameterService().GetAsBool("Zebra.fastAutoTriggerLoopEnabled", false);

        String gs1DataMatrix = MclEngineProxy.GetParameterService().Get("Scanner.GS1Datamatrix", "");
        String gs1QRCode = MclEngineProxy.GetParameterService().Get("Scanner.GS1QRCode", "");
        gs1DataMatrixReplaceDataMatrix = gs1DataMatrix.equalsIgnoreCase("R");
        gs1DataMatrixSameAsDatamatrix = gs1DataMatrix.equalsIgnoreCase("S");
        gs1QRCodeReplaceQRCode = gs1QRCode.equalsIgnoreCase("R");
        gs1QRCodeSameAsQRCode = gs1QRCode.equalsIgnoreCase("S");

        effectiveCharsetName = MclEngineProxy.GetParameterService().Get("Scanner.Symbology.DefaultCharset", "UTF-8");
    }

    /**
     * Returns true only for the first event of a key press, since repeats are rejected, and only
     * when the key code or the hardware scan code is one of the listed trigger keys.
     */
    public boolean isScanTriggered(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() > 0) {
            return false;
        }
        return (keyCode == KeyEvent.KEYCODE_BUTTON_L1 ||
                keyCode == KeyEvent.KEYCODE_BUTTON_R1 ||
                keyCode == 32802 ||
                event.getScanCode() == KEY_SYMBOL_TRIGGER_7 ||
                event.getScanCode() == KEY_SYMBOL_TRIGGER_8 ||
                event.getScanCode() == KEY_SYMBOL_TRIGGER_LEFT_TC25 ||
                event.getScanCode() == KEY_SYMBOL_TRIGGER_RIGHT_TC25 ||
                event.getScanCode() == KEY_SYMBOL_TRIGGER_LEFT_TC77);
    }

    /**
     * Acts on the last reported state. In SCANNING it does nothing. In WAITING with the requested
     * profile already active, it fires a soft scan at once. In every other case it stores a
     * PendingScanRequest that onWaiting consumes later; from DISABLED it also enables the plugin,
     * and from IDLE it also resumes the scanner. A WAITING state on a different profile leaves the
     * request pending, and onWaiting then switches profile.
     */
    public synchronized void doScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile profile) {

        String currentState = this.currentState;
        Log.v("DW_API", "doScan  currentState:" + currentState);
        switch (currentState) {
            case "SCANNING": {
                return;
            }
            case "WAITING": {
                String profileName = uniqueProfileName(appName, profile);
                if (profileName.equals(currentActiveProfile)) {
                    this.scannerResultReceiver = scannerResultReceiver;
                    Log.v("DW_API", "request soft scan (from doScan)");
                    context.sendBroadcast(softScan(String.valueOf(command++)));
                    return;
                }
            }
            break;
            default:
        }

        Log.v("DW_API", "doScan  set a pending scan request.");
        // A new request replaces any earlier one that has not been served yet.
        this.scanRequest = new PendingScanRequest(uniqueProfileName(appName, profile), scannerResultReceiver);

        switch (currentState) {
            case "DISABLED": {
                enablePlugin(false);
                break;
            }
            case "IDLE": {
                resumeScanner();
                break;
            }
            default:
        }
    }

    /**
     * Drops both the receiver and any pending request before suspending, so that neither onWaiting
     * nor onIdle will restart scanning.
     */
    public void softPause() {
        scannerResultReceiver = null;
        scanRequest = null;
        suspendScanner();
    }

    /**
     * Asks for a reply (SEND_RESULT), but no receiver here matches "MY_SUSPEND_SCANNER"; the
     * resulting state change arrives through onStatus.
     */
    public void suspendScanner() {
        Intent suspendIntent = new Intent();
        suspendIntent.setAction("com.symbol.datawedge.api.ACTION");
        suspendIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "SUSPEND_PLUGIN");
        suspendIntent.putExtra("SEND_RESULT", "true");
        suspendIntent.putExtra("COMMAND_IDENTIFIER", "MY_SUSPEND_SCANNER");
        context.sendBroadcast(suspendIntent);
    }

    public void resumeScanner() {
        Intent resumeIntent = new Intent();
        resumeIntent.setAction("com.symbol.datawedge.api.ACTION");
        resumeIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "RESUME_PLUGIN");
        resumeIntent.putExtra("SEND_RESULT", "true");
        resumeIntent.putExtra("COMMAND_IDENTIFIER", "MY_RESUME_SCANNER");
        context.sendBroadcast(resumeIntent);
    }

    /**
     * Clearing currentActiveProfile before sending makes doScan and prepareForScan treat the
     * switch as incomplete until onStatus reports the awaited profile.
     */
    private void switchProfile(String profileName) {
        this.waitingProfile = profileName;
        Intent intent = dwActionForResults("switch profile");
        intent.putExtra("com.symbol.datawedge.api.SWITCH_TO_PROFILE", profileName);
        currentActiveProfile = null;
        context.sendBroadcast(intent);
    }

    /**
     * Returns 0 for a profile never pushed, which prepareForScan reads as "not set up yet".
     */
    private long getSetupTimestamp(String profileName) {
        Long timestamp = setupTimestamps.get(profileName);
        return timestamp == null ? 0 : timestamp;
    }

    /**
     * Does nothing when the same receiver is passed again. Otherwise it makes the receiver
     * current, resends the profile when its last modification is newer than the recorded setup
     * time (as an update when it was pushed before), and then switches to the profile or resumes
     * an idle scanner.
     */
    public synchronized void prepareForScan(final ScannerResultReceiver scannerResultReceiver, ScannerProfile profile) {
        if (this.scannerResultReceiver == scannerResultReceiver) {
            return;
        }
        String profileName = uniqueProfileName(appName, profile);

        this.scannerResultReceiver = scannerResultReceiver;
        if (profile.getLastModification() > getSetupTimestamp(profile.getProfileName())) {
            createAndSendProfileIntent(profile, getSetupTimestamp(profile.getProfileName()) > 0);
        }

        if (!profileName.equals(currentActiveProfile)) {
            Log.v("DW_API", "prepareForScan: request profile switch");
            switchProfile(profileName);
        } else if ("IDLE".equals(currentState)) {
            Log.v("DW_API", "prepareForScan: scanner need to be resumed");
            resumeScanner();
        } else {
            Log.v("DW_API", "prepareForScan: ok... setup prepared");
        }
    }


    /**
     * Only a true argument has an effect: it clears the receiver and suspends the scanner.
     */
    public void cancelScan(boolean canceled) {
        if (canceled) {
            scannerResultReceiver = null;
            suspendScanner();
        }
    }


    /**
     * Must be paired with pause; unregistering a receiver that is not registered throws
     * IllegalArgumentException on Android.
     */
    public void resume(Context context) {
        registerReceivers();
    }

    public void pause(Context context) {
        unregisterReceivers();
    }

    private void registerReceivers() {
        // Both receivers are exported so that broadcasts from the DataWedge process can reach
        // them.
        context.registerReceiver(dataWedgeInfoReceiver, dataWedgeInfoFilter(), Context.RECEIVER_EXPORTED);
        context.registerReceiver(dataWedgeScanReceiver, dataWedgeScanResultFilter(), Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceivers() {
        context.unregisterReceiver(dataWedgeInfoReceiver);
        context.unregisterReceiver(dataWedgeScanReceiver);
    }

    private void debugPrintIntent(Intent intent, boolean onlyLast) {
    }

    private IntentFilter dataWedgeInfoFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.symbol.datawedge.api.RESULT_ACTION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private IntentFilter dataWedgeScanResultFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESULT_NOTIFICATION);
        filter.addAction(SCAN_RESULT_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * Logs a bundle recursively, indenting one tab per level. Nested bundles, bundle arrays and
     * lists whose first element is a bundle are expanded; every other value is logged through
     * string concatenation.
     */
    private void printBundle(Bundle a_bundle, int offset) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < offset; i++) {
            prefix.append("\t");
        }
        for (String key : a_bundle.keySet()) {
            Object o = a_bundle.get(key);
            if (o instanceof Bundle) {
                Log.v("DW_API", prefix + key + "= [");
                printBundle((Bundle) o, offset + 1);
                Log.v("DW_API", prefix + "]");
            } else if (o instanceof Bundle[]) {
                for (Bundle b : (Bundle[]) o) {
                    Log.v("DW_API", prefix + key + "= [");
                    printBundle(b, offset + 1);
                    Log.v("DW_API", prefix + "]");
                }
            } else if (o instanceof ArrayList && ((ArrayList<?>) o).size() > 0 && ((ArrayList<?>) o).get(0) instanceof Bundle) {
                for (Object object : ((ArrayList) o)) {
                    Log.v("DW_API", prefix + key + "= [");
                    printBundle((Bundle) object, offset + 1);
                    Log.v("DW_API", prefix + "]");
                }
            } else {
                Log.v("DW_API", prefix + key + "=" + o);
            }
        }
    }

    /**
     * For example, app "Agent" and profile "General" give "Agent_General"; syncRelease builds the
     * same format itself when deleting profiles.
     */
    private static String uniqueProfileName(String appName, ScannerProfile profile) {
        return appName + "_" + profile.getProfileName();
    }

    /**
     * Runs at most once. It suspends the scanner, sends one SET_CONFIG per profile in the project
     * repository, and ends by switching to the profile named "General" (compared
     * case-insensitively, the last match wins) or, when there is none, by disabling the plugin.
     */
    public synchronized void dsfHook(MclProjectContext context) {
        if (initDone) {
            return;
        }
        initDone = true;
        suspendScanner();

        this.appName = context == null ? "Agent" : context.getAppName();
        if (context != null) {
            profilesToCreate.addAll(context.getMclScannerProfileRepository().getAllProfiles());
        }
        int nInits = profilesToCreate.size();
        Log.i("DW_API", "DataWedge init : " + nInits + " configs to initialize");
        // With no profiles the latch starts at zero, so configsReceiver never sees its count reach
        // zero from a countdown.
        configCountDownLatch = new CountDownLatch(nInits);

        // Registered before any SET_CONFIG is sent so that no reply is missed.
        this.context.registerReceiver(configsReceiver, dataWedgeInfoFilter(), Context.RECEIVER_EXPORTED);

        Log.i("DW_API", "Start Scanner configuration...");
        String lastProfileName = null;
        while (profilesToCreate.size() > 0) {
            ScannerProfile profile = profilesToCreate.remove(0);
            if (profile.getProfileName().equalsIgnoreCase("General")) {
                lastProfileName = uniqueProfileName(this.appName, profile);
            }
            createAndSendProfileIntent(profile, false);
        }

        if (lastProfileName != null) {
            switchProfile(lastProfileName);
        } else {
            disablePlugin();
        }
    }

    /**
     * Builds the profile bundle with keystroke output off, intent output on, the barcode settings
     * of the profile and RFID off. It records the setup time and the name mapping before
     * broadcasting. alreadySetUp leaves out CONFIG_MODE, so a resend updates the profile rather
     * than requesting creation.
     */
    private void createAndSendProfileIntent(ScannerProfile profile, boolean alreadySetUp) {
        String profileName = uniqueProfileName(appName, profile);

        setupTimestamps.put(profile.getProfileName(), profile.getLastModification());

        Intent config_profile_intent = new Intent("com.symbol.datawedge.api.ACTION");
        Bundle profile_bundle = create_PROFILE_no_plugin_config_bundle(profileName, alreadySetUp);

        ArrayList<Bundle> plugin_config_bundle_list = new ArrayList<>();
        plugin_config_bundle_list.add(create_KEYSTROKE_PLUGIN_CONFIG_bundle());
        plugin_config_bundle_list.add(create_INTENT_PLUGIN_CONFIG_bundle());
        plugin_config_bundle_list.add(create_BARCODE_PLUGIN_CONFIG_bundle(profile));
        plugin_config_bundle_list.add(create_RFID_PLUGIN_CONFIG_bundle());
        profile_bundle.putParcelableArrayList("PLUGIN_CONFIG", plugin_config_bundle_list);

        config_profile_intent.putExtra("com.symbol.datawedge.api.SET_CONFIG", profile_bundle);
        config_profile_intent.putExtra("SEND_RESULT", "true");
        config_profile_intent.putExtra("COMMAND_IDENTIFIER", "SET_CONFIG");
        debugPrintIntent(config_profile_intent, true);
        Log.v("DW_API", "Send intent for SET_CONFIG " + profileName);
        zebraNamesToMclProfiles.put(profileName, profile);
        context.sendBroadcast(config_profile_intent);
    }

    public synchronized boolean isCurrentlyEnabled() {
        return currentlyEnabled;
    }

    /**
     * Sends ENABLE_PLUGIN and blocks for up to 1000 ms waiting for the matching reply; if none
     * arrives in time, currentlyEnabled keeps its old value and the method returns anyway.
     * afterConnected makes a successful reply re-issue the switch to any profile still awaited.
     */
    public synchronized void enablePlugin(boolean afterConnected) {

        if (isCurrentlyEnabled()) {
            return;
        }

        final CountDownLatch waitForEnable = new CountDownLatch(1);

        final Intent enableIntent = new Intent();
        enableIntent.setAction("com.symbol.datawedge.api.ACTION");
        enableIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN");
        enableIntent.putExtra("SEND_RESULT", "true");
        enableIntent.putExtra("COMMAND_IDENTIFIER", "ENABLE PLUGIN");

        // One-shot receiver that ignores replies to other commands and unregisters itself after
        // handling the "ENABLE PLUGIN" reply.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ENABLE PLUGIN".equals(intent.getStringExtra("COMMAND_IDENTIFIER"))) {
                    if ("SUCCESS".equals(intent.getStringExtra("RESULT"))) {
                        currentlyEnabled = true;
                        if (afterConnected && waitingProfile != null) {
                            switchProfile(waitingProfile);
                        }
                    } else {
                        Bundle info = intent.getBundleExtra("RESULT_INFO");
                        // A failure whose result code says the scanner was already enabled still
                        // counts as enabled.
                        if (info != null && "SCANNER_ALREADY_ENABLED".equals(info.getString("RESULT_CODE"))) {
                            currentlyEnabled = true;
                        } else {
                            currentlyEnabled = false;
                            debugPrintIntent(intent, false);
                        }
                    }
                    Log.d("DW_API", "receive response for ENABLE_PLUGIN REQUEST"
                            + "  isCurrentlyEnabled=" + isCurrentlyEnabled());
                    waitForEnable.countDown();
                    context.unregisterReceiver(this);
                }
            }
        };
        context.registerReceiver(br, dataWedgeInfoFilter(), Context.RECEIVER_EXPORTED);
        Log.d("DW_API", "Send intent for ENABLE_PLUGIN");
        context.sendBroadcast(enableIntent);
        try {
            waitForEnable.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("DW_API", "end of " + "enablePlugin()"
                + " isCurrentlyEnabled=" + isCurrentlyEnabled());
    }

    /**
     * Mirror of enablePlugin: it sends DISABLE_PLUGIN, treats SUCCESS or SCANNER_ALREADY_DISABLED
     * as disabled and any other reply as still enabled, and waits at most 1000 ms.
     */
    public synchronized void disablePlugin() {

        if (!isCurrentlyEnabled()) {
            return;
        }
        final CountDownLatch waitForDisable = new CountDownLatch(1);

        final Intent disableIntent = new Intent();
        disableIntent.setAction("com.symbol.datawedge.api.ACTION");
        disableIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN");
        disableIntent.putExtra("SEND_RESULT", "true");
        disableIntent.putExtra("COMMAND_IDENTIFIER", "DISABLE PLUGIN");

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("DISABLE PLUGIN".equals(intent.getStringExtra("COMMAND_IDENTIFIER"))) {
                    if ("SUCCESS".equals(intent.getStringExtra("RESULT"))) {
                        currentlyEnabled = false;
                    } else {
                        Bundle info = intent.getBundleExtra("RESULT_INFO");
                        if (info != null && "SCANNER_ALREADY_DISABLED".equals(info.getString("RESULT_CODE"))) {
                            currentlyEnabled = false;
                        } else {
                            currentlyEnabled = true;
                            debugPrintIntent(intent, false);
                        }
                    }
                    Log.d("DW_API", "receive response for "
                            + "DISABLE_PLUGIN" + " REQUEST"
                            + "  isCurrentlyEnabled=" + isCurrentlyEnabled());
                    waitForDisable.countDown();
                    context.unregisterReceiver(this);
                }
            }
        };
        context.registerReceiver(br, dataWedgeInfoFilter(), Context.RECEIVER_EXPORTED);
        Log.d("DW_API", "Send intent for DISABLE_PLUGIN");
        context.sendBroadcast(disableIntent);
        try {
            waitForDisable.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("DW_API", "end of " + "disablePlugin()"
                + " isCurrentlyEnabled=" + isCurrentlyEnabled());
    }

    /**
     * RESET_CONFIG makes the intent plugin settings replace the existing ones instead of merging
     * with them.
     */
    private Bundle create_INTENT_PLUGIN_CONFIG_bundle() {
        Bundle intent_plugin_config_bundle = new Bundle();
        intent_plugin_config_bundle.putString("PLUGIN_NAME", "INTENT");
        intent_plugin_config_bundle.putString("RESET_CONFIG", "true");
        Bundle param_list_bundle = create_INTENT_PARAM_LIST_bundle();
        intent_plugin_config_bundle.putBundle("PARAM_LIST", param_list_bundle);
        return intent_plugin_config_bundle;
    }

    private Bundle create_KEYSTROKE_PLUGIN_CONFIG_bundle() {
        Bundle keystroke_plugin_config_bundle = new Bundle();
        keystroke_plugin_config_bundle.putString("PLUGIN_NAME", "KEYSTROKE");
        Bundle param_list_bundle = new Bundle();
        param_list_bundle.putString("keystroke_output_enabled", "false");
        keystroke_plugin_config_bundle.putBundle("PARAM_LIST", param_list_bundle);
        return keystroke_plugin_config_bundle;
    }

    /**
     * Routes decodes to SCAN_RESULT_ACTION, the action dataWedgeScanReceiver accepts.
     */
    private Bundle create_INTENT_PARAM_LIST_bundle() {
        Bundle param_list_bundle = new Bundle();
        param_list_bundle.putString("intent_output_enabled", "true");
        param_list_bundle.putString("intent_action", SCAN_RESULT_ACTION);
        param_list_bundle.putString("intent_delivery", "2");
        return param_list_bundle;
    }


    public void release() {
    }

    /**
     * Deletes, one broadcast per profile, every DataWedge profile named from the current project
     * context; nothing is sent without a context.
     */
    public void syncRelease() {
        MclProjectContext context = MclContext.getContext();
        if (context != null) {
            for (ScannerProfile profile : context.getMclScannerProfileRepository().getAllProfiles()) {
                Intent profileIntent = new Intent();
                profileIntent.setAction("com.symbol.datawedge.api.ACTION");
                profileIntent.putExtra("com.symbol.datawedge.api.DELETE_PROFILE", new String[]{context.getAppName() + "_" + profile.getProfileName()});
                this.context.sendBroadcast(profileIntent);
            }
        }
    }


    /**
     * Example: "LABEL-TYPE-EAN13" is looked up as LabelType "EAN13". A null label, a label shorter
     * than 11 characters or a name that is not a LabelType all throw and map to UNKNOWN.
     */
    private ScannerSymbology mclSymbologyFromLabel(String label) {
        try {
            // strip the "LABEL-TYPE-" prefix
            return ZebraScannerConfigUtils.mclSymbologyFromLabel(ScanDataCollection.LabelType.valueOf(label.substring(11).replaceAll("-", "_")));
        } catch (Exception e) {
            return ScannerSymbology.UNKNOWN;
        }
    }


    /**
     * Each call receives a fresh identifier from the command counter, so the replies to successive
     * soft scans can be told apart.
     */
    private Intent softScan(String cmd) {
        Intent intent = dwActionForResults(cmd);
        intent.putExtra("com.symbol.datawedge.api.SOFT_SCAN_TRIGGER", "START_SCANNING");
        return intent;
    }

    private Intent enableDataWedge() {
        Intent intent = dwAction();
        intent.putExtra("com.symbol.datawedge.api.ENABLE_DATAWEDGE", true);
        return intent;
    }


    private Intent dwAction() {
        return new Intent("com.symbol.datawedge.api.ACTION");
    }


    /**
     * Adds SEND_RESULT and the given COMMAND_IDENTIFIER so that DataWedge answers with a
     * RESULT_ACTION broadcast carrying that identifier.
     */
    private Intent dwActionForResults(String cmd) {
        Intent intent = dwAction();
        intent.putExtra("SEND_RESULT", "true");
        intent.putExtra("COMMAND_IDENTIFIER", cmd);
        return intent;
    }

    /**
     * CONFIG_MODE CREATE_IF_NOT_EXIST is added only for a first setup; every profile is bound to
     * the single package entry from create_APP_LIST_bundle.
     */
    private static Bundle create_PROFILE_no_plugin_config_bundle(String profileName, boolean alreadySetUp) {
        Bundle profile_bundle = new Bundle();
        profile_bundle.putString("PROFILE_NAME", profileName);
        if (!alreadySetUp) {
            profile_bundle.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
        }
        Bundle[] app_list_bundle = create_APP_LIST_bundle();
        profile_bundle.putParcelableArray("APP_LIST", app_list_bundle);
        return profile_bundle;
    }

    private Bundle create_BARCODE_PLUGIN_CONFIG_bundle(ScannerProfile MclProfile) {
        Bundle barcode_plugin_config_bundle = new Bundle();
        barcode_plugin_config_bundle.putString("PLUGIN_NAME", "BARCODE");
        Bundle barcode_param_list_bundle = create_BARCODE_PARAM_LIST_bundle(MclProfile);
        barcode_plugin_config_bundle.putBundle("PARAM_LIST", barcode_param_list_bundle);
        return barcode_plugin_config_bundle;
    }

    private Bundle create_RFID_PLUGIN_CONFIG_bundle() {
        Bundle rfid_plugin_config_bundle = new Bundle();
        rfid_plugin_config_bundle.putString("PLUGIN_NAME", "RFID");
        Bundle param_list_bundle = new Bundle();
        safeSet(param_list_bundle, "rfid_input_enabled", "false");
        rfid_plugin_config_bundle.putBundle("PARAM_LIST", param_list_bundle);
        return rfid_plugin_config_bundle;
    }

    /**
     * Translates an engine profile into barcode plugin parameters. Each decoder is switched on
     * only when its symbology is in the enabled set, some decoders are always off, and the
     * per-symbology blocks that follow add length, check digit and conversion options. Later
     * blocks can overwrite keys written by earlier ones, so their order matters.
     */
    private Bundle create_BARCODE_PARAM_LIST_bundle(ScannerProfile profile) {
        Bundle param_list_bundle = new Bundle();

        Set<ScannerSymbology> enabledSymbologies = profile.getEnabledSymbologies();


        safeSet(param_list_bundle, "scanner_selection_by_identifier", "auto");
        safeSet(param_list_bundle, "configure_all_scanners", "true");

        // Picklist mode "H" maps to "1", "S" and "Y" map to "2", and every other mode maps to "0".
        switch (profile.getPickListMode()) {
            case "H":
                safeSet(param_list_bundle, "picklist", "1");
                break;
            case "S":
            case "Y":
                safeSet(param_list_bundle, "picklist", "2");
                break;
            default:
                safeSet(param_list_bundle, "picklist", "0");
        }

        boolean areManufBeepsEnabled = profile.getBeepType().isManufacturerBeep();

        safeSet(param_list_bundle, "remote_scanner_audio_feedback_mode", "" + getRemoteAudioFeedbackMode(profile, areManufBeepsEnabled));

        // Without manufacturer beeps, decode feedback is pointed at the shared content URI; with
        // BOTH, the volume slider type is set instead.
        if (!areManufBeepsEnabled) {
            safeSet(param_list_bundle, "decode_audio_feedback_uri",
                    "content://com.evdazo.android.shared_data/ZebraScanner/audioFeedback");
        } else if (profile.getBeepType() == BeepType.BOTH) {
            safeSet(param_list_bundle, "volume_slider_type", "1");
        }

        safeSet(param_list_bundle, "barcode_trigger_mode", "1");
        safeSet(param_list_bundle, "aim_mode", "on");

        // Any aim type other than SINGLE sets aim_type "5"; CONTINUOUS_UNIQUE uses a
        // different-barcode timeout of 0, and the other types use the profile's same-symbol
        // timeout.
        if (profile.getEffectiveAimType() != AimType.SINGLE) {
            safeSet(param_list_bundle, "aim_type", "5");

            if (profile.getEffectiveAimType() != AimType.CONTINUOUS_UNIQUE) {
                safeSet(param_list_bundle, "same_barcode_timeout", "" + profile.getEffectiveAimSameSymbolTimeout());
            } else {
                safeSet(param_list_bundle, "different_barcode_timeout", "0");
            }
        }


        safeSet(param_list_bundle, "decoder_code11",
                enabledSymbologies.contains(ScannerSymbology.Code11) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_code128",
                enabledSymbologies.contains(ScannerSymbology.Code128) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_code39",
                enabledSymbologies.contains(ScannerSymbology.Code39) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_ean13",
                enabledSymbologies.contains(ScannerSymbology.EAN_13) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_ean8",
                enabledSymbologies.contains(ScannerSymbology.EAN_8) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_korean_3of5", "false");
        safeSet(param_list_bundle, "decoder_chinese_2of5", "false");
        safeSet(param_list_bundle, "decoder_d2of5",
                enabledSymbologies.contains(ScannerSymbology.Standard2Of5) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_codabar",
                enabledSymbologies.contains(ScannerSymbology.Codabar) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_code93",
                enabledSymbologies.contains(ScannerSymbology.Code93) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_msi",
                enabledSymbologies.contains(ScannerSymbology.MSI) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_trioptic39",
                enabledSymbologies.contains(ScannerSymbology.Trioptic39) ? "true" : "false");

        safeSet(param_list_bundle, "decoder_upca",
                enabledSymbologies.contains(ScannerSymbology.UPC_A) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_upce0",
                enabledSymbologies.contains(ScannerSymbology.UPC_E0) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_upce1",
                enabledSymbologies.contains(ScannerSymbology.UPC_E1) ? "true" : "false");


        safeSet(param_list_bundle, "decoder_us4state", "false");

        safeSet(param_list_bundle, "decoder_tlc39",
                enabledSymbologies.contains(ScannerSymbology.TCIFLinkedCode39) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_mailmark", "false");
        safeSet(param_list_bundle, "decoder_hanxin", "false");
        safeSet(param_list_bundle, "decoder_signature", "false");
        safeSet(param_list_bundle, "decoder_webcode", "false");

        safeSet(param_list_bundle, "decoder_matrix_2of5",
                enabledSymbologies.contains(ScannerSymbology.Matrix2Of5) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_i2of5",
                enabledSymbologies.contains(ScannerSymbology.Interleaved2Of5) ? "true" : "false");

        safeSet(param_list_bundle, "decoder_gs1_databar",
                enabledSymbologies.contains(ScannerSymbology.RSS14) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_gs1_databar_lim",
                enabledSymbologies.contains(ScannerSymbology.RSSLimited) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_gs1_databar_exp",
                enabledSymbologies.contains(ScannerSymbology.RSSExpanded) ? "true" : "false");

        // Replace mode ("R") turns off the plain decoder even when the symbology is enabled. For
        // example, "R" with Datamatrix enabled gives decoder_datamatrix false and
        // decoder_gs1_datamatrix true, while "S" gives both true.
        safeSet(param_list_bundle, "decoder_datamatrix",
                (!gs1DataMatrixReplaceDataMatrix && enabledSymbologies.contains(ScannerSymbology.Datamatrix)) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_qrcode",
                (!gs1QRCodeReplaceQRCode && enabledSymbologies.contains(ScannerSymbology.QRCode)) ? "true" : "false");

        // The GS1 decoder is on when the GS1 symbology itself is enabled, or when the plain
        // symbology is enabled and the parameter is "R" or "S".
        if (enabledSymbologies.contains(ScannerSymbology.GS1Datamatrix)) {
            safeSet(param_list_bundle, "decoder_gs1_datamatrix", "true");
        } else {
            safeSet(param_list_bundle, "decoder_gs1_datamatrix",
                    !(gs1DataMatrixReplaceDataMatrix || gs1DataMatrixSameAsDatamatrix) || !enabledSymbologies.contains(ScannerSymbology.Datamatrix) ? "false" : "true");
        }


        if (enabledSymbologies.contains(ScannerSymbology.GS1QRCode)) {
            safeSet(param_list_bundle, "decoder_gs1_qrcode", "true");
        } else {
            safeSet(param_list_bundle, "decoder_gs1_qrcode",
                    !(gs1QRCodeReplaceQRCode || gs1QRCodeSameAsQRCode) || !enabledSymbologies.contains(ScannerSymbology.QRCode) ? "false" : "true");
        }



        safeSet(param_list_bundle, "decoder_pdf417",
                enabledSymbologies.contains(ScannerSymbology.PDF417) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_composite_ab",
                enabledSymbologies.contains(ScannerSymbology.CompositeAB) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_composite_c",
                enabledSymbologies.contains(ScannerSymbology.CompositeC) ? "true" : "false");

        safeSet(param_list_bundle, "decoder_microqr",
                enabledSymbologies.contains(ScannerSymbology.MicroQRCode) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_aztec",
                enabledSymbologies.contains(ScannerSymbology.Aztec) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_maxicode",
                enabledSymbologies.contains(ScannerSymbology.Maxicode) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_micropdf",
                enabledSymbologies.contains(ScannerSymbology.Micro_PDF) ? "true" : "false");

        safeSet(param_list_bundle, "decoder_uspostnet",
                enabledSymbologies.contains(ScannerSymbology.Postnet) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_usplanet", "false");
        safeSet(param_list_bundle, "decoder_uk_postal",
                enabledSymbologies.contains(ScannerSymbology.BritishPostal) ? "true" : "false");
        safeSet(param_list_bundle, "decoder_japanese_postal", "false");
        safeSet(param_list_bundle, "decoder_canadian_postal", "false");
        safeSet(param_list_bundle, "decoder_dutch_postal", "false");

        safeSet(param_list_bundle, "decoder_dotcode",
                enabledSymbologies.contains(ScannerSymbology.DotCode) ? "true" : "false");

        safeSet(param_list_bundle, "auto_switch_to_default_on_event", "3");

        // The shared upcean_* keys take their values from the first config found, checking enabled
        // symbologies in this order: UPC-A, UPC-E0, UPC-E1, EAN-8, EAN-13. When none of them has a
        // config, these keys are not written.
        ScannerSymbologyConfig symbologyConfig = null;

        if (enabledSymbologies.contains(ScannerSymbology.UPC_A)) {
            symbologyConfig = profile.getSymbologyConfigs().get(ScannerSymbology.UPC_A);
        }
        if (symbologyConfig == null && enabledSymbologies.contains(ScannerSymbology.UPC_E0)) {
            symbologyConfig = profile.getSymbologyConfigs().get(ScannerSymbology.UPC_E0);
        }
        if (symbologyConfig == null && enabledSymbologies.contains(ScannerSymbology.UPC_E1)) {
            symbologyConfig = profile.getSymbologyConfigs().get(ScannerSymbology.UPC_E1);
        }
        if (symbologyConfig == null && enabledSymbologies.contains(ScannerSymbology.EAN_8)) {
            symbologyConfig = profile.getSymbologyConfigs().get(ScannerSymbology.EAN_8);
        }
        if (symbologyConfig == null && enabledSymbologies.contains(ScannerSymbology.EAN_13)) {
            symbologyConfig = profile.getSymbologyConfigs().get(ScannerSymbology.EAN_13);
        }

        if (symbologyConfig != null) {
            safeSet(param_list_bundle, "upcean_bookland",
                    symbologyConfig.getUpcEan_bookland() != null && symbologyConfig.getUpcEan_bookland() ? "true" : "false");

            safeSet(param_list_bundle, "databar_to_upc_ean",
                    symbologyConfig.isConvertToUpcA() ? "true" : "false");

            safeSet(param_list_bundle, "upcean_coupon",
                    symbologyConfig.getUpcEan_coupon() != null && symbologyConfig.getUpcEan_coupon() ? "true" : "false");

            safeSet(param_list_bundle, "upcean_linear_decode",
                    symbologyConfig.getUpcEan_linear() != null && symbologyConfig.getUpcEan_linear() ? "true" : "false");

            safeSet(param_list_bundle, "upcean_security_level",
                    "" + ZebraScannerConfigUtils.securityLevel(symbologyConfig.getUpcEan_security()).ordinal());

            // SUPPLEMENTAL_2 gives supplemental2 true and supplemental5 false, SUPPLEMENTAL_5 the
            // reverse, and SUPPLEMENTAL_2_PLUS_5 both; any of the three sets the mode to "2", and
            // any other value sets it to "0".
            safeSet(param_list_bundle, "upcean_supplemental2",
                    (symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2
                            || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5) ?
                            "true" : "false");
            safeSet(param_list_bundle, "upcean_supplemental5",
                    (symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_5
                            || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5) ?
                            "true" : "false");

            safeSet(param_list_bundle, "upcean_supplemental_mode",
                    (symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_5
                            || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2
                            || symbologyConfig.getUpcEan_supplemental() == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5) ?
                            "2" : "0");

        }

        if (enabledSymbologies.contains(ScannerSymbology.Standard2Of5)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Standard2Of5);
            if (symbologyConfig != null) {
                // Lengths are clamped to the range 0 to 55; a minimum of -3 becomes 0 and a
                // maximum of 80 becomes 55. The same clamp is used for every length key below.
                safeSet(param_list_bundle, "decoder_d2of5_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_d2of5_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Interleaved2Of5)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Interleaved2Of5);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_i2of5_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_i2of5_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_i2of5_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_i2of5_report_check_digit",
                        CheckDigit.isTransmitted(symbologyConfig.getCheckDigit()) ? "true" : "false");

                safeSet(param_list_bundle, "decoder_i2of5_check_digit",
                        "" + ZebraScannerConfigUtils.fromMcl(symbologyConfig.getCheckDigit(), symbologyConfig.getCheckDigitVerify()).ordinal());
            }
        }


        if (enabledSymbologies.contains(ScannerSymbology.BritishPostal)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.BritishPostal);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_uk_postal_report_check_digit",
                        CheckDigit.isTransmitted(symbologyConfig.getCheckDigit()) ? "true" : "false");
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Codabar)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Codabar);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_codabar_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_codabar_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_codabar_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_codabar_clsi_editing", symbologyConfig.getCodabar_clsiFormatting() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_codabar_notis_editing", symbologyConfig.getStartStopCharOption() == StartStopCharOption.NOT_TRANSMITTED ? "true" : "false");
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Code11)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Code11);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_code11_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_code11_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_code11_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code11_report_check_digit",
                        CheckDigit.isTransmitted(symbologyConfig.getCheckDigit()) ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code11_verify_check_digit",
                        (symbologyConfig.getCode11_checkDigitNumber() != null && (symbologyConfig.getCode11_checkDigitNumber() == 1 || symbologyConfig.getCode11_checkDigitNumber() == 2)) ?
                                "" + symbologyConfig.getCode11_checkDigitNumber() : "0");
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Code128)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Code128);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_code128_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_code128_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_code128_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code128_enable_plain", "true");
                safeSet(param_list_bundle, "decoder_code128_check_isbt_table", symbologyConfig.getCode128_isbtSubType() ? "true" : "false");
                // EAN-128 decoding is turned on by the profile's EAN subtype flag, or by
                // UCC_EAN128 being enabled as a symbology of its own.
                safeSet(param_list_bundle, "decoder_code128_enable_ean128",
                        enabledSymbologies.contains(ScannerSymbology.UCC_EAN128) || (symbologyConfig.getCode128_eanSubType() != null && symbologyConfig.getCode128_eanSubType()) ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code128_security_level", "" + ZebraScannerConfigUtils.securityLevel(symbologyConfig.getUpcEan_security()).ordinal());

            }
        }

        // Writes the same code128 keys as the Code128 block; because it runs later, its values win
        // when both symbologies are enabled.
        if (enabledSymbologies.contains(ScannerSymbology.UCC_EAN128)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.UCC_EAN128);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_code128_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_code128_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_code128_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code128_enable_plain", "true");
                safeSet(param_list_bundle, "decoder_code128_check_isbt_table", symbologyConfig.getCode128_isbtSubType() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code128_enable_ean128", "true");
                safeSet(param_list_bundle, "decoder_code128_security_level", "" + ZebraScannerConfigUtils.securityLevel(symbologyConfig.getUpcEan_security()).ordinal());

            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Code39)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Code39);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_code39_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_code39_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_code39_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code39_report_check_digit",
                        CheckDigit.isTransmitted(symbologyConfig.getCheckDigit()) ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code39_verify_check_digit",
                        CheckDigit.isEnabled(symbologyConfig.getCheckDigit()) ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code39_full_ascii", symbologyConfig.getCode39_fullAsciiConversion() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_code39_security_level", "" + ZebraScannerConfigUtils.securityLevel(symbologyConfig.getUpcEan_security()).ordinal());

            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Code93)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Code93);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_code93_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_code93_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_code93_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
            }
        }

        // The composite link mode is sent as the ordinal of the matching
        // ScannerConfig.UccLinkMode; NOT_LINKED and any unlisted value become LINK_FLAG_IGNORED.
        // Composite AB also forces Code 128 and EAN-128 decoding on.
        if (enabledSymbologies.contains(ScannerSymbology.CompositeAB)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.CompositeAB);
            if (symbologyConfig != null) {
                String opt;
                switch (symbologyConfig.getCompositeAB_uccLinkMode()) {
                    case LINKED:
                        opt = "" + ScannerConfig.UccLinkMode.ALWAYS_LINKED.ordinal();
                        break;
                    case AUTO_DISCRIMINATE:
                        opt = "" + ScannerConfig.UccLinkMode.AUTO_DISCRIMINATE.ordinal();
                        break;
                    case NOT_LINKED:
                    default:
                        opt = "" + ScannerConfig.UccLinkMode.LINK_FLAG_IGNORED.ordinal();
                        break;
                }
                safeSet(param_list_bundle, "decoder_composite_ab_ucc_link_mode", opt);
                safeSet(param_list_bundle, "decoder_code128_enable_ean128", "true");
                safeSet(param_list_bundle, "decoder_code128_enable", "true");
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.EAN_8)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.EAN_8);
            if (symbologyConfig != null) {
                boolean convert = symbologyConfig.isConvertToEAN13();
                // These two options are stored as booleans, unlike the string values written
                // through safeSet, and both follow the same conversion flag.
                param_list_bundle.putBoolean("decoder_ean8_convert_to_ean13", convert);
                param_list_bundle.putBoolean("upcean_ean_zero_extend", convert);
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.Matrix2Of5)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Matrix2Of5);
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_matrix_2of5_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_matrix_2of5_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_matrix_2of5_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_matrix_2of5_report_check_digit",
                        CheckDigit.isTransmitted(symbologyConfig.getCheckDigit()) ? "true" : "false");
                safeSet(param_list_bundle, "decoder_matrix_2of5_verify_check_digit",
                        CheckDigit.isEnabled(symbologyConfig.getCheckDigit()) ? "true" : "false");
            }
        }

        // MSI and Plessey share the msi keys; the MSI config is preferred, and the Plessey config
        // is used when MSI has none.
        if (enabledSymbologies.contains(ScannerSymbology.MSI) || enabledSymbologies.contains(ScannerSymbology.Plessey)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.MSI);
            if (symbologyConfig == null) {
                symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.Plessey);
            }
            if (symbologyConfig != null) {
                safeSet(param_list_bundle, "decoder_msi_length1", "" + Math.max(0, Math.min(symbologyConfig.getMinLength(), 55)));
                safeSet(param_list_bundle, "decoder_msi_length2", "" + Math.max(0, Math.min(symbologyConfig.getMaxLength(), 55)));
                safeSet(param_list_bundle, "decoder_msi_redundancy", symbologyConfig.isRedundancyEnabled() ? "true" : "false");
                safeSet(param_list_bundle, "decoder_msi_report_check_digit",
                        symbologyConfig.isCheckDigitReport() ? "true" : "false");

                // The defaults are "0" for the check digit and "1" for the scheme. DOUBLE_MOD10
                // gives "1"/"1", MOD11_THEN_MOD10 gives "1"/"0", and any other number keeps the
                // defaults.
                String digitOption = "0";
                String digitSchemeOption = "1";

                MSICheckDigitNumber number = symbologyConfig.getMsi_checkDigitNumber();
                if (number != null) {
                    switch (number) {
                        case DOUBLE_MOD10:
                            digitOption = "1";
                            digitSchemeOption = "1";
                            break;
                        case MOD11_THEN_MOD10:
                            digitOption = "1";
                            digitSchemeOption = "0";
                            break;
                    }
                }

                safeSet(param_list_bundle, "decoder_msi_check_digit", digitOption);
                safeSet(param_list_bundle, "decoder_msi_check_digit_scheme", digitSchemeOption);
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.UPC_A)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.UPC_A);
            if (symbologyConfig != null) {
                // Converting to EAN-13 forces check digit reporting and preamble "1"; otherwise
                // the preamble maps NO_PREAMBLE to "0", ADD_SYSTEM_CHAR to "1" and anything else
                // to "2".
                if (symbologyConfig.isConvertToEAN13()) {
                    param_list_bundle.putBoolean("decoder_upca_report_check_digit", true);
                    safeSet(param_list_bundle, "decoder_upca_preamble", "1");
                } else {
                    param_list_bundle.putBoolean("decoder_upca_report_check_digit", symbologyConfig.isCheckDigitReport());
                    UPCPreamble preamble = symbologyConfig.getUpc_Preamble();
                    safeSet(param_list_bundle, "decoder_upca_preamble",
                            preamble == UPCPreamble.NO_PREAMBLE ? "0" :
                                    preamble == UPCPreamble.ADD_SYSTEM_CHAR ? "1" : "2");
                }
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.UPC_E0)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.UPC_E0);
            if (symbologyConfig != null) {
                param_list_bundle.putBoolean("decoder_upce0_report_check_digit", symbologyConfig.isCheckDigitReport());
                UPCPreamble preamble = symbologyConfig.getUpc_Preamble();
                boolean convertToUpcA = symbologyConfig.isConvertToUpcA();
                param_list_bundle.putBoolean("decoder_upce0_convert_to_upca",
                        convertToUpcA);
                String preambleOption = preamble == UPCPreamble.NO_PREAMBLE ? "0" :
                        preamble == UPCPreamble.ADD_SYSTEM_CHAR ? "1" : "2";
                // When UPC-E0 converts to UPC-A, the UPC-A preamble key is rewritten from the
                // UPC-A config, or set to "1" without one; this runs after the UPC-A block and
                // overrides it.
                if (convertToUpcA) {
                    ScannerSymbologyConfig config = profile.getSymbologyConfig(ScannerSymbology.UPC_A);
                    if (config == null) {
                        safeSet(param_list_bundle, "decoder_upca_preamble", "1");
                    } else {
                        safeSet(param_list_bundle, "decoder_upca_preamble",
                                config.getUpc_Preamble() == UPCPreamble.NO_PREAMBLE ? "0" :
                                        config.getUpc_Preamble() == UPCPreamble.ADD_SYSTEM_CHAR ? "1" : "2");
                    }
                }
                safeSet(param_list_bundle, "decoder_upce0_preamble", preambleOption);
            }
        }

        if (enabledSymbologies.contains(ScannerSymbology.UPC_E1)) {
            symbologyConfig = profile.getSymbologyConfig(ScannerSymbology.UPC_E1);
            if (symbologyConfig != null) {
                param_list_bundle.putBoolean("decoder_upce1_report_check_digit", symbologyConfig.isCheckDigitReport());
                UPCPreamble preamble = symbologyConfig.getUpc_Preamble();
                boolean convertToUpcA = symbologyConfig.isConvertToUpcA();
                param_list_bundle.putBoolean("decoder_upce1_convert_to_upca",
                        convertToUpcA);
                String preambleOption = preamble == UPCPreamble.NO_PREAMBLE ? "0" :
                        preamble == UPCPreamble.ADD_SYSTEM_CHAR ? "1" : "2";
                // Same override as for UPC-E0; because this block runs last, its UPC-A preamble
                // wins when both UPC-E variants convert.
                if (convertToUpcA) {
                    ScannerSymbologyConfig config = profile.getSymbologyConfig(ScannerSymbology.UPC_A);
                    if (config == null) {
                        safeSet(param_list_bundle, "decoder_upca_preamble", "1");
                    } else {
                        safeSet(param_list_bundle, "decoder_upca_preamble",
                                config.getUpc_Preamble() == UPCPreamble.NO_PREAMBLE ? "0" :
                                        config.getUpc_Preamble() == UPCPreamble.ADD_SYSTEM_CHAR ? "1" : "2");
                    }
                }
                safeSet(param_list_bundle, "decoder_upce1_preamble", preambleOption);
            }
        }

        return param_list_bundle;
    }

    /**
     * Without manufacturer beeps the mode is 3; otherwise LOCAL gives 0, REMOTE gives 1 and every
     * other beep source gives 2.
     */
    private int getRemoteAudioFeedbackMode(ScannerProfile profile, boolean areManufBeepsEnabled) {
        int remoteAudioFeedbackMode;
        if (!areManufBeepsEnabled) {
            remoteAudioFeedbackMode = 3;
        } else {
            switch (profile.getBeepSource()) {
                case LOCAL:
                    remoteAudioFeedbackMode = 0;
                    break;
                case REMOTE:
                    remoteAudioFeedbackMode = 1;
                    break;
                default:
                    remoteAudioFeedbackMode = 2;
                    break;
            }
        }
        return remoteAudioFeedbackMode;
    }

    /**
     * Maps the raw DataWedge label string to the AIM identifier passed with the result; null and
     * unlisted labels give an empty string.
     */
    private static String aimFromLabelType(String symbology) {
        if (symbology == null) {
            return "";
        }
        switch (symbology) {
            case "LABEL-TYPE-GS1-DATABAR-LIM":
            case "LABEL-TYPE-GS1-DATABAR":
                return "e0";
            case "LABEL-TYPE-GS1-DATABAR-EXP":
                return "e0";
            case "LABEL-TYPE-GS1-QRCODE":
                return "Q3";
            case "LABEL-TYPE-GS1-DATAMATRIX":
                return "d2";
            case "LABEL-TYPE-QRCODE":
                return "Q";
            case "LABEL-TYPE-MICROQR":
                return "Q";
            case "LABEL-TYPE-DATAMATRIX":
                return "d";
            case "LABEL-TYPE-EAN8":
                return "E4";
            case "LABEL-TYPE-UPCA":
            case "LABEL-TYPE-EAN13":
                return "E0";
            case "LABEL-TYPE-UPCE1":
            case "LABEL-TYPE-UPCE0":
                return "E0";
            case "LABEL-TYPE-EAN128":
                return "C1";
            case "LABEL-TYPE-PDF417":
                return "L";
            case "LABEL-TYPE-MAXICODE":
                return "U";
            case "LABEL-TYPE-I2OF5":
                return "I0";
            case "LABEL-TYPE-MSI":
                return "M";
            case "LABEL-TYPE-CODE128":
                return "C0";
            case "LABEL-TYPE-CODABAR":
                return "F0";
            case "LABEL-TYPE-CODE11":
                return "H";
            case "LABEL-TYPE-CODE39":
                return "A0";
            case "LABEL-TYPE-CODE93":
                return "G";
            case "LABEL-TYPE-BOOKLAND":
                return "X0";
            default:
                return "";
        }
    }

    /**
     * Thin wrapper that stores every value as a String.
     */
    private static void safeSet(Bundle param_list_bundle, String a_key, String a_value) {
        param_list_bundle.putString(a_key, a_value);

    }

    /**
     * Returns a one-element array holding the package name from Const.getEnginePackageName().
     */
    private static Bundle[] create_APP_LIST_bundle() {
        Bundle app_list_bundle = new Bundle();
        app_list_bundle.putString("PACKAGE_NAME", Const.getEnginePackageName());
        return new Bundle[]{app_list_bundle};
    }

    /**
     * Getter of the engine named variable "DW_PROFILE"; it hands over currentActiveProfile, which
     * is null while a profile switch is pending.
     */
    public boolean getDW_PROFILE(MclVariant value) {
        return value.Set(currentActiveProfile);
    }


    @Override
    public synchronized void onStatus(String newState, String profileName) {
        Log.v("DW_API listener", "Got status :" + newState + " for profile " + profileName);
        previousState = currentState;
        currentState = newState;
        if (waitingProfile == null || waitingProfile.equals(profileName)) {
            currentActiveProfile = profileName;
            if ("SCANNING".equals(previousState)) {
                if (scannerResultReceiver != null) {
                    scannerResultReceiver.onTriggerRelease();
                }
            }
            waitingProfile = null;
        }

        switch (newState) {
            case "WAITING":
                onWaiting(profileName);
                break;
            case "SCANNING":
                onScanning(profileName);
                break;
            case "CONNECTED":
                onConnected(profileName);
                break;
            case "DISCONNECTED":
                onDisconnected(profileName);
                break;
            case "DISABLED":
                onDisabled(profileName);
                break;
            case "IDLE":
                onIdle(profileName);
                break;
            default:
                Log.wtf("DW_API", "Unexpected status " + newState);
        }
    }

    /**
     * Runs in this order of priority: a pending request on this profile takes over the receiver
     * and fires a soft scan; a pending request on another profile switches to that profile; with
     * no receiver the scanner is suspended; an auto-trigger receiver gets a new soft scan unless
     * the previous state was SCANNING.
     */
    private synchronized void onWaiting(String profileName) {
        if (scanRequest != null) {
            if (scanRequest.profile.equals(profileName)) {
                scannerResultReceiver = scanRequest.scannerResultReceiver;
                scanRequest = null;
                Log.v("DW_API", "softScan from onWaiting because we have a pending request (profile: " + profileName + ")");
                context.sendBroadcast(softScan(String.valueOf(command++)));
            } else {
                switchProfile(scanRequest.profile);
            }
        } else if (scannerResultReceiver == null) {
            suspendScanner();
        } else if (scannerResultReceiver.isAutoTrigger() && !"SCANNING".equals(previousState)) {
            Log.v("DW_API", "softScan from onWaiting because receiver is autoTrigger (profile: " + profileName + ")");
            context.sendBroadcast(softScan(String.valueOf(command++)));
        }
    }

    /**
     * Remembered so that the scan receiver can look up the engine profile whose settings apply to
     * the result.
     */
    private void onScanning(String profileName) {
        lastScanningProfile = profileName;
    }

    private void onConnected(String profileName) {
        // Passing true lets a successful enable re-issue the switch to any profile still awaited.
        enablePlugin(true);
    }

    private void onDisconnected(String profileName) {
        enablePlugin(false);
    }

    private void onDisabled(String profileName) {
    }

    /**
     * An idle scanner is resumed only when a request is pending or a receiver is waiting.
     */
    private void onIdle(String profileName) {
        if (scanRequest != null || scannerResultReceiver != null) {
            resumeScanner();
        }
    }

    /**
     * Both start as "DISABLED", so a doScan before any status report stores a pending request and
     * enables the plugin.
     */
    private String previousState = "DISABLED";
    private String currentState = "DISABLED";

    @Override
    public void onProfileEnabled(String profileName) {
        Log.d("DW_API listener", "Got profile enabled " + profileName);
    }

    @Override
    public void onProfileDisabled(String profileName) {
        Log.d("DW_API listener", "Got profile disabled " + profileName);
    }

    /**
     * Unserved scan request: the prefixed profile name that must be active, and the receiver that
     * onWaiting installs before firing the soft scan.
     */
    private class PendingScanRequest {
        String profile;
        ScannerResultReceiver scannerResultReceiver;

        public PendingScanRequest(String profile, ScannerResultReceiver scannerResultReceiver) {
            this.profile = profile;
            this.scannerResultReceiver = scannerResultReceiver;
        }
    }
}
