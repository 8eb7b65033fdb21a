/*
 * Compares two SplashImg entries by lastModified with relational tests instead of subtraction, so
 * no long overflow occurs. FileUtils.getFiles sorts directory listings with it.
 */
package com.elnolio.commonapp.utils;

import com.elnolio.commonapp.bean.SplashImg;

import java.util.Comparator;

public class FileComparator implements Comparator<SplashImg> {
    /**
     * Sorts newest first. Equal times return 0.
     */
    public int compare(SplashImg file, SplashImg newFile) {
        if (file.getLastModified() > newFile.getLastModified()) {
            return -1;
        } else
            return file.getLastModified() < newFile.getLastModified() ? 1 : 0;
    }
}
