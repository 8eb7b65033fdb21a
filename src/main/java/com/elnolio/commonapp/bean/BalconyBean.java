/*
 * Holds one balcony option, an id and a name, as a record LitePal can store and Gson can fill from
 * JSON.
 */
package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class BalconyBean extends LitePalSupport {

    /**
     * LitePal treats a field named id as its own row key, so the JSON "id" value is kept in selfid
     * instead.
     */
    @SerializedName("id")
    private String selfid;
    private String name;

    public String getSelfid() {
        return selfid;
    }

    public void setSelfid(String selfid) {
        this.selfid = selfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
