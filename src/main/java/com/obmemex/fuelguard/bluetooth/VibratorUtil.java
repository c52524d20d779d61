package com.obmemex.fuelguard.bluetooth;

import android.content.Context;
import android.os.Vibrator;

/**
 * Starts and stops the alarm vibration.
 */
public class VibratorUtil {

    private static Vibrator vibrator;

    //pattern alternates pause and vibration in ms; isRepeat loops it from the first vibration
    public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }

    public static void cancelVibrate() {
        if (vibrator != null) vibrator.cancel();
    }
}
