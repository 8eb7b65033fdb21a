package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A picture category of a decoration type: limit is the number of pictures, item "1" to "4" the
 * group key, parentid the selfid of its DecorationTypeBean.
 */
public class DecorationBean extends LitePalSupport {
    private String name;
    private String summary;
    private String limit;
    private String item;
    private String parentid;

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getLimit() {
        return limit;
    }

    public String getItem() {
        return item;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
