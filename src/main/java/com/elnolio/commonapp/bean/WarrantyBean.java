package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

/**
 * An agreement of a decoration type; parentid is the selfid of its DecorationTypeBean.
 */
public class WarrantyBean extends LitePalSupport {
    private String name;
    private String content;
    private String parentid;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
