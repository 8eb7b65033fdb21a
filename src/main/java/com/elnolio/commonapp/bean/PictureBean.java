package com.elnolio.commonapp.bean;

import java.io.Serializable;

/**
 * A picture of a repair or renovation: path is the local file, url the server copy (big_url a
 * larger one, when the server sends it), position its tile in the gallery. modify marks a picture
 * loaded from the server, shown by url. fastjson fills it through the setters.
 */
public class PictureBean implements Serializable {
    private int position;
    private String path;
    private String url;
    private String big_url;
    private boolean modify;

    public PictureBean() {
    }

    public PictureBean(int position, String path, String url) {
        this.position = position;
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBig_url() {
        return big_url;
    }

    public void setBig_url(String big_url) {
        this.big_url = big_url;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }
}
