package com.evdazo;

import android.content.Context;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's services as the device-support code sees them: parameters, dates, and the named
 * variables that the application's objects answer.
 */
public class MclEngineProxy {
    private static final String TAG = "MclEngineProxy";

    private static MclParameterService parameterService;
    private static Context parameterContext;
    private static long parameterFileModified;
    private static long parameterFileLength;
    private static final MclDateTimeService dateTimeService = new MclDateTimeService();
    private static final Map<String, NamedVariable> namedVariables = new HashMap<>();

    /** Read again when the application or the settings file on the device changed. */
    public static synchronized MclParameterService GetParameterService() {
        Context context = MclAndroidApplication.getAppContext();
        File onDevice = new File(context.getFilesDir(), MclParameterService.FILE_NAME);
        if (parameterService == null || parameterContext != context
                || parameterFileModified != onDevice.lastModified() || parameterFileLength != onDevice.length()) {
            parameterService = new MclParameterService(context);
            parameterContext = context;
            parameterFileModified = onDevice.lastModified();
            parameterFileLength = onDevice.length();
        }
        return parameterService;
    }

    public static MclDateTimeService GetDateTimeService() {
        return dateTimeService;
    }

    /**
     * Registers a named variable answered by the owner's getter and setter, each taking an
     * MclVariant and returning a boolean; the setter may be null for a read-only variable.
     */
    public static synchronized void RegisterNamedVariable(String name, Object owner, String getterName, String setterName) {
        namedVariables.put(name, new NamedVariable(owner, getterName, setterName));
    }

    /**
     * @return the variable's value, or null when it is not registered or its getter gives none
     */
    public static String GetNamedVariable(String name) {
        NamedVariable variable;
        synchronized (MclEngineProxy.class) {
            variable = namedVariables.get(name);
        }
        if (variable == null) {
            return null;
        }
        MclVariant value = new MclVariant();
        try {
            Method getter = variable.owner.getClass().getMethod(variable.getterName, MclVariant.class);
            return Boolean.TRUE.equals(getter.invoke(variable.owner, value)) ? value.Get() : null;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot read named variable " + name, e);
            return null;
        }
    }

    private static class NamedVariable {
        final Object owner;
        final String getterName;
        final String setterName;

        NamedVariable(Object owner, String getterName, String setterName) {
            this.owner = owner;
            this.getterName = getterName;
            this.setterName = setterName;
        }
    }
}
