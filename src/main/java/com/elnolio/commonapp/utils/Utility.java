/*
 * Holds a static check of the device's platform level against KitKat.
 */
package com.elnolio.commonapp.utils;

import android.os.Build;

public class Utility {

    /** Android 4.4 (KitKat) or later. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
