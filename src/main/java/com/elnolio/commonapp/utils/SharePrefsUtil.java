package com.elnolio.commonapp.utils;

import android.content.Context;

/**
 * Flags and cached server texts, in the same preference file as SharedPreferencesUtil.
 */
public class SharePrefsUtil {

    /** A null value removes the key. */
    public static void setValue(Context context, String key, String value) {
        SharedPreferencesUtil.setValue(context, key, value);
    }

    public static void setValue(Context context, String key, boolean value) {
        SharedPreferencesUtil.prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Null when the key is absent. */
    public static String getStringValue(Context context, String key) {
        return SharedPreferencesUtil.getStringValue(context, key);
    }

    /** False when the key is absent. */
    public static boolean getBooleanValue(Context context, String key) {
        return SharedPreferencesUtil.prefs(context).getBoolean(key, false);
    }

    /** Night mode; off unless "isNight" was set. */
    public static boolean getIsNight(Context context) {
        return SharedPreferencesUtil.prefs(context).getBoolean("isNight", false);
    }

    /** The raw launch_init response, from which the splash and guide pages are read. */
    public static void setSplashResult(Context context, String result) {
        setValue(context, "splashResult", result);
    }

    /** The "isFirst" extra WelcomeGuideActivity was started with. */
    public static void setWebGuideIsFirst(Context context, String isFirst) {
        setValue(context, "webGuideIsFirst", isFirst);
    }
}
