package com.elnolio.commonapp.widget.record;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration, e.g. when recording starts. Needs the VIBRATE permission.
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
