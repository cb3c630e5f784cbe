/*
 * Buzzes for 50 ms unless the ringer mode is silent (0); audioManager and vibrator must be set
 * before the call.
 */
package ru.pelraro.woof.controller;

import android.media.AudioManager;
import android.os.Vibrator;

public class VibrationHelper {
    AudioManager audioManager ;

    Vibrator vibrator ;

    public final void vibrateIfAudible() {
        if ( audioManager.getRingerMode() > 0 ) {
            vibrator.vibrate(50L) ;
        }
    }
}
