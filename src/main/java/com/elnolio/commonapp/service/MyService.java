package com.elnolio.commonapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain started service (MainActivity starts it); it does no work of its own and binds to
 * nothing.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
