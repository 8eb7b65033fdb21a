package com.elnolio.commonapp.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what CommonUtil.getCacheSize counts: the internal and external cache dirs (request
 * cache, image caches).
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
