package com.evdazo.manager;

import android.content.Context;
import android.util.Log;

import com.symbol.emdk.EMDKBase;
import com.symbol.emdk.EMDKException;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Runs one MX profile and waits for its result. With a ProfileManager given, the profile goes
 * straight to it; otherwise an EMDK session is opened for this call alone. Sessions are opened one
 * at a time: the lock is taken when a session opens and given back by UnLock.
 */
public class EmdkCallTemplate implements EMDKManager.EMDKListener, EMDKManager.StatusListener {

    private final static String TAG = "InjectionBridge-emdkcall";

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int TIMEOUT = -1;
    public static final int EMDK_NOT_OPENED = -2;
    public static final int DEPENDENCY_SERVICES_FAILED = -4;

    /**
     * MX answers "Failed to connect dependency services" while it is still starting; such a
     * request is tried again this many times, RETRY_DELAY_MS apart.
     */
    static final int MAX_RETRIES = 3;
    static final long RETRY_DELAY_MS = 1000;

    private static final Semaphore SESSION_LOCK = new Semaphore(1);

    private final EmdkUtils.EmdkProfile profile;
    private final CountDownLatch done = new CountDownLatch(1);
    private EMDKManager emdkManager;
    private boolean finished;
    private int result = TIMEOUT;

    public EmdkCallTemplate(EmdkUtils.EmdkProfile profile) {
        this.profile = profile;
    }

    /**
     * Takes the session lock, waiting at most timeoutMs for it.
     */
    static boolean Lock(long timeoutMs) {
        try {
            return SESSION_LOCK.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Gives back the session lock; does nothing when it is free.
     */
    public static synchronized void UnLock() {
        if (SESSION_LOCK.availablePermits() == 0) {
            SESSION_LOCK.release();
        }
    }

    /**
     * @param retry how many times this request has already been tried after MX answered that its
     *              dependency services were not connected (0 on the first try)
     * @return 0 on success, FAILURE when MX reports an error, or a negative code when EMDK could not
     * be reached in time
     */
    public int execute(Context context, long timeout, int retry, ProfileManager manager) {
        int code;
        if (manager != null) {
            code = process(manager);
        } else {
            code = openAndProcess(context, timeout);
        }
        if (code == DEPENDENCY_SERVICES_FAILED && retry < MAX_RETRIES) {
            Log.w(TAG, "MX dependency services not connected, retry " + (retry + 1) + " of " + profile.getProfileName());
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return code;
            }
            return new EmdkCallTemplate(profile).execute(context, timeout, retry + 1, manager);
        }
        return code;
    }

    private int openAndProcess(Context context, long timeout) {
        long start = System.currentTimeMillis();
        if (!Lock(timeout)) {
            Log.e(TAG, "EMDK busy, " + profile.getProfileName() + " not run");
            return TIMEOUT;
        }
        EMDKResults opened = EMDKManager.getEMDKManager(context, this);
        if (opened.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            Log.e(TAG, "Cannot open EMDK: " + opened.getStatusString());
            finish(EMDK_NOT_OPENED);
        }
        try {
            done.await(Math.max(0, timeout - (System.currentTimeMillis() - start)), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (finish(TIMEOUT)) {
            Log.e(TAG, "Timed out after " + timeout + " ms running " + profile.getProfileName());
        }
        synchronized (this) {
            return result;
        }
    }

    /**
     * A dependency-services failure of this very request comes back as
     * DEPENDENCY_SERVICES_FAILED; one that names another request is not ours and is passed on.
     */
    private int process(ProfileManager manager) {
        String[] data = profile.getData();
        try {
            EMDKResults results = manager.processProfile(profile.getProfileName(), ProfileManager.PROFILE_FLAG.SET, data);
            return EmdkUtils.processResults(results, profile.getProfileName(), data) ? SUCCESS : FAILURE;
        } catch (RuntimeException e) {
            if (data[0].equals(e.getMessage())) {
                return DEPENDENCY_SERVICES_FAILED;
            }
            throw e;
        }
    }

    /**
     * Ends the call once: releases the EMDK session and its lock. False when it had already ended.
     */
    private synchronized boolean finish(int code) {
        if (finished) {
            return false;
        }
        finished = true;
        result = code;
        if (emdkManager != null) {
            emdkManager.release();
        }
        UnLock();
        done.countDown();
        return true;
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        synchronized (this) {
            if (finished) {
                emdkManager.release();
                return;
            }
            this.emdkManager = emdkManager;
        }
        try {
            emdkManager.getInstanceAsync(EMDKManager.FEATURE_TYPE.PROFILE, this);
        } catch (EMDKException e) {
            Log.e(TAG, "Cannot get the profile manager", e);
            finish(EMDK_NOT_OPENED);
        }
    }

    @Override
    public void onStatus(EMDKManager.StatusData statusData, EMDKBase emdkBase) {
        if (statusData.getResult() != EMDKResults.STATUS_CODE.SUCCESS || !(emdkBase instanceof ProfileManager)) {
            finish(EMDK_NOT_OPENED);
            return;
        }
        synchronized (this) {
            if (finished) {
                return;
            }
        }
        int code = FAILURE;
        try {
            code = process((ProfileManager) emdkBase);
        } finally {
            finish(code);
        }
    }

    @Override
    public void onClosed() {
        finish(EMDK_NOT_OPENED);
    }
}
