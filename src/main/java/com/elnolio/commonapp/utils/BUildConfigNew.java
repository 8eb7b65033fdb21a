/*
 * Builds request URLs and MD5 signatures for the app's server interface. The sign methods put
 * fixed client fields, the caller's "key=value" strings and, in getSignForToken, the stored user's
 * token pair into a sorted set. They join the set with "|" and hash it together with
 * Constant.User.KEY. The URL builders turn an api name and alternating key/value arguments into an
 * index.php query, append fixed client fields, and prefix the test or live host according to
 * Constant.DEBUG. getRequestUrls instead hands the query to getHtml, which Base64-encodes it and
 * adds an MD5 of the private key, giving an .html path.
 */
package com.elnolio.commonapp.utils;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Base64;

public class BUildConfigNew {
    /**
     * Tagged "BC"; the dynamic URL builders log each finished URL through it.
     */
    static  HLog log = new HLog("BC");


    private static final String primary_key = "PRIMARY_KEY_PLACEHOLDER"; //md5 key
    private static final String sign_rewrite = "app_"; //url唯一的key
    public static final String IN_URL = "https://interface.property-test.example";
    public static final String OUT_URL = "https://interface.property.example/";
    public static final String version ="1";
    /**
     生成带token、tokenkey的接口sign
     */
    public static String getSignForToken(String ...keyNames){
        // Reads the stored "user" JSON from shared preferences on each call; the token and
        // tokenkey below come from it, so a user must have been saved before calling.
        UserInfoEntity mUserInfoEntity = new Gson().fromJson(SharedPreferencesUtil.getStringValue(DwydApplcation.context,"user"),UserInfoEntity.class);

        // A TreeSet sorts the "key=value|" entries by natural string order, so the order of the
        // caller's arguments doesn't change the sign, and identical entries count only once.
        TreeSet<String> ts = new TreeSet<>();
        ts.add("appname=property"+"|");
        ts.add("version=1"+"|");
        ts.add("cid="+ Constant.User.CID+"|");
        ts.add("pid="+ Constant.User.PID+"|");
        ts.add("device_type="+ Constant.User.FACILITY_TYPE+"|");
        ts.add("bundle_identifier="+ "example.vendor.app_demo"+"|");
        ts.add("token="+mUserInfoEntity.getToken()+"|");
        ts.add("tokenkey="+mUserInfoEntity.getTokenkey()+"|");
        for (String keyName:keyNames){
            ts.add(keyName+"|");
        }
        // Turns the set's "[a|, b|, c|]" text into "a|b|c|": the brackets are cut off, "|,"
        // becomes "||", then "|| " becomes "|".
        String sign_str_front = ts.toString().substring(1, ts.toString().length() - 1).trim().replace("|,","||").replace("|| ","|");
        // The digest covers the joined string followed by Constant.User.KEY, e.g.
        // "appname=property|...|version=1|" + KEY.
        String str_front = sign_str_front+Constant.User.KEY;
        return MD5.getMd5(str_front);
    }

    /**
     * Works like getDynimicRequestUrls but also appends the stored user's token and tokenkey to
     * the query.
     */
    public static String getDynimicRequestUrlsForToken(String ...keyNames) {
        UserInfoEntity mUserInfoEntity = new Gson().fromJson(SharedPreferencesUtil.getStringValue(DwydApplcation.context,"user"),UserInfoEntity.class);

        StringBuilder sb = new StringBuilder();

        // With exactly two arguments the result is the relative path common URL + first + second,
        // returned early without a host or the fixed fields.
        if (keyNames.length == 2) {//表示需要传一个相对路径
            return sb.append(getCommonURL()+ keyNames[0]).append(keyNames[1]).toString();
        } else {
            // Index 0 is the api name, and after it the arguments alternate key, value, so
            // ("login","u","a","p","b") gives "/index.php?version=1&api=login&u=a&p=b".
            for (int i = 0; i < keyNames.length; i++) {
                if (i == 0) {
                    sb.append(getCommonURL()+ keyNames[i]);
                } else if (i % 2 == 1){
                    sb.append("&" + keyNames[i] + "=");
                } else {
                    sb.append(keyNames[i]);
                }
            }

            sb.append("&appname=property")
                    .append("&pid="+ Constant.User.PID)
                    .append("&cid="+ Constant.User.CID)
                    .append("&device_type="+ Constant.User.FACILITY_TYPE)
                    .append("&bundle_identifier="+ "example.vendor.app_demo")
                    .append("&token="+mUserInfoEntity.getToken())
                    .append("&tokenkey="+mUserInfoEntity.getTokenkey());
        }
        String dynamicUrl = null;
        // Constant.DEBUG picks the test host IN_URL; otherwise the live OUT_URL is used.
        if (Constant.DEBUG) {
            dynamicUrl = IN_URL+sb.toString();
        } else {
            dynamicUrl = OUT_URL+ sb.toString();
        }
        log.i("dwydlog---dynamicUrl----"+dynamicUrl);
        return dynamicUrl;
    }

    /**
     * Same as getSignForToken without the token and tokenkey entries, so no stored user is needed.
     */
    public static String getSign(String ...keyNames){

        TreeSet<String> ts = new TreeSet<>();
        ts.add("appname=property"+"|");
        ts.add("version=1"+"|");
        ts.add("cid="+ Constant.User.CID+"|");
        ts.add("pid="+ Constant.User.PID+"|");
        ts.add("device_type="+ Constant.User.FACILITY_TYPE+"|");
        ts.add("bundle_identifier="+ "example.vendor.app_demo"+"|");
        for (String keyName:keyNames){
            ts.add(keyName+"|");
        }
        String sign_str_front = ts.toString().substring(1, ts.toString().length() - 1).trim().replace("|,","||").replace("|| ","|") ;
        String str_front = sign_str_front+Constant.User.KEY;
        return MD5.getMd5(str_front);
    }


        /**
         * Builds the query with the same argument rules as getDynimicRequestUrlsForToken, but
         * without token fields.
         */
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

            sb.append("&appname=property")
                    .append("&pid="+ Constant.User.PID)
                    .append("&cid="+ Constant.User.CID)
                    .append("&device_type="+ Constant.User.FACILITY_TYPE)
                    .append("&bundle_identifier="+ "example.vendor.app_demo");
        }
        String dynamicUrl = null;
        if (Constant.DEBUG) {
            dynamicUrl = IN_URL+sb.toString();
        } else {
            dynamicUrl = OUT_URL+ sb.toString();
        }
        log.i("dwydlog---dynamicUrl----"+dynamicUrl);
        return dynamicUrl;
    }


    /**
     * Builds the query like the methods above, with a different set of fixed fields, and returns
     * it through getHtml rather than as a plain URL.
     */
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

            sb.append("&pid="+ Constant.User.PID)
                    .append("&cid="+ Constant.User.CID)
                    .append("&facility_id="+ Constant.User.FACILITY_ID)
                    .append("&facility_type="+ Constant.User.FACILITY_TYPE)
                    .append("&ip="+ Constant.User.IP);
        }
        // Only the general case is encoded; the two-argument path was returned earlier unchanged.
        return getHtml(sb.toString());
    }


    /**
     * Encodes a relative query as host + "/app_" + MD5(primary_key + Base64(query)) +
     * Base64(query) + ".html".
     */
    public static String getHtml(String sb) {
        log.e("fyk=====url=======" + sb);
        // getBytes uses the platform default charset; the Base64 output is ASCII, so reading it
        // back as UTF-8 keeps it unchanged.
        byte[] encodeBase64 = Base64.encodeBase64(sb.getBytes());
        String base64Url = new String(encodeBase64, StandardCharsets.UTF_8);
        String sign = MD5.getMd5(primary_key + base64Url);
        String url = null;
        if (Constant.DEBUG) {
            url = IN_URL+"/" + sign_rewrite + sign + base64Url + ".html";
        } else {
            url = OUT_URL+"/" + sign_rewrite + sign + base64Url + ".html";
        }
        log.i("fykurl--html-----" + url);
        return url;
    }

    /**
     * 升级包
     */
    public static String getUpdateandroid() {
            return "https://interface.vendor.example/app/check_version.php?id_app=59&type_app=android";
    }

    /**
     * Shared prefix for every query, which with version "1" is "/index.php?version=1&api=".
     */
    public static String getCommonURL() {

        String comm = "/index.php?version="+version+"&api=";
        return comm;
    }
}
