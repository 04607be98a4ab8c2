package com.evdazo.android.common.util.scanner.config;

/**
 * The preamble sent before UPC data.
 */
public enum UPCPreamble {
    NO_PREAMBLE, ADD_SYSTEM_CHAR, ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR
}
