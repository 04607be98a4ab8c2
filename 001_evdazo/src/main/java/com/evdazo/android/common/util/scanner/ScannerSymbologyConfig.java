/*
 * Carries one symbology's scanner settings as a mutable object whose setters store a value and
 * return the same object, so a profile can build it in one chain and pass it to
 * ScannerProfile.enable. Fields of object type stay null until set, which lets a reader tell an
 * unset option from one set to false or zero. Primitive fields start at false or 0 and cannot show
 * that difference. The is helpers at the end turn the nullable options into plain booleans, and
 * the two supplemental checks both read one enum field.
 */
package com.evdazo.android.common.util.scanner;

import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.MSICheckDigitNumber;
import com.evdazo.android.common.util.scanner.config.StartStopCharOption;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UccLinkMode;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

/**
 * The settings of one symbology in a scanner profile, as the engine fills them. Boxed values are
 * null where the profile does not set them.
 */
public class ScannerSymbologyConfig {
    /**
     * Both lengths are plain ints, so an unset limit reads as 0, the same as a limit set to 0.
     */
    private int minLength;
    private int maxLength;
    private CheckDigit checkDigit;
    private CheckDigitVerify checkDigitVerify;
    /**
     * Has three states: null when unset, otherwise true or false; read it through
     * isCheckDigitReport when null must count as false.
     */
    private Boolean checkDigitReport;
    /**
     * This is primitive, so a profile that never sets redundancy reads as disabled.
     */
    private boolean redundancyEnabled;
    /**
     * The two conversion options are nullable for the same reason. Unboxing getConvertToEAN13 or
     * getConvertToUpcA into a boolean throws NullPointerException when the option is unset, and
     * isConvertToEAN13 and isConvertToUpcA avoid this.
     */
    private Boolean convertToEAN13;
    private Boolean convertToUpcA;
    private StartStopCharOption startStopCharOption;
    /**
     * The primitive booleans here and below read false when unset, unlike the Boolean options.
     */
    private boolean codabar_clsiFormatting;
    /**
     * This is an Integer that stays null while unset, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer code11_checkDigitNumber;
    private Boolean code128_eanSubType;
    private boolean code128_isbtSubType;
    private boolean code39_fullAsciiConversion;
    private UccLinkMode compositeAB_uccLinkMode;
    private MSICheckDigitNumber msi_checkDigitNumber;
    private Boolean upcEan_bookland;
    private Boolean upcEan_coupon;
    private Boolean upcEan_linear;
    /**
     * This is an Integer that stays null when the profile sets no security level.
     */
    private Integer upcEan_security;
    /**
     * One value carries both supplemental choices. isSup2Enabled and isSup5Enabled each read it,
     * and SUPPLEMENTAL_2_PLUS_5 turns both on.
     */
    private UpcEanSupplemental upcEan_supplemental;
    private UPCPreamble upc_Preamble;

    public int getMinLength() {
        return minLength;
    }

    /**
     * Each setter returns this, so calls chain, as in new
     * ScannerSymbologyConfig().setMinLength(4).setMaxLength(20). Values are stored as given,
     * without being checked against each other.
     */
    public ScannerSymbologyConfig setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public ScannerSymbologyConfig setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public CheckDigit getCheckDigit() {
        return checkDigit;
    }

    public ScannerSymbologyConfig setCheckDigit(CheckDigit checkDigit) {
        this.checkDigit = checkDigit;
        return this;
    }

    public CheckDigitVerify getCheckDigitVerify() {
        return checkDigitVerify;
    }

    public ScannerSymbologyConfig setCheckDigitVerify(CheckDigitVerify checkDigitVerify) {
        this.checkDigitVerify = checkDigitVerify;
        return this;
    }

    /**
     * May return null; callers that need a plain boolean should use isCheckDigitReport.
     */
    public Boolean getCheckDigitReport() {
        return checkDigitReport;
    }

    public ScannerSymbologyConfig setCheckDigitReport(Boolean checkDigitReport) {
        this.checkDigitReport = checkDigitReport;
        return this;
    }

    public boolean isRedundancyEnabled() {
        return redundancyEnabled;
    }

    public ScannerSymbologyConfig setRedundancyEnabled(boolean redundancyEnabled) {
        this.redundancyEnabled = redundancyEnabled;
        return this;
    }

    public Boolean getConvertToEAN13() {
        return convertToEAN13;
    }

    public ScannerSymbologyConfig setConvertToEAN13(Boolean convertToEAN13) {
        this.convertToEAN13 = convertToEAN13;
        return this;
    }

    public Boolean getConvertToUpcA() {
        return convertToUpcA;
    }

    public ScannerSymbologyConfig setConvertToUpcA(Boolean convertToUpcA) {
        this.convertToUpcA = convertToUpcA;
        return this;
    }

    public StartStopCharOption getStartStopCharOption() {
        return startStopCharOption;
    }

    public ScannerSymbologyConfig setStartStopCharOption(StartStopCharOption startStopCharOption) {
        this.startStopCharOption = startStopCharOption;
        return this;
    }

    public boolean getCodabar_clsiFormatting() {
        return codabar_clsiFormatting;
    }

    public ScannerSymbologyConfig setCodabar_clsiFormatting(boolean codabar_clsiFormatting) {
        this.codabar_clsiFormatting = codabar_clsiFormatting;
        return this;
    }

    public Integer getCode11_checkDigitNumber() {
        return code11_checkDigitNumber;
    }

    public ScannerSymbologyConfig setCode11_checkDigitNumber(Integer code11_checkDigitNumber) {
        this.code11_checkDigitNumber = code11_checkDigitNumber;
        return this;
    }

    public Boolean getCode128_eanSubType() {
        return code128_eanSubType;
    }

    public ScannerSymbologyConfig setCode128_eanSubType(Boolean code128_eanSubType) {
        this.code128_eanSubType = code128_eanSubType;
        return this;
    }

    public boolean getCode128_isbtSubType() {
        return code128_isbtSubType;
    }

    public ScannerSymbologyConfig setCode128_isbtSubType(boolean code128_isbtSubType) {
        this.code128_isbtSubType = code128_isbtSubType;
        return this;
    }

    public boolean getCode39_fullAsciiConversion() {
        return code39_fullAsciiConversion;
    }

    public ScannerSymbologyConfig setCode39_fullAsciiConversion(boolean code39_fullAsciiConversion) {
        this.code39_fullAsciiConversion = code39_fullAsciiConversion;
        return this;
    }

    public UccLinkMode getCompositeAB_uccLinkMode() {
        return compositeAB_uccLinkMode;
    }

    public ScannerSymbologyConfig setCompositeAB_uccLinkMode(UccLinkMode compositeAB_uccLinkMode) {
        this.compositeAB_uccLinkMode = compositeAB_uccLinkMode;
        return this;
    }

    public MSICheckDigitNumber getMsi_checkDigitNumber() {
        return msi_checkDigitNumber;
    }

    public ScannerSymbologyConfig setMsi_checkDigitNumber(MSICheckDigitNumber msi_checkDigitNumber) {
        this.msi_checkDigitNumber = msi_checkDigitNumber;
        return this;
    }

    public Boolean getUpcEan_bookland() {
        return upcEan_bookland;
    }

    public ScannerSymbologyConfig setUpcEan_bookland(Boolean upcEan_bookland) {
        this.upcEan_bookland = upcEan_bookland;
        return this;
    }

    public Boolean getUpcEan_coupon() {
        return upcEan_coupon;
    }

    public ScannerSymbologyConfig setUpcEan_coupon(Boolean upcEan_coupon) {
        this.upcEan_coupon = upcEan_coupon;
        return this;
    }

    public Boolean getUpcEan_linear() {
        return upcEan_linear;
    }

    public ScannerSymbologyConfig setUpcEan_linear(Boolean upcEan_linear) {
        this.upcEan_linear = upcEan_linear;
        return this;
    }

    public Integer getUpcEan_security() {
        return upcEan_security;
    }

    public ScannerSymbologyConfig setUpcEan_security(Integer upcEan_security) {
        this.upcEan_security = upcEan_security;
        return this;
    }

    public UpcEanSupplemental getUpcEan_supplemental() {
        return upcEan_supplemental;
    }

    public ScannerSymbologyConfig setUpcEan_supplemental(UpcEanSupplemental upcEan_supplemental) {
        this.upcEan_supplemental = upcEan_supplemental;
        return this;
    }

    public UPCPreamble getUpc_Preamble() {
        return upc_Preamble;
    }

    public ScannerSymbologyConfig setUpc_Preamble(UPCPreamble upc_Preamble) {
        this.upc_Preamble = upc_Preamble;
        return this;
    }

    public boolean isConvertToEAN13() {
        // Null and FALSE both give false; only an explicit TRUE gives true.
        return convertToEAN13 != null && convertToEAN13;
    }

    public boolean isConvertToUpcA() {
        return convertToUpcA != null && convertToUpcA;
    }

    public boolean isCheckDigitReport() {
        // Follows the same rule as the two conversion checks, counting unset as false.
        return checkDigitReport != null && checkDigitReport;
    }

    public boolean isSup2Enabled() {
        // For example, SUPPLEMENTAL_2 gives true here and false in isSup5Enabled.
        // SUPPLEMENTAL_2_PLUS_5 gives true in both. Null or any other value gives false in both.
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }

    public boolean isSup5Enabled() {
        return upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_5 || upcEan_supplemental == UpcEanSupplemental.SUPPLEMENTAL_2_PLUS_5;
    }
}
