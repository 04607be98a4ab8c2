package com.evdazo.voice;

import android.content.Context;

import com.evdazo.IMclAudioHelper;

/**
 * The audio helper of devices whose microphone gain can be set.
 */
public class MclAudioHelperMoto implements IMclAudioHelper {
    private final Context context;

    public MclAudioHelperMoto(Context context) {
        this.context = context;
    }
}
