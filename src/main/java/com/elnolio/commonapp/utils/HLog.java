package com.elnolio.commonapp.utils;

import android.util.Log;

/**
 * Logger bound to one tag. Logs only while Constant.DEBUG is set.
 */
public class HLog {
    private final String tag;

    public HLog(String tag) {
        this.tag = tag;
    }

    public void i(String msg) {
        if (Constant.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        if (Constant.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
