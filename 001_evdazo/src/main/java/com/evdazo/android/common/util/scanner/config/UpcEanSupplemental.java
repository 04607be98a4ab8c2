package com.evdazo.android.common.util.scanner.config;

/**
 * The UPC/EAN supplementals decoded.
 */
public enum UpcEanSupplemental {
    NO_SUPPLEMENTAL, SUPPLEMENTAL_2, SUPPLEMENTAL_5, SUPPLEMENTAL_2_PLUS_5
}
