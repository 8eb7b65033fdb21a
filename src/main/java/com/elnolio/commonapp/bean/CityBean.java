package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

/**
 * sortLetters is not sent by the server: ChoiceOrderByCharActivity sets it from the pinyin of name_city.
 */
public class CityBean extends LitePalSupport {
    private String id_city;
    private String name_city;
    private String sortLetters;

    public String getId_city() {
        return id_city;
    }

    public String getName_city() {
        return name_city;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
