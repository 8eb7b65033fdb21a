/*
 * Carries a string key plus optional payloads: two strings, an arbitrary object and two int
 * indices. Each constructor fills a different subset and leaves the rest null or 0. Setters can
 * change any field afterwards.
 */
package com.elnolio.commonapp.bean;

public class EventBean {
    private String key;
    private String value;
    private String value2;
    private Object mObject;
    /**
     * When a constructor without the indices is used, both indices stay 0, so 0 cannot tell "not
     * given" from "first position".
     */
    private int picIndex;
    private int gallaryIndex;

    public EventBean() {

    }

    public EventBean(String key) {
        this.key = key;
    }

    public EventBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public EventBean(String key, String value, String value2) {
        this.key = key;
        this.value = value;
        this.value2 = value2;
    }

    /**
     * The constructor is chosen by the static type of the second argument. new EventBean("k", "v")
     * picks the String constructor and sets value, leaving mObject null. new EventBean("k", null)
     * also picks the String constructor, because String is the more specific type.
     */
    public EventBean(String key, Object mObject) {
        this.key = key;
        this.mObject = mObject;
    }

    /**
     * With three arguments, new EventBean("k", "v", "x") picks the three-String constructor and
     * sets value2, and a null third argument goes there as well. Only an argument whose static
     * type is not String reaches this constructor.
     */
    public EventBean(String key, String value, Object mObject) {
        this.key = key;
        this.value = value;
        this.mObject = mObject;
    }

    public EventBean(String key, String value, int picIndex, int gallaryIndex) {
        this.key = key;
        this.value = value;
        this.picIndex = picIndex;
        this.gallaryIndex = gallaryIndex;
    }

    public EventBean(String key, Object mObject, int picIndex, int gallaryIndex) {
        this.key = key;
        this.mObject = mObject;
        this.picIndex = picIndex;
        this.gallaryIndex = gallaryIndex;
    }

    public int getPicIndex() {
        return picIndex;
    }

    public void setPicIndex(int picIndex) {
        this.picIndex = picIndex;
    }

    public int getGallaryIndex() {
        return gallaryIndex;
    }

    public void setGallaryIndex(int gallaryIndex) {
        this.gallaryIndex = gallaryIndex;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public Object getmObject() {
        return mObject;
    }

    public void setmObject(Object mObject) {
        this.mObject = mObject;
    }
}
