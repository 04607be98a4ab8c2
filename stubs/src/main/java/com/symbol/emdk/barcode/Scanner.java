// Stand-in for the device SDK (EMDK barcode): the device's scanner. A read decodes the barcode in
// view (BarcodeInView) when the applied configuration enables its decoder, and reports states and
// data to the listeners on a thread of its own, as the device does.
package com.symbol.emdk.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scanner {
    public enum TriggerType { HARD, SOFT_ONCE, SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public TriggerType triggerType = TriggerType.HARD;

    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled;
    private boolean reading;

    Scanner() {
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public synchronized void enable() throws ScannerException {
        enabled = true;
        status(StatusData.ScannerStates.IDLE);
    }

    public synchronized void disable() throws ScannerException {
        enabled = false;
        reading = false;
        status(StatusData.ScannerStates.DISABLED);
    }

    public synchronized ScannerConfig getConfig() throws ScannerException {
        if (!enabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED);
        }
        return config;
    }

    public synchronized void setConfig(ScannerConfig config) throws ScannerException {
        if (!enabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED);
        }
        if (reading) {
            throw new ScannerException(ScannerResults.SCANNER_IN_USE);
        }
        this.config = config;
    }

    /**
     * Waits for the trigger; a soft trigger fires at once. The read ends with the barcode in view
     * decoded, or with no data when there is none the configuration decodes.
     */
    public synchronized void read() throws ScannerException {
        if (!enabled) {
            throw new ScannerException(ScannerResults.SCANNER_NOT_ENABLED);
        }
        if (reading) {
            throw new ScannerException(ScannerResults.SCANNER_IN_USE);
        }
        reading = true;
        status(StatusData.ScannerStates.WAITING);
        // Only a soft trigger gets past this test. With HARD, the read stays WAITING, with reading
        // still true, until cancelRead or disable, because no trigger press ever comes in this
        // stub; on a device, pressing the hardware trigger starts the scan.
        if (triggerType != TriggerType.HARD) {
            status(StatusData.ScannerStates.SCANNING);
            ScanDataCollection.LabelType type = BarcodeInView.labelType();
            String data = BarcodeInView.data();
            reading = false;
            if (type != null && BarcodeInView.decodes(config, type)) {
                ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, new ScanDataCollection.ScanData(data, type));
                callbacks.execute(() -> {
                    for (DataListener listener : dataListeners) {
                        listener.onData(collection);
                    }
                });
            }
            status(StatusData.ScannerStates.IDLE);
        }
    }

    public synchronized void cancelRead() throws ScannerException {
        if (reading) {
            reading = false;
            status(StatusData.ScannerStates.IDLE);
        }
    }

    private void status(StatusData.ScannerStates state) {
        StatusData statusData = new StatusData(state);
        callbacks.execute(() -> {
            for (StatusListener listener : statusListeners) {
                listener.onStatus(statusData);
            }
        });
    }
}
