// Stand-in for the device SDK (EMDK): opens EMDK and hands out its features. As the EMDK service
// does, it answers through callbacks on a thread of its own, never on the caller's.
package com.symbol.emdk;

import android.content.Context;
import android.util.Log;

import com.symbol.emdk.barcode.BarcodeManager;

import java.util.EnumMap;
import java.util.Map;

public class EMDKManager {
    private static final String TAG = "EMDKStandIn";

    public enum FEATURE_TYPE { PROFILE, VERSION, BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    public interface StatusListener {
        void onStatus(StatusData statusData, EMDKBase emdkBase);
    }

    public static class StatusData {
        private final EMDKResults.STATUS_CODE result;
        private final FEATURE_TYPE featureType;

        StatusData(EMDKResults.STATUS_CODE result, FEATURE_TYPE featureType) {
            this.result = result;
            this.featureType = featureType;
        }

        public EMDKResults.STATUS_CODE getResult() {
            return result;
        }

        public FEATURE_TYPE getFeatureType() {
            return featureType;
        }
    }

    private final Context context;
    private final Map<FEATURE_TYPE, EMDKBase> features = new EnumMap<>(FEATURE_TYPE.class);
    private boolean released;

    private EMDKManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        if (context == null || listener == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE, "context and listener are required", 0, 0);
        }
        EMDKManager manager = new EMDKManager(context);
        Log.d(TAG, "EMDK opened for " + manager.context.getPackageName());
        // Every call with a context and a listener reports SUCCESS and calls onOpened. This stub
        // never calls onClosed, while the EMDK service calls it when EMDK closes abnormally.
        new Thread(() -> listener.onOpened(manager), "EMDK-binder").start();
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "", 1, 1);
    }

    public synchronized EMDKBase getInstance(FEATURE_TYPE type) {
        if (released) {
            return null;
        }
        EMDKBase feature = features.get(type);
        if (feature == null) {
            switch (type) {
                case PROFILE:
                    feature = new ProfileManager(context);
                    break;
                case VERSION:
                    feature = new VersionManager();
                    break;
                default:
                    feature = new BarcodeManager(context);
                    break;
            }
            features.put(type, feature);
        }
        return feature;
    }

    public void getInstanceAsync(FEATURE_TYPE type, StatusListener listener) throws EMDKException {
        if (released) {
            throw new EMDKException("EMDK manager was released");
        }
        EMDKBase feature = getInstance(type);
        // The status is SUCCESS in every case here, while the EMDK can report a failure status for
        // a feature request.
        new Thread(() -> listener.onStatus(new StatusData(EMDKResults.STATUS_CODE.SUCCESS, type), feature), "EMDK-binder").start();
    }

    public synchronized void release(FEATURE_TYPE type) {
        features.remove(type);
    }

    public synchronized void release() {
        features.clear();
        released = true;
    }
}
