package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

/**
 * is_default "1" marks the default house; state "1" or "2" is an approved binding.
 */
public class UserCommunitysBean extends LitePalSupport {

    /**
     * JSON "id" (the binding id, sent as id_m_community / member_community) goes into selfid,
     * apart from the rows LitePal stores.
     */
    @SerializedName("id")
    private String selfid;
    private String id_community;
    private String community_name;
    private String address;
    private String username;
    private String mobile;
    private String is_default;
    private String state;

    public String getSelfid() {
        return selfid;
    }

    public String getId_community() {
        return id_community;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }
}
