package com.elnolio.commonapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.elnolio.commonapp.http.NetWorkHelper;

public class Network {

    /**
     * True when a network is connected. Otherwise the user is told so, which is why the screens
     * call it on every resume.
     */
    public static boolean isConnected(Context context) {
        boolean connected = NetWorkHelper.isNetworkAvailable(context);
        if (!connected) {
            Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
