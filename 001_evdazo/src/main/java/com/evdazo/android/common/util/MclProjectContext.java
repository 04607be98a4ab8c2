/*
 * Holds a running project's name and a repository of its scanner profiles, which callers add one
 * at a time and read back as a list.
 */
package com.evdazo.android.common.util;

import com.evdazo.android.common.util.scanner.ScannerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A project the engine runs: its application name and the scanner profiles it declares.
 */
public class MclProjectContext {
    private final String appName;
    private final MclScannerProfileRepository scannerProfileRepository = new MclScannerProfileRepository();

    public MclProjectContext(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public MclScannerProfileRepository getMclScannerProfileRepository() {
        return scannerProfileRepository;
    }

    public static class MclScannerProfileRepository {
        /**
         * Keeps profiles in the order they were added, and adding the same profile twice keeps
         * both entries.
         */
        private final List<ScannerProfile> profiles = new ArrayList<>();

        public void addProfile(ScannerProfile profile) {
            profiles.add(profile);
        }

        public List<ScannerProfile> getAllProfiles() {
            // Returns a fresh copy, so a caller may change the list without touching the
            // repository, though the profile objects themselves are shared.
            return new ArrayList<>(profiles);
        }
    }
}
