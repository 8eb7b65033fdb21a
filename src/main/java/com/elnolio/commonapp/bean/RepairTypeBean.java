package com.elnolio.commonapp.bean;

import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

import java.util.Objects;

/**
 * Equal when id and name match, so ChoiceActivity's distinct() drops repeated types.
 */
public class RepairTypeBean extends LitePalSupport {

    /**
     * JSON "id" goes into typeid, apart from the rows LitePal stores.
     */
    @SerializedName("id")
    private String typeid;
    private String type_name;

    public String getTypeid() {
        return typeid;
    }

    public String getType_name() {
        return type_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RepairTypeBean)) {
            return false;
        }
        RepairTypeBean other = (RepairTypeBean) o;
        return Objects.equals(typeid, other.typeid) && Objects.equals(type_name, other.type_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeid, type_name);
    }
}
