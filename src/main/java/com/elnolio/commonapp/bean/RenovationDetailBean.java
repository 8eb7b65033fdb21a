/*
 * Holds one renovation record as flat string fields plus nested parts. The nested parts are a
 * process list of OrderRepairProcessBean, a DecorationDataBean with up to four picture lists, a
 * FeeDataBean of charge and deposit lists, and two permission lists. Accessors only read and write
 * fields: nothing is parsed, validated or copied, so dates, prices and flags stay as text and any
 * field may be null. Unlike FeeDataBean, this class is not Serializable, so Java serialization of
 * a whole record fails even though its fee_data part could be written alone.
 */
package com.elnolio.commonapp.bean;

import java.util.ArrayList;

public class RenovationDetailBean {

    /**
     * All id fields are Strings, so comparisons need equals and numeric use needs parsing.
     */
    private String id;
    private String id_member;
    private String id_community;
    private String member_community;
    private String id_property;
    private String id_staff;
    private String address;
    private String decoration_type;
    /**
     * is_balcony is text, not a boolean, and this class fixes no allowed values, so callers must
     * compare the string itself.
     */
    private String is_balcony;
    private String renovation_type;
    /**
     * The start, end and renovation dates are plain strings with no format enforced here. Ordering
     * them with compareTo is only right if every value uses one zero-padded layout.
     */
    private String renovation_start_date;
    private String renovation_end_date;
    private String renovation_date;
    /**
     * file_record and file_record_time are stored as given, and nothing here keeps the two
     * consistent.
     */
    private String file_record;
    private String file_record_time;
    private String content;
    private String username;
    private String mobile;
    private String decorator;
    private String decorator_mobile;
    /**
     * state, decoration_state, check_state and state_ex are independent strings, and setting one
     * never updates another.
     */
    private String state;
    private String decoration_state;
    private String comment;
    private String review_time;
    /**
     * The prices are strings, so arithmetic needs parsing first. Double.parseDouble throws on a
     * null or empty value, so callers must guard against both.
     */
    private String decoration_price;
    private String decoration_price_ex;
    private String refund_type;
    private String refund_price;
    private String check_state;
    private String reason;
    private String state_ex;
    private String apply_time;
    private String add_time;
    /**
     * Each nested list or bean stays null until it is set, so readers should check for null before
     * iterating or calling into it.
     */
    private ArrayList<OrderRepairProcessBean> order_repairs_process;
    private DecorationDataBean decoration_data;
    /**
     * authType holds boxed Integers. list.remove(1) removes by position, not the value 1, while
     * list.contains(1) autoboxes and compares with equals.
     */
    private ArrayList<Integer> authType;
    /**
     * authBtn holds strings, and nothing here ties its entries to positions in authType.
     */
    private ArrayList<String> authBtn;
    private FeeDataBean fee_data;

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

    public String getId_community() {
        return id_community;
    }

    public void setId_community(String id_community) {
        this.id_community = id_community;
    }

    public String getMember_community() {
        return member_community;
    }

    public void setMember_community(String member_community) {
        this.member_community = member_community;
    }

    public String getId_property() {
        return id_property;
    }

    public void setId_property(String id_property) {
        this.id_property = id_property;
    }

    public String getId_staff() {
        return id_staff;
    }

    public void setId_staff(String id_staff) {
        this.id_staff = id_staff;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDecoration_type() {
        return decoration_type;
    }

    public void setDecoration_type(String decoration_type) {
        this.decoration_type = decoration_type;
    }

    public String getIs_balcony() {
        return is_balcony;
    }

    public void setIs_balcony(String is_balcony) {
        this.is_balcony = is_balcony;
    }

    public String getRenovation_type() {
        return renovation_type;
    }

    public void setRenovation_type(String renovation_type) {
        this.renovation_type = renovation_type;
    }

    public String getRenovation_start_date() {
        return renovation_start_date;
    }

    public void setRenovation_start_date(String renovation_start_date) {
        this.renovation_start_date = renovation_start_date;
    }

    public String getRenovation_end_date() {
        return renovation_end_date;
    }

    public void setRenovation_end_date(String renovation_end_date) {
        this.renovation_end_date = renovation_end_date;
    }

    public String getFile_record() {
        return file_record;
    }

    public void setFile_record(String file_record) {
        this.file_record = file_record;
    }

    public String getFile_record_time() {
        return file_record_time;
    }

    public void setFile_record_time(String file_record_time) {
        this.file_record_time = file_record_time;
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

    public String getDecorator() {
        return decorator;
    }

    public void setDecorator(String decorator) {
        this.decorator = decorator;
    }

    public String getDecorator_mobile() {
        return decorator_mobile;
    }

    public void setDecorator_mobile(String decorator_mobile) {
        this.decorator_mobile = decorator_mobile;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDecoration_state() {
        return decoration_state;
    }

    public void setDecoration_state(String decoration_state) {
        this.decoration_state = decoration_state;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReview_time() {
        return review_time;
    }

    public void setReview_time(String review_time) {
        this.review_time = review_time;
    }

    public String getDecoration_price() {
        return decoration_price;
    }

    public void setDecoration_price(String decoration_price) {
        this.decoration_price = decoration_price;
    }

    public String getRefund_type() {
        return refund_type;
    }

    public void setRefund_type(String refund_type) {
        this.refund_type = refund_type;
    }

    public String getRefund_price() {
        return refund_price;
    }

    public void setRefund_price(String refund_price) {
        this.refund_price = refund_price;
    }

    public String getCheck_state() {
        return check_state;
    }

    public void setCheck_state(String check_state) {
        this.check_state = check_state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getState_ex() {
        return state_ex;
    }

    public void setState_ex(String state_ex) {
        this.state_ex = state_ex;
    }

    public String getApply_time() {
        return apply_time;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getDecoration_price_ex() {
        return decoration_price_ex;
    }

    public void setDecoration_price_ex(String decoration_price_ex) {
        this.decoration_price_ex = decoration_price_ex;
    }

    public String getRenovation_date() {
        return renovation_date;
    }

    public void setRenovation_date(String renovation_date) {
        this.renovation_date = renovation_date;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this record.
     */
    public ArrayList<OrderRepairProcessBean> getOrder_repairs_process() {
        return order_repairs_process;
    }

    public void setOrder_repairs_process(ArrayList<OrderRepairProcessBean> order_repairs_process) {
        this.order_repairs_process = order_repairs_process;
    }

    /**
     * The returned DecorationDataBean is shared, not copied, so filling a slot through its setters
     * changes what this record holds.
     */
    public DecorationDataBean getDecoration_data() {
        return decoration_data;
    }

    public void setDecoration_data(DecorationDataBean decoration_data) {
        this.decoration_data = decoration_data;
    }

    public ArrayList<Integer> getAuthType() {
        return authType;
    }

    public void setAuthType(ArrayList<Integer> authType) {
        this.authType = authType;
    }

    public ArrayList<String> getAuthBtn() {
        return authBtn;
    }

    public void setAuthBtn(ArrayList<String> authBtn) {
        this.authBtn = authBtn;
    }

    /**
     * Returns the held FeeDataBean, which is null when fees were never set.
     */
    public FeeDataBean getFee_data() {
        return fee_data;
    }

    public void setFee_data(FeeDataBean fee_data) {
        this.fee_data = fee_data;
    }
}
