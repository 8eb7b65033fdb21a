package com.elnolio.commonapp.bean;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A list tab: id_type is the tab id (category or state filter), template_app picks the list kind.
 */
public class CategaryTabBean extends LitePalSupport implements Serializable {
    private int id_type;
    private String name;
    private int template_app;

    public int getId_type() {
        return id_type;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTemplate_app() {
        return template_app;
    }

    public void setTemplate_app(int template_app) {
        this.template_app = template_app;
    }
}
