package com.elnolio.commonapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's preference file, which SharePrefsUtil shares, so a key written
 * through one is read and cleared through the other.
 */
public class SharedPreferencesUtil {
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("commonapp", Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    /** Null when the key is absent. */
    public static String getStringValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
