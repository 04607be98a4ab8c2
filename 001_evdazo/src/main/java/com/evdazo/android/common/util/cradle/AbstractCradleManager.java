package com.evdazo.android.common.util.cradle;

import android.content.Context;

/**
 * Commands for the charging cradle the device sits in.
 */
public abstract class AbstractCradleManager {
    public abstract void unlock(Context context);

    public abstract boolean setLedState(Context context, CradleLedState state, CradleLedColor color);
}
