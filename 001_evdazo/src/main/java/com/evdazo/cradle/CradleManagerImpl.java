/*
 * Forwards both cradle operations, unlocking and setting the LED state, to one MotoCradleManager
 * held for the object's lifetime and returns its result unchanged; this class adds no logic of its
 * own.
 */
package com.evdazo.cradle;

import android.content.Context;

import com.evdazo.android.common.util.cradle.AbstractCradleManager;
import com.evdazo.android.common.util.cradle.CradleLedColor;
import com.evdazo.android.common.util.cradle.CradleLedState;

public class CradleManagerImpl extends AbstractCradleManager {
    private final MotoCradleManager motoCradleManager = new MotoCradleManager();

    @Override
    public void unlock(Context context) {
        motoCradleManager.unlock(context);
    }

    @Override
    public boolean setLedState(Context context, CradleLedState state, CradleLedColor color) {
        return motoCradleManager.setLedState(context, state, color);
    }
}
