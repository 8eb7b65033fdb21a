package com.elnolio.commonapp.utils;

import com.elnolio.commonapp.bean.SplashImg;

import java.util.Comparator;

/**
 * Orders guide images by file name, so the pages keep the order of their names.
 */
public class GuideComparator implements Comparator<SplashImg> {
    public int compare(SplashImg file, SplashImg newFile) {
        return file.name.compareTo(newFile.name);
    }
}
