package com.evdazo.android.common.util.scanner;

/**
 * Where the maker's beep sounds: on the device, on a remote scanner, or on both.
 */
public enum BeepSource {
    LOCAL, REMOTE, BOTH
}
