package com.evdazo.android.common.util.scanner;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A named scanner set-up of the application: the symbologies it reads with their settings, its
 * pick-list mode ("H" hardware, "S" or "Y" software, anything else off), its beeps and aiming.
 */
public class ScannerProfile {
    private final String profileName;
    private long lastModification;
    private final Set<ScannerSymbology> enabledSymbologies = EnumSet.noneOf(ScannerSymbology.class);
    private final Map<ScannerSymbology, ScannerSymbologyConfig> symbologyConfigs = new EnumMap<>(ScannerSymbology.class);
    private String pickListMode = "N";
    private BeepType beepType = BeepType.MANUFACTURER;
    private BeepSource beepSource = BeepSource.LOCAL;
    private AimType aimType;
    private int aimSameSymbolTimeout;

    public ScannerProfile(String profileName, long lastModification) {
        this.profileName = profileName;
        this.lastModification = lastModification;
    }

    /** Enables a symbology, with its settings or null for the scanner's own. */
    public ScannerProfile enable(ScannerSymbology symbology, ScannerSymbologyConfig config) {
        enabledSymbologies.add(symbology);
        if (config != null) {
            symbologyConfigs.put(symbology, config);
        }
        return this;
    }

    public ScannerProfile setLastModification(long lastModification) {
        this.lastModification = lastModification;
        return this;
    }

    public ScannerProfile setPickListMode(String pickListMode) {
        this.pickListMode = pickListMode;
        return this;
    }

    public ScannerProfile setBeep(BeepType beepType, BeepSource beepSource) {
        this.beepType = beepType;
        this.beepSource = beepSource;
        return this;
    }

    public ScannerProfile setAim(AimType aimType, int aimSameSymbolTimeout) {
        this.aimType = aimType;
        this.aimSameSymbolTimeout = aimSameSymbolTimeout;
        return this;
    }

    public String getProfileName() {
        return profileName;
    }

    public long getLastModification() {
        return lastModification;
    }

    public Set<ScannerSymbology> getEnabledSymbologies() {
        return enabledSymbologies;
    }

    public ScannerSymbologyConfig getSymbologyConfig(ScannerSymbology symbology) {
        return symbologyConfigs.get(symbology);
    }

    public Map<ScannerSymbology, ScannerSymbologyConfig> getSymbologyConfigs() {
        return symbologyConfigs;
    }

    public String getPickListMode() {
        return pickListMode;
    }

    public boolean isPickListMode() {
        return "H".equals(pickListMode) || "S".equals(pickListMode) || "Y".equals(pickListMode);
    }

    public BeepType getBeepType() {
        return beepType;
    }

    public BeepSource getBeepSource() {
        return beepSource;
    }

    /** SINGLE when the profile sets no aim type. */
    public AimType getEffectiveAimType() {
        return aimType == null ? AimType.SINGLE : aimType;
    }

    /** The time in ms before the same symbol is read again in continuous mode. */
    public int getEffectiveAimSameSymbolTimeout() {
        return aimSameSymbolTimeout;
    }
}
