package com.evdazo;

/**
 * A value handed between the engine and the application's named variables.
 */
public class MclVariant {
    private String value;

    /**
     * @return false when there is no value to set
     */
    public boolean Set(String value) {
        this.value = value;
        return value != null;
    }

    public String Get() {
        return value;
    }
}
