package com.evdazo.android.common.util.scanner.config;

/**
 * How a composite's linear part links to its 2D part.
 */
public enum UccLinkMode {
    LINKED, AUTO_DISCRIMINATE, NOT_LINKED
}
