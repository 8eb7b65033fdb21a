package com.elnolio.commonapp.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Base64;

public class BuildConfig {
    private static final String primary_key = "PRIMARY_KEY_PLACEHOLDER"; //md5 key
    private static final String sign_rewrite = "app_"; //url唯一的key
    public static final String version = "20";
    public static final String IN_URL = "https://interface.tv-test.example";
    public static final String OUT_URL = "https://interface.tv.example";
    public static final String projectUI = "js7tv";
    public static final String projectName = "js7tv";
    private static final String capfUpdateUrl = "/js7tv/capf_android_v2.txt"; //升级包
    private static final String jstvUpdateUrl = "/js7tv/army_android_v2.txt"; //升级包
    public static String getUpdateURL() {
        if (Constant.DEBUG) {
            return IN_URL + "/js7tv/update_data_version.php";
        } else {
            return OUT_URL + "/js7tv/update_data_version.php";
        }
    }

    /**
     * 升级包
     */
    public static String getUpdateandroid() {
        if (Constant.DEBUG) {
            return IN_URL + jstvUpdateUrl;
        } else {
            return  OUT_URL+jstvUpdateUrl;
        }
    }

    public static String getHeaderListUpdate() {
        if (Constant.DEBUG) {
            return "http://manage.tv-test.example/files/interface_app/js7tv_push/icon_lib_version.txt";
        } else {
            return "https://files.tv.example/interface_app/js7tv_push/icon_lib_version.txt";
        }

    }

    private static String getCommonURL() {
        String comm = "/index.php?version="+version+"&api=";
        return comm;
    }

    public static String kGTVWebAuthLoginURL() {
        return getCommonURL() + "login";
    }

    public static String kGTVWebAuthRegistURL() {
        return getCommonURL() + "register";
    }

    public static String getAppSdkUrl() {
        if (Constant.DEBUG) {
            return IN_URL + getCommonURL() + "get_app_sdk";
        } else {
            return OUT_URL + getCommonURL() + "get_app_sdk";
        }
    }

    public static String getDynimicRequestUrls(String ...keyNames) {


        StringBuilder sb = new StringBuilder();

        if (keyNames.length == 2) {//表示需要传一个相对路径
            return sb.append(getCommonURL()+ keyNames[0]).append(keyNames[1]).toString();
        } else {
            for (int i = 0; i < keyNames.length; i++) {
                if (i == 0) {
                    sb.append(getCommonURL()+ keyNames[i]);
                } else if (i % 2 == 1){
                    sb.append("&" + keyNames[i] + "=");
                } else {
                    sb.append(keyNames[i]);
                }
            }


        }
        String dynamicUrl = null;
        if (Constant.DEBUG) {
            dynamicUrl = IN_URL+sb.toString();
        } else {
            dynamicUrl = OUT_URL+ sb.toString();
        }
        Log.i("BuildConfig", "fyk=====dynamicUrl=======" + dynamicUrl);
        return dynamicUrl;
    }

    public static String getRequestUrls(String ...keyNames) {


        StringBuilder sb = new StringBuilder();

        if (keyNames.length == 2) {//表示需要传一个相对路径
            return sb.append(getCommonURL()+ keyNames[0]).append(keyNames[1]).toString();
        } else {
            for (int i = 0; i < keyNames.length; i++) {
                if (i == 0) {
                    sb.append(getCommonURL()+ keyNames[i]);
                } else if (i % 2 == 1){
                    sb.append("&" + keyNames[i] + "=");
                } else {
                    sb.append(keyNames[i]);
                }
            }


        }
        return getHtml(sb.toString());
    }

    public static String getHtml(String sb) {
        Log.i("BuildConfig", "fyk=====url=======" + sb);
        byte[] encodeBase64 = Base64.encodeBase64(sb.getBytes());
        String base64Url = new String(encodeBase64, StandardCharsets.UTF_8);
        String sign = MD5.getMd5(primary_key + base64Url);
        String url = null;
        if (Constant.DEBUG) {
            url = IN_URL+"/" + sign_rewrite + sign + base64Url + ".html";
        } else {
            url = OUT_URL+"/" + sign_rewrite + sign + base64Url + ".html";
        }
        Log.i("BuildConfig", "fykurl--html-----" + url);
        return url;
    }

    public static String getSign(String ...keyNames){

        TreeSet<String> ts = new TreeSet<>();
        for (String keyName:keyNames){
            ts.add(keyName+"|");
        }
        Log.i("BuildConfig", "fyk---sign_str_front--ts.toString()--" + ts.toString());
        String sign_str_front = ts.toString().substring(1, ts.toString().length() - 1).trim().replaceAll(", ","") ;
        String str_front = sign_str_front+ Constant.User.KEY;
        Log.i("BuildConfig", "fyk---sign_str_front---" + sign_str_front);
        return MD5.getMd5(str_front);
    }

    /**
     * 在数组末尾追加一个元素
     * @param original 原始数组
     * @param des 追加的元素
     * @return 新数组
     */
    public static String[] insert(String[] original, String des) {
        String[] array = new String[original.length + 1];
        System.arraycopy(original, 0, array, 0, original.length);
        array[original.length] = des;
        return array;
    }


}
