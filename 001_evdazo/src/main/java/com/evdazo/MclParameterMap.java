/*
 * Holds one section's parameters as two lists built from a map. Callers walk them by index from 0
 * to Count() minus one, reading each key with GetKeyName and its value with Get.
 */
package com.evdazo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one section, by index, in key order.
 */
public class MclParameterMap {
    private final List<String> keys;
    private final List<String> values;

    /**
     * A map's keySet and values iterate in matching order, so index i of both lists names the same
     * entry.
     */
    MclParameterMap(Map<String, String> entries) {
        keys = new ArrayList<>(entries.keySet());
        values = new ArrayList<>(entries.values());
    }

    public long Count() {
        return keys.size();
    }

    public String GetKeyName(long index) {
        return keys.get((int) index);
    }

    public String Get(long index, String defaultValue) {
        // An index outside 0 to Count() minus one throws IndexOutOfBoundsException, and no default
        // is returned in that case.
        String value = values.get((int) index);
        return value == null ? defaultValue : value;
    }
}
