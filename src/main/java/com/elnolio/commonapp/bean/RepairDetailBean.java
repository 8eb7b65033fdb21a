/*
 * Holds one repair order as string fields for address, type, content, contact, state, price and
 * time, plus a process list and three picture lists. Getters and setters pass values and list
 * references straight through, with no parsing or checks, so any field may be null. Unlike
 * RenovationDetailBean, it carries no decoration, fee or permission data.
 */
package com.elnolio.commonapp.bean;

import java.util.ArrayList;

public class RepairDetailBean {

    /**
     * The id fields are Strings, so compare them with equals and parse them before any numeric
     * use.
     */
    private String id;
    private String id_member;
    /**
     * id_m_community does not match the id_community name used in RenovationDetailBean, so code
     * that copies values between the two beans must map it by hand.
     */
    private String id_m_community;
    private String address;
    private String repairs_type;
    private String content;
    private String username;
    private String mobile;
    private String state;
    /**
     * reason, order_op and is_staff are plain strings whose values nothing here restricts, so
     * callers compare them as text.
     */
    private String reason;
    private String order_op;
    private String is_staff;
    /**
     * order_price is text, so sums need parsing, and a null or empty price must be handled before
     * parsing or it throws.
     */
    private String order_price;
    /**
     * datetime_add is kept as the given text, with no time zone or format applied here.
     */
    private String datetime_add;
    private String community_name;
    /**
     * file_record and file_record_time are set separately, and nothing keeps one consistent with
     * the other.
     */
    private String file_record;
    private String file_record_time;
    /**
     * state, repairs_state and repairs_state_ex are separate fields, so updating one leaves the
     * others as they were.
     */
    private String repairs_state;
    private String repairs_state_ex;
    private ArrayList<OrderRepairProcessBean> order_repairs_process;
    /**
     * pic, pic2 and pic3 are three independent picture lists, each null until set. Readers must
     * handle both null and an empty list.
     */
    private ArrayList<PictureBean> pic;
    private ArrayList<PictureBean> pic2;
    private ArrayList<PictureBean> pic3;

    /**
     * Returns the held list, not a copy, so a caller who adds pictures changes this record.
     */
    public ArrayList<PictureBean> getPic2() {
        return pic2;
    }

    public void setPic2(ArrayList<PictureBean> pic2) {
        this.pic2 = pic2;
    }

    public ArrayList<PictureBean> getPic3() {
        return pic3;
    }

    public void setPic3(ArrayList<PictureBean> pic3) {
        this.pic3 = pic3;
    }

    public String getRepairs_state_ex() {
        return repairs_state_ex;
    }

    public void setRepairs_state_ex(String repairs_state_ex) {
        this.repairs_state_ex = repairs_state_ex;
    }

    public String getRepairs_state() {
        return repairs_state;
    }

    public void setRepairs_state(String repairs_state) {
        this.repairs_state = repairs_state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_member() {
        return id_member;
    }

    public void setId_member(String id_member) {
        this.id_member = id_member;
    }

    public String getId_m_community() {
        return id_m_community;
    }

    public void setId_m_community(String id_m_community) {
        this.id_m_community = id_m_community;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRepairs_type() {
        return repairs_type;
    }

    public void setRepairs_type(String repairs_type) {
        this.repairs_type = repairs_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ArrayList<PictureBean> getPic() {
        return pic;
    }

    public void setPic(ArrayList<PictureBean> pic) {
        this.pic = pic;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOrder_op() {
        return order_op;
    }

    public void setOrder_op(String order_op) {
        this.order_op = order_op;
    }

    public String getIs_staff() {
        return is_staff;
    }

    public void setIs_staff(String is_staff) {
        this.is_staff = is_staff;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getDatetime_add() {
        return datetime_add;
    }

    public void setDatetime_add(String datetime_add) {
        this.datetime_add = datetime_add;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    /**
     * Returns the live process list, which is null when it was never set and is shared with any
     * caller that edits it.
     */
    public ArrayList<OrderRepairProcessBean> getOrder_repairs_process() {
        return order_repairs_process;
    }

    public void setOrder_repairs_process(ArrayList<OrderRepairProcessBean> order_repairs_process) {
        this.order_repairs_process = order_repairs_process;
    }

    public String getFile_record_time() {
        return file_record_time;
    }

    public void setFile_record_time(String file_record_time) {
        this.file_record_time = file_record_time;
    }

    public String getFile_record() {
        return file_record;
    }

    public void setFile_record(String file_record) {
        this.file_record = file_record;
    }
}
