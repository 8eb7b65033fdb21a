package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A cached splash or guide image: name is the file name, pic the bitmap as a string.
 */
public class PictureBeanForSqlLite extends LitePalSupport {
    private String name;
    private String pic;

    public PictureBeanForSqlLite() {
    }

    public PictureBeanForSqlLite(String name, String pic) {
        this.name = name;
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }
}
