/*
 * Records each scan as one "data|symbology|aim" string and counts trigger releases, so tests can
 * compare a whole result with a single assertEquals.
 */
package com.evdazo.scanner;

import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

import java.util.ArrayList;
import java.util.List;

/** A scan receiver that keeps what it is given. */
class ScanRecorder implements ScannerResultReceiver {
    final List<String> results = new ArrayList<>();
    int triggerReleases;

    @Override
    public void scanComplete(String data, ScannerSymbology symbology, String aim) {
        results.add(data + "|" + symbology + "|" + aim);
    }

    @Override
    public void onTriggerRelease() {
        triggerReleases++;
    }

    @Override
    public boolean isAutoTrigger() {
        return false;
    }

    String last() {
        // Returns null when nothing has been recorded, so a wait that ended without a result shows
        // up as a null comparison.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
