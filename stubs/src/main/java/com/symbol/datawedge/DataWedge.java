// Stand-in for the device's scan app (DataWedge). It takes the com.symbol.datawedge.api.ACTION
// commands (ENABLE_DATAWEDGE, SET_CONFIG, SWITCH_TO_PROFILE, SCANNER_INPUT_PLUGIN,
// SOFT_SCAN_TRIGGER, DELETE_PROFILE, REGISTER_FOR_NOTIFICATION), answers with RESULT_ACTION
// results when SEND_RESULT is "true", reports scanner statuses and profile switches to the
// registered applications with NOTIFICATION_ACTION, and on a soft scan delivers the barcode in
// view (BarcodeInView) to the active profile's intent action when the profile enables its
// decoder. Register it for that action, as the device has it installed.
package com.symbol.datawedge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.symbol.emdk.barcode.BarcodeInView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataWedge extends BroadcastReceiver {
    public static final String ACTION = "com.symbol.datawedge.api.ACTION";
    private static final String API = "com.symbol.datawedge.api.";
    private static final String TAG = "DataWedgeStandIn";

    private final Map<String, Bundle> profiles = new HashMap<>();
    private final Set<String> notificationTypes = new HashSet<>();
    private boolean enabled = true;
    private boolean pluginEnabled;
    private String activeProfile = "Profile0 (default)";
    private String state = "DISABLED";

    public Set<String> getProfileNames() {
        return profiles.keySet();
    }

    /** The profile as it was last set; null when there is none. */
    public Bundle getProfile(String profileName) {
        return profiles.get(profileName);
    }

    /** The settings of a profile's plugin, such as "BARCODE"; null when it has none. */
    public Bundle getPluginParams(String profileName, String pluginName) {
        Bundle profile = getProfile(profileName);
        ArrayList<Bundle> plugins = profile == null ? null : profile.getParcelableArrayList("PLUGIN_CONFIG");
        if (plugins != null) {
            for (Bundle plugin : plugins) {
                if (pluginName.equals(plugin.getString("PLUGIN_NAME"))) {
                    return plugin.getBundle("PARAM_LIST");
                }
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String command = null;
        String result = "SUCCESS";
        Bundle info = new Bundle();
        if (extras.containsKey(API + "ENABLE_DATAWEDGE")) {
            command = "ENABLE_DATAWEDGE";
            enabled = extras.getBoolean(API + "ENABLE_DATAWEDGE");
        } else if (extras.containsKey(API + "REGISTER_FOR_NOTIFICATION")) {
            command = "REGISTER_FOR_NOTIFICATION";
            notificationTypes.add(extras.getBundle(API + "REGISTER_FOR_NOTIFICATION").getString(API + "NOTIFICATION_TYPE"));
        } else if (extras.containsKey(API + "SET_CONFIG")) {
            command = "SET_CONFIG";
            Bundle config = extras.getBundle(API + "SET_CONFIG");
            String name = config.getString("PROFILE_NAME");
            info.putString("PROFILE_NAME", name);
            if (name == null || name.isEmpty()) {
                result = "FAILURE";
                info.putString("RESULT_CODE", "PROFILE_NAME_EMPTY");
            } else if (!profiles.containsKey(name) && !"CREATE_IF_NOT_EXIST".equals(config.getString("CONFIG_MODE"))) {
                result = "FAILURE";
                info.putString("RESULT_CODE", "PROFILE_NOT_FOUND");
            } else {
                // The sent config is stored as the whole profile, replacing any earlier one. Real
                // DataWedge updates only the plugins a SET_CONFIG names, whereas here a later
                // config without BARCODE drops the barcode settings.
                profiles.put(name, config);
            }
        } else if (extras.containsKey(API + "SWITCH_TO_PROFILE")) {
            command = "SWITCH_TO_PROFILE";
            String name = extras.getString(API + "SWITCH_TO_PROFILE");
            if (profiles.containsKey(name)) {
                activeProfile = name;
                notify(context, "PROFILE_SWITCH", null);
                notify(context, "SCANNER_STATUS", state);
            } else {
                result = "FAILURE";
                info.putString("RESULT_CODE", "PROFILE_NOT_FOUND");
            }
        } else if (extras.containsKey(API + "SCANNER_INPUT_PLUGIN")) {
            command = "SCANNER_INPUT_PLUGIN";
            result = scannerInputPlugin(context, extras.getString(API + "SCANNER_INPUT_PLUGIN"), info);
        } else if (extras.containsKey(API + "SOFT_SCAN_TRIGGER")) {
            command = "SOFT_SCAN_TRIGGER";
            if (!enabled || !"WAITING".equals(state)) {
                result = "FAILURE";
                info.putString("RESULT_CODE", "SCANNER_NOT_READY");
            } else {
                // Any value of SOFT_SCAN_TRIGGER runs one complete scan here. Real DataWedge reads
                // the value as START_SCANNING, STOP_SCANNING or TOGGLE_SCANNING.
                softScan(context);
            }
        } else if (extras.containsKey(API + "DELETE_PROFILE")) {
            command = "DELETE_PROFILE";
            for (String name : extras.getStringArray(API + "DELETE_PROFILE")) {
                profiles.remove(name);
            }
        }
        Log.i(TAG, command + " " + result + " " + info);
        if (command != null && "true".equals(intent.getStringExtra("SEND_RESULT"))) {
            Intent answer = new Intent(API + "RESULT_ACTION");
            answer.putExtra("COMMAND", ACTION);
            answer.putExtra("COMMAND_IDENTIFIER", intent.getStringExtra("COMMAND_IDENTIFIER"));
            answer.putExtra("RESULT", result);
            answer.putExtra("RESULT_INFO", info);
            context.sendBroadcast(answer);
        }
    }

    private String scannerInputPlugin(Context context, String action, Bundle info) {
        switch (String.valueOf(action)) {
            case "ENABLE_PLUGIN":
                if (pluginEnabled) {
                    info.putString("RESULT_CODE", "SCANNER_ALREADY_ENABLED");
                    return "FAILURE";
                }
                pluginEnabled = true;
                setState(context, "WAITING");
                return "SUCCESS";
            case "DISABLE_PLUGIN":
                if (!pluginEnabled) {
                    info.putString("RESULT_CODE", "SCANNER_ALREADY_DISABLED");
                    return "FAILURE";
                }
                pluginEnabled = false;
                setState(context, "DISABLED");
                return "SUCCESS";
            case "SUSPEND_PLUGIN":
                if ("WAITING".equals(state) || "SCANNING".equals(state)) {
                    setState(context, "IDLE");
                    return "SUCCESS";
                }
                info.putString("RESULT_CODE", "PLUGIN_NOT_ENABLED");
                return "FAILURE";
            case "RESUME_PLUGIN":
                if ("IDLE".equals(state)) {
                    setState(context, "WAITING");
                    return "SUCCESS";
                }
                info.putString("RESULT_CODE", "PLUGIN_NOT_SUSPENDED");
                return "FAILURE";
            default:
                info.putString("RESULT_CODE", "PARAMETER_INVALID");
                return "FAILURE";
        }
    }

    /**
     * Scans for the barcode in view: SCANNING, the decoded data to the profile's intent action when
     * the profile's barcode plugin enables that decoder, then WAITING again.
     */
    private void softScan(Context context) {
        setState(context, "SCANNING");
        Object type = BarcodeInView.labelType();
        String data = BarcodeInView.data();
        Bundle barcode = getPluginParams(activeProfile, "BARCODE");
        Bundle intentPlugin = getPluginParams(activeProfile, "INTENT");
        if (type != null && barcode != null && intentPlugin != null
                && "true".equals(barcode.getString("decoder_" + type.toString().toLowerCase()))) {
            String label = "LABEL-TYPE-" + type.toString().replace('_', '-');
            ArrayList<byte[]> decodeData = new ArrayList<>();
            decodeData.add(data.getBytes(StandardCharsets.UTF_8));
            Intent scan = new Intent(intentPlugin.getString("intent_action"));
            scan.putExtra("com.symbol.datawedge.label_type", label);
            scan.putExtra("com.symbol.datawedge.data_string", data);
            scan.putExtra("com.symbol.datawedge.decode_data", decodeData);
            // Scan data always goes out as a broadcast here. Real DataWedge uses broadcast,
            // startActivity or startService, as the profile's intent_delivery setting says.
            context.sendBroadcast(scan);
        }
        setState(context, "WAITING");
    }

    private void setState(Context context, String newState) {
        state = newState;
        notify(context, "SCANNER_STATUS", newState);
    }

    private void notify(Context context, String type, String status) {
        if (!notificationTypes.contains(type)) {
            return;
        }
        Bundle notification = new Bundle();
        notification.putString("NOTIFICATION_TYPE", type);
        notification.putString("PROFILE_NAME", activeProfile);
        if (status != null) {
            notification.putString("STATUS", status);
        }
        Intent intent = new Intent(API + "NOTIFICATION_ACTION");
        intent.putExtra(API + "NOTIFICATION", notification);
        context.sendBroadcast(intent);
    }
}
