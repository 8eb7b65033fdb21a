/*
 * Keeps one eagerly created shared instance whose fixed pool of three threads runs submitted
 * tasks, so further tasks queue until a thread frees up.
 */
package com.elnolio.commonapp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background jobs such as file uploads.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * Returns at once; the task runs later on a pool thread.
     */
    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
