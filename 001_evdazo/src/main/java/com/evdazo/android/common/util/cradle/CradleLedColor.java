/*
 * The colours a cradle LED can be set to through the cradle manager.
 */
package com.evdazo.android.common.util.cradle;

public enum CradleLedColor {
    GREEN, RED, BLUE
}
