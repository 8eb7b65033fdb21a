/*
 * Mutable holder for one decoded server answer, filled field by field through its setters. Every
 * field starts as null, so a key the answer lacks reads back as null rather than as an empty
 * value.
 */
package com.elnolio.commonapp.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * A legacy server answer: result "F" is a failure; data is a list (dataList), a map (dataMap) or
 * text (data).
 */
public class BaseResponseData {
    private String result;
    private String msg;
    private String code;
    private String logout_time;
    private String data;
    /**
     * One map per list entry, each from field name to value.
     */
    private ArrayList<Map<String, Object>> dataList;
    private ArrayList<Map<String, Object>> dataHeadLines;
    private ArrayList<Map<String, Object>> dataIndexBanner;
    private Map<String, Object> dataMap;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLogout_time(String logout_time) {
        this.logout_time = logout_time;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataList(ArrayList<Map<String, Object>> dataList) {
        this.dataList = dataList;
    }

    public void setDataHeadLines(ArrayList<Map<String, Object>> dataHeadLines) {
        this.dataHeadLines = dataHeadLines;
    }

    public void setDataIndexBanner(ArrayList<Map<String, Object>> dataIndexBanner) {
        this.dataIndexBanner = dataIndexBanner;
    }

    /**
     * Returns the stored map itself, not a copy, so changes through it alter this answer.
     */
    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    /**
     * Keeps the caller's map without copying, so later edits by the caller show through
     * getDataMap.
     */
    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }
}
