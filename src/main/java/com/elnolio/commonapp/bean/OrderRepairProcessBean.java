/*
 * Holds one step of an order's process list, with every field as text. Callers must compare type
 * and is_sure as strings such as "1", not as numbers, and any field the answer omits stays null.
 */
package com.elnolio.commonapp.bean;

import java.util.ArrayList;

/**
 * One step of an order's timeline: type is the step ("2" quote, "3" work done, "4" pay, "5" evaluate,
 * "7" return visit), is_sure "1" done or "0" pending.
 */
public class OrderRepairProcessBean {
    private String datetime_add;
    private String content;
    private String is_sure;
    private String type;
    /**
     * The pictures attached to this step; null when none were set, so check before iterating.
     */
    private ArrayList<PictureBean> pic;

    public String getDatetime_add() {
        return datetime_add;
    }

    public void setDatetime_add(String datetime_add) {
        this.datetime_add = datetime_add;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_sure() {
        return is_sure;
    }

    public void setIs_sure(String is_sure) {
        this.is_sure = is_sure;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<PictureBean> getPic() {
        return pic;
    }

    public void setPic(ArrayList<PictureBean> pic) {
        this.pic = pic;
    }
}
