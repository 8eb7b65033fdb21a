/*
 * Holds one building of a community, its name and its server id, as a record LitePal can store and
 * Gson can fill from JSON.
 */
package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class CommunityBuildBean extends LitePalSupport {
    private String build_name;

    /**
     * The JSON key "id" fills buildid, which keeps that value apart from the id column LitePal
     * manages for each saved row.
     */
    @SerializedName("id")
    private String buildid;

    public String getBuild_name() {
        return build_name;
    }

    public void setBuild_name(String build_name) {
        this.build_name = build_name;
    }

    public String getBuildid() {
        return buildid;
    }

    public void setBuildid(String buildid) {
        this.buildid = buildid;
    }
}
