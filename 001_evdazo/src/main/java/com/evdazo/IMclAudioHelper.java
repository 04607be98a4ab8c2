package com.evdazo;

/**
 * Audio control that a device offers beyond plain Android, such as microphone gain.
 */
public interface IMclAudioHelper {
}
