package com.evdazo.android.common.util.scanner;

/**
 * The symbologies a scanner profile names. RSS and RSS14 both stand for GS1 DataBar; KEYBOARD is
 * data typed rather than scanned, UNKNOWN a label type with no match.
 */
public enum ScannerSymbology {
    AustalianPostal, Aztec, Bookland, BritishPostal, CanadianPostal, Codabar, Code11, Code128, Code39, Code93,
    CompositeAB, CompositeC, Datamatrix, DotCode, DutchPostal, EAN_13, EAN_8, GS1Datamatrix, GS1QRCode, IATA,
    ISPT128, Interleaved2Of5, JapanPostal, MSI, Matrix2Of5, Maxicode, MicroQRCode, Micro_PDF, PDF417, Plessey,
    Postnet, QRCode, RSS, RSS14, RSSExpanded, RSSLimited, Standard2Of5, TCIFLinkedCode39, Trioptic39, UCC_EAN128,
    UPC_A, UPC_E0, UPC_E1, KEYBOARD, UNKNOWN
}
