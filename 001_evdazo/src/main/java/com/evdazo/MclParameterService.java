package com.evdazo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The application's parameters, read from the settings file "parameters.properties": the copy in
 * the application's files folder when the device has one, else the one shipped in its assets.
 */
public class MclParameterService {
    public static final String FILE_NAME = "parameters.properties";
    private static final String TAG = "MclParameterService";

    private final TreeMap<String, String> parameters = new TreeMap<>();

    MclParameterService(Context context) {
        Properties properties = new Properties();
        File onDevice = new File(context.getFilesDir(), FILE_NAME);
        try (InputStream in = onDevice.isFile() ? new FileInputStream(onDevice) : context.getAssets().open(FILE_NAME)) {
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + FILE_NAME, e);
        }
        for (String name : properties.stringPropertyNames()) {
            parameters.put(name, properties.getProperty(name).trim());
        }
    }

    /** null when the parameter is not set. */
    public String Get(String name) {
        return parameters.get(name);
    }

    public String Get(String name, String defaultValue) {
        String value = parameters.get(name);
        return value == null ? defaultValue : value;
    }

    /** "true", "yes" and "1" are true, any other value false, whatever the case. */
    public boolean GetAsBool(String name, boolean defaultValue) {
        String value = parameters.get(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }

    /** The default also for a value that is not a number. */
    public long GetAsLong(String name, long defaultValue) {
        try {
            return Long.parseLong(parameters.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The parameters named "&lt;section&gt;.&lt;key&gt;", by key; null when there are none.
     */
    public MclParameterMap GetSection(String section) {
        String prefix = section + ".";
        Map<String, String> entries = new TreeMap<>();
        for (Map.Entry<String, String> entry : parameters.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            entries.put(entry.getKey().substring(prefix.length()), entry.getValue());
        }
        return entries.isEmpty() ? null : new MclParameterMap(entries);
    }
}
