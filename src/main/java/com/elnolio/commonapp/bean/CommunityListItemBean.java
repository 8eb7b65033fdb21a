/*
 * Carries one community entry as plain string fields. They cover location (province, city,
 * address), building and house number, contact name and mobile, and type and state values. There
 * are only getters and setters, with no checks or conversions, so any field left unset reads as
 * null. Being Serializable, a whole item can pass through Java serialization as one object.
 */
package com.elnolio.commonapp.bean;

import java.io.Serializable;

/**
 * Every field is a String, so Java serialization of this class needs nothing more. Adding a field
 * of a non-serializable type would make writing an item fail with NotSerializableException.
 */
public class CommunityListItemBean implements Serializable {

    private String id_city;
    private String comment;
    private String id_build;
    private String id_build_config;
    private String username;
    private String mobile;
    /**
     * type, state and type_ex are free strings that nothing here limits, so callers must compare
     * them as text with equals.
     */
    private String type;
    private String id_community;
    private String community_name;
    private String build;
    private String houes_number;
    private String state;
    private String name_province;
    private String address;
    private String type_ex;
    /**
     * id is a String like the other id fields, so ids must be compared with equals, not ==.
     */
    private String id;

    public String getId_city() {
        return id_city;
    }

    public void setId_city(String id_city) {
        this.id_city = id_city;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getId_build() {
        return id_build;
    }

    public void setId_build(String id_build) {
        this.id_build = id_build;
    }

    public String getId_build_config() {
        return id_build_config;
    }

    public void setId_build_config(String id_build_config) {
        this.id_build_config = id_build_config;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId_community() {
        return id_community;
    }

    public void setId_community(String id_community) {
        this.id_community = id_community;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getHoues_number() {
        return houes_number;
    }

    public void setHoues_number(String houes_number) {
        this.houes_number = houes_number;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName_province() {
        return name_province;
    }

    public void setName_province(String name_province) {
        this.name_province = name_province;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType_ex() {
        return type_ex;
    }

    public void setType_ex(String type_ex) {
        this.type_ex = type_ex;
    }
}
