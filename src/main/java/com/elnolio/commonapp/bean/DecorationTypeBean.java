package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * The warranty and decoration lists come from the JSON only: they are saved as their own rows,
 * tagged with this selfid as parentid, and are not read back through this bean.
 */
public class DecorationTypeBean extends LitePalSupport {

    /**
     * JSON "id" goes into selfid, apart from the rows LitePal stores.
     */
    @SerializedName("id")
    private String selfid;
    private String name;
    private List<WarrantyBean> warranty;
    private List<DecorationBean> decoration;

    public String getSelfid() {
        return selfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<WarrantyBean> getWarranty() {
        return warranty;
    }

    public List<DecorationBean> getDecoration() {
        return decoration;
    }
}
