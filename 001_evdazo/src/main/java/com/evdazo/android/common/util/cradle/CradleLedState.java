/*
 * The states a cradle LED can be put in: on, off, or blinking at several speeds.
 */
package com.evdazo.android.common.util.cradle;

public enum CradleLedState {
    ON, OFF, BLINKING, BLINKING_FAST, BLINKING_SLOW
}
