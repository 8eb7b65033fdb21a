package com.elnolio.commonapp.bean;

/**
 * A splash or guide image file on storage.
 */
public class SplashImg {
    public String path;
    public String name;
    public long lastModified;

    public long getLastModified() {
        return lastModified;
    }
}
