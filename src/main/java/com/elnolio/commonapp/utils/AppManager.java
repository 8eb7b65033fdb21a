package com.elnolio.commonapp.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the created activities so that they can all be closed at once (logout, relogin).
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every activity added so far. Callers on a worker thread (CommonRequest) get the
     * finishing done on the main thread.
     */
    public synchronized void finishAllActivity() {
        final List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : list) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finish);
        }
    }
}
