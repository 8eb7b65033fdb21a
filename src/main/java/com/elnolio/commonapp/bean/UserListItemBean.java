package com.elnolio.commonapp.bean;

import java.io.Serializable;

/**
 * A family member or tenant of a house.
 */
public class UserListItemBean implements Serializable {
    private String id;
    private String username;
    private String mobile;
    private String type;
    private String type_ex;
    private String past_time;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    public String getType_ex() {
        return type_ex;
    }

    public String getPast_time() {
        return past_time;
    }
}
