package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

/**
 * sortLetters is not sent by the server: ChoiceOrderByCharActivity sets it from the pinyin of name.
 */
public class CommunityBean extends LitePalSupport {
    private String id_community;
    private String name;
    private String id_city;
    private String sortLetters;

    public String getId_community() {
        return id_community;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId_city() {
        return id_city;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
