/*
 * Keeps one user's login session (uid, token, tokenkey, counters, avatar fields) in memory and
 * mirrors it in the private "user" preferences file. logIn stores the caller as the static
 * delegate and opens UserLoginActivity, which calls back authorizeViewdidRecieveAuthorizationID or
 * authorizeViewdidRecieveRegisterID. Those callbacks save the screen's context and progress
 * dialog, sign the parameters and send a GTVRequest. The reply comes back through
 * didFinishLoadingWithResult to the login or register handler, which saves the session, shows a
 * toast on the main thread, closes the screen and notifies the delegate. Because of this, the
 * saved context must be set before any result arrives.
 */
package com.elnolio.commonapp.loginsdk;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.HashMap;

public class GTVSDK implements Serializable,
    GTVAuthorizeViewInterface, GTVRequestInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances: logIn sets it and every result handler uses it, so the most recent
     * logIn caller receives all callbacks; it stays null if logIn was never called.
     */
    public static GTVSDKInterface delegate;
    private String aid;
    private String sid;
    private String key;
    private String userID;
    private String Token;
    private String time;
    /**
     * Fixed device serial, sent as "dsn" in the bean that logIn builds.
     */
    private final String deviceID = "0";

    private GTVRequest loginRequest;
    private GTVRequest registerRequest;
    private Toast toast;
    /**
     * Instance cached by initGTVSDK.
     */
    private static GTVSDK mGTVSDK;
    private SharedPreferences sp;
    private Context context;
    Intent intent;
    /**
     * Context handed in by the login or register screen. The result handlers use it for toasts and
     * cast it to Activity to finish it, so it must be an Activity and must be set before a
     * response is handled.
     */
    private Context screen;
    private ProgressDialog progressDialog;
    private DisplayMetrics dm;
    /**
     * Assigned only by the one-argument constructor, from the "u_sn" preference.
     */
    private static String u_sn;
    private static Context mContext;
    private String tokenkey;
    private String numComment;
    private String numCollection;
    private String numRecord;
    private String numMessage;
    private String img;
    private String status;// 消息状态

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String account;

    public String getUserID() {
        return userID;
    }

    private String imgID;

    public String getImgID() {
        return imgID;
    }

    public void setImgID(String imgID) {
        this.imgID = imgID;
    }

    public String getToken() {
        return Token;
    }

    public String getNumComment() {
        return numComment;
    }

    public String getNumCollection() {
        return numCollection;
    }

    public String getNumRecord() {
        return numRecord;
    }

    public String getNumMessage() {
        return numMessage;
    }

    public String getTokenkey() {
        return tokenkey;
    }

    /**
     * This setter and the other counter setters change only the in-memory value; the preference
     * copy is written again only by a successful login or registration.
     */
    public void setNumRecord(String num) {
        numRecord = num;
    }

    public void setNumMessage(String num) {
        numMessage = num;
    }

    /**
     * Builds a new instance, which re-reads every stored value, when none is cached or when the
     * cached instance's context is a different object from the argument; otherwise it returns the
     * cached instance. The cached context is the application context saved by the four-argument
     * constructor.
     */
    public static GTVSDK initGTVSDK(Context context) {
        if (mGTVSDK == null || mGTVSDK.context != context) {
            mGTVSDK = new GTVSDK(context, Constant.User.SID, Constant.User.AID, Constant.User.KEY);
        }
        return mGTVSDK;
    }

    /**
     * Sets only the static application context, the preferences and u_sn, and makes this instance
     * the login screen's delegate; the ids, key and session fields stay null.
     */
    public GTVSDK(Context context) {
        mContext = context.getApplicationContext();
        UserLoginActivity.delegate = this;
        sp = context.getSharedPreferences("user",
            context.MODE_PRIVATE);
        u_sn = SharedPreferencesUtil.getStringValue(
            mContext, "u_sn");
    }

    /**
     * Loads the cached session from preferences; missing strings default to "", and the counters
     * default to "0".
     */
    public GTVSDK(Context context, String sid, String aid, String key) {
        this.sid = sid;
        this.aid = aid;
        this.key = key;
        this.context = context.getApplicationContext();

        sp = context.getSharedPreferences("user",
            context.MODE_PRIVATE);
        time = sp.getString("time", "");
        Token = sp.getString("token", "");
        tokenkey = sp.getString("tokenkey", "");
        userID = sp.getString("uid", "");
        numComment = sp.getString("num_comment", "0");
        numCollection = sp.getString("num_collection", "0");
        numRecord = sp.getString("num_video", "0");
        numMessage = sp.getString("num_msg", "0");
        account = sp.getString("account", "");
        img = sp.getString("img", "");
        imgID = sp.getString("img_id", "");
        long now = new Constant().TIME;
        // Clear stored credentials once the saved time is more than 30 days old
        if (!"".equals(time)) {
            // The saved time is parsed as an int, so a stored value that is not a plain integer
            // makes this constructor throw NumberFormatException.
            if (Integer.parseInt(time) + 2592000 < now) {
                // Only the preference file is cleared: the fields read above keep their values for
                // this instance, and uid, time, num_video, num_msg and img_id stay stored.
                Editor edit = sp.edit();
                edit.putString("token", "");
                edit.putString("tokenkey", "");
                edit.putString("sign", "");
                edit.putString("account", "");
                edit.putString("phone", "");
                edit.putString("password", "");
                edit.putString("num_comment", "");
                edit.putString("num_collection", "");
                edit.putString("img", "");
                edit.commit();
            }
        }

        // Both screens report back to the newest instance built through this constructor,
        // replacing any earlier one.
        UserLoginActivity.delegate = this;
        UserRegistActivity.delegate = this;

    }

    public void setNumComment(String num) {
        numComment = num;
    }

    public void setNumCollection(String num) {
        numCollection = num;
    }

    /**
     * Unlike the other setters, this one also writes the value to preferences, synchronously via
     * commit.
     */
    public void setImg(String img) {
        this.img = img;
        Editor edit = sp.edit();
        edit.putString("img", img);
        edit.commit();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Remembers the caller for all later callbacks and opens the login screen with a bean that
     * carries the login URL plus aid, device type and the fixed device serial. The request itself
     * is sent later, from authorizeViewdidRecieveAuthorizationID.
     */
    public void logIn(
        GTVSDKInterface _delegate) {
        delegate = _delegate;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("aid", aid);
        hashMap.put("device", "Android");
        hashMap.put("dsn", deviceID);
        GTVSDKBean gb = new GTVSDKBean(BuildConfig.kGTVWebAuthLoginURL(), hashMap);
        // The new-task flag is needed because context here is the application context, and
        // starting an activity from a non-Activity context requires a new task.
        Intent i = new Intent(context, UserLoginActivity.class).putExtra("bean", gb)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i, ActivityOptions.makeCustomAnimation(context, R.anim.push_forward_in,
            R.anim.push_forward_out).toBundle());
    }

    /**
     * Re-reads the token from preferences, which also refreshes the field, and returns true for
     * any non-empty value; the uid and the saved time are not checked.
     */
    public boolean isLoggedIn() {
        Token = sp.getString("token", "");
        if (!"".equals(Token)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the stored token, uid, tokenkey, sign, password, comment and collection counters and
     * img, but keeps account, time, num_video, num_msg and img_id. In memory, only userID and
     * Token are cleared.
     */
    public void removeAuthData() {
        userID = null;
        Token = null;
        Editor edit = sp.edit();
        edit.putString("token", "");
        edit.putString("uid", "");
        edit.putString("tokenkey", "");
        edit.putString("sign", "");
        edit.putString("password", "");
        edit.putString("num_comment", "");
        edit.putString("num_collection", "");
        edit.putString("img", "");
        edit.commit();
    }

    /**
     * Lighter than removeAuthData: only token and tokenkey are cleared in storage, although userID
     * is also set to null in memory.
     */
    public void removeToken() {
        userID = null;
        Token = null;
        Editor edit = sp.edit();
        edit.putString("token", "");
        edit.putString("tokenkey", "");
        edit.commit();
    }

    public String getImg() {
        return img;
    }

    /**
     * Detaches the finished request from this SDK and dismisses any progress dialog saved by an
     * authorize callback.
     */
    public void requestDidFinish(GTVRequest gtvRequest) {
        gtvRequest.mGTVSDK = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A result of "T" means success; every other value is handled as failure. On success, uid,
     * token, tokenkey, timeout, the four counters, img and img_id must all be present, because
     * toString on a missing value throws NullPointerException; only msg_status may be absent. A
     * missing result, or a missing msg on failure, throws the same way.
     */
    public void logInDidFinishWithAuthInfo(
        HashMap<String, Object> auth_info) {
        // Pairs with begin, which is set when the login request is sent; neither value is read
        // elsewhere in this class.
        end = System.currentTimeMillis();
        String result = auth_info.get("result").toString();
        Log.e("", "fyk--result--" + result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result.equals("T")) {

            userID = auth_info.get("uid").toString();
            Token = auth_info.get("token").toString();
            tokenkey = auth_info.get("tokenkey").toString();
            time = auth_info.get("timeout").toString();
            numComment = auth_info.get("num_comment").toString();
            numCollection = auth_info.get("num_collection").toString();
            numRecord = auth_info.get("num_video").toString();
            numMessage = auth_info.get("num_msg").toString();
            if (auth_info.get("msg_status") != null) {
                status = auth_info.get("msg_status").toString();
            } else {
                status = null;
            }
            img = auth_info.get("img").toString();
            imgID = auth_info.get("img_id").toString();
            // The account comes from the phone constant used to sign the request, not from the
            // response, and the stored password is removed.
            account = Constant.User.PHONE;

            Editor edit = sp.edit();
            edit.putString("account", Constant.User.PHONE);
            edit.remove("password");
            edit.putString("uid", userID);
            edit.putString("token", Token);
            edit.putString("tokenkey", tokenkey);
            edit.putString("time", time);
            edit.putString("num_collection", numCollection);
            edit.putString("num_comment", numComment);
            edit.putString("num_video", numRecord);
            edit.putString("num_msg", numMessage);
            edit.putString("img", img);
            edit.putString("img_id", imgID);
            edit.putString("status", status);
            edit.commit();

            // The toast, finishing the screen and the delegate call all run on the main thread
            // through the main looper, whichever thread delivered the response.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    toast = Toast.makeText(screen, "登录成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    ((Activity) screen).finish();
                    delegate.GTVDidLogIn(GTVSDK.this);
                }
            });
        } else {
            // Matches only when the code value is the String "10000"; a number with the same
            // digits would not match, and the stored data would be kept.
            if ("10000".equals(auth_info.get("code"))) {
                removeAuthData();
            }
            String errorInfo = auth_info.get("msg").toString();
            if (errorInfo.equals("")) {
                errorInfo = "登录失败";
            }
            final String shown = errorInfo;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    toast = Toast.makeText(screen, shown, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Follows the same flow as login, but most fields are read with a String cast instead of
     * toString, so a missing key becomes null instead of throwing. uid still uses toString and
     * must be present. A null token ends with a failure callback, and nothing is stored or shown.
     */
    public void registerDidFinishWithAuthInfo(
        HashMap<String, Object> auth_info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String result = auth_info.get("result").toString();
        if (result.equals("T")) {
            userID = auth_info.get("uid").toString();
            Token = (String) auth_info.get("token");
            tokenkey = (String) auth_info.get("tokenkey");
            time = (String) auth_info.get("timeout");
            numComment = (String) auth_info.get("num_comment");
            numCollection = (String) auth_info.get("num_collection");
            numRecord = (String) auth_info.get("num_video");
            numMessage = (String) auth_info.get("num_msg");
            img = (String) auth_info.get("img");
            imgID = (String) auth_info.get("img_id");
            account = Constant.User.PHONE;

            if (Token == null) {
                delegate.GTVSDKrequestDidFailWithError(this, "用户ID为空");
            } else {
                Editor edit = sp.edit();
                edit.putString("account", Constant.User.PHONE);
                edit.remove("password");
                edit.putString("token", Token);
                edit.putString("tokenkey", tokenkey);
                edit.putString("uid", userID);
                edit.putString("time", time);
                edit.putString("num_collection", numCollection);
                edit.putString("num_comment", numComment);
                edit.putString("num_video", numRecord);
                edit.putString("num_msg", numMessage);
                edit.putString("img", img);
                edit.putString("img_id", imgID);
                edit.commit();

                // Reads the same token again, this time with toString; the value does not change.
                Token = auth_info.get("token").toString();

                // The posted block shows the toast, sets result code 20 and finishes the screen
                // before it notifies the delegate, so a caller that started the screen for a
                // result receives 20.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        toast = Toast.makeText(screen, "注册成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        ((Activity) screen).setResult(20);
                        ((Activity) screen).finish();
                        delegate.GTVDidRegister(GTVSDK.this);
                    }
                });
            }
        } else {
            String errorInfo = auth_info.get("msg").toString();
            if (errorInfo.equals("")) {
                errorInfo = "注册失败";
            }
            final String shown = errorInfo;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    toast = Toast.makeText(screen, shown, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    delegate.GTVSDKrequestDidFailWithError(GTVSDK.this, shown);
                }
            });
        }
    }

    @Override
    public void authorizeViewDidCancel() {

    }

    /**
     * Wall-clock milliseconds taken when the login request is sent and when its result is handled.
     */
    long begin;
    long end;

    /**
     * Called by the login screen. It keeps the screen's context and dialog for the result
     * handlers, builds the signed parameter map and sends a GET request whose reply returns
     * through didFinishLoadingWithResult. The signature also covers version=20 and api=login,
     * which are not sent as parameters. aid and sid are sent from this instance's fields, which
     * equal the signed constants when the instance comes from initGTVSDK.
     */
    @Override
    public void authorizeViewdidRecieveAuthorizationID(Context context,
        ProgressDialog dialog) {
        begin = System.currentTimeMillis();
        screen = context;
        progressDialog = dialog;
        // This local time shadows the session field, so the stored login time is not changed here.
        String time = String.valueOf(new Constant().TIME);
        // Token and tokenkey are refreshed from storage but are not included in the login
        // parameters.
        Token = sp.getString("token", "");
        tokenkey = sp.getString("tokenkey", "");
        HashMap<String, String> par = new HashMap<String, String>();
        String sign = BuildConfig.getSign("version=20", "api=login", "aid=" + Constant.User.AID,
            "sid=" + Constant.User.SID, "facility_id=" + Constant.User.FACILITY_ID,
            "facility_type=" + Constant.User.FACILITY_TYPE, "time=" + time, "phone="
                + Constant.User.PHONE, "password=" + Constant.User.PASSWORD, "ip="
                + Constant.User.IP);
        par.put("phone", Constant.User.PHONE);
        par.put("password", Constant.User.PASSWORD);
        par.put("aid", aid);
        par.put("sid", sid);
        par.put("facility_id", Constant.User.FACILITY_ID);
        par.put("facility_type", Constant.User.FACILITY_TYPE);
        par.put("time", time);
        par.put("ip", Constant.User.IP);
        par.put("sign", sign);
        // This instance is passed as both listeners, and loginRequest is kept so the reply can be
        // matched by identity.
        loginRequest = new GTVRequest(this.context,
            BuildConfig.kGTVWebAuthLoginURL(), "GET", par, this, this, false);
        loginRequest.connect();
    }

    /**
     * Mirrors the login callback with api=register: repwd repeats the password constant, code
     * comes from the CODE constant, and begin is not set here.
     */
    @Override
    public void authorizeViewdidRecieveRegisterID(Context context,
        ProgressDialog dialog) {
        String time = String.valueOf(new Constant().TIME);
        screen = context;
        progressDialog = dialog;
        String sign = BuildConfig.getSign("version=20", "api=register", "aid=" + Constant.User.AID,
            "sid=" + Constant.User.SID, "facility_id=" + Constant.User.FACILITY_ID,
            "facility_type=" + Constant.User.FACILITY_TYPE, "time=" + time, "phone="
                + Constant.User.PHONE, "password=" + Constant.User.PASSWORD, "repwd="
                + Constant.User.PASSWORD, "code=" + Constant.User.CODE, "ip=" + Constant.User.IP);
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("sid", Constant.User.SID);
        par.put("aid", Constant.User.AID);
        par.put("phone", Constant.User.PHONE);
        par.put("password", Constant.User.PASSWORD);
        par.put("repwd", Constant.User.PASSWORD);
        par.put("code", Constant.User.CODE);
        par.put("facility_type", Constant.User.FACILITY_TYPE);
        par.put("facility_id", Constant.User.FACILITY_ID);
        par.put("sign", sign);
        par.put("time", time);
        par.put("ip", Constant.User.IP);
        registerRequest = new GTVRequest(this.context,
            BuildConfig.kGTVWebAuthRegistURL(), "GET", par, this, this, false);
        registerRequest.connect();
    }

    @Override
    public void authorizeViewdidRecieveOtherID(Context context,
        Handler handler, ProgressDialog dialog) {

    }

    /**
     * Looper.prepare gives the calling thread its own message loop so the toast can be shown
     * there, and Looper.loop then blocks that thread. prepare throws if the thread already has a
     * looper, such as the main thread.
     */
    @Override
    public void authorizeViewdidFailWithErrorInfo(String error) {
        if (delegate != null) {
            if (delegate instanceof GTVSDKInterface) {
                Looper.prepare();
                toast = Toast.makeText(screen, error, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                delegate.GTVSDKrequestDidFailWithError(this, error);
                Looper.loop();
            }
        }
    }

    @Override
    public void authorizeViewdidLoginFail() {

    }

    @Override
    public void authorizeViewdidRecieveBindOtherID(Context context) {

    }

    @Override
    public void didFinishLoadingWithResult(HashMap result,
        GTVRequest request) {
        // Requests are matched by reference, and each field is cleared after its handler runs, so
        // a second delivery for the same request is ignored.
        if (request == loginRequest) {
            logInDidFinishWithAuthInfo(result);
            loginRequest = null;
        }

        if (request == registerRequest) {
            registerDidFinishWithAuthInfo(result);
            registerRequest = null;
        }
    }

    /**
     * Also posts to the main thread, where the message is shown as it is and forwarded to the
     * delegate. When no delegate is set, nothing happens, and the dialog is not dismissed either.
     */
    @Override
    public void didFailWithError(String error) {
        if (delegate != null) {
            if (delegate instanceof GTVSDKInterface) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        toast = Toast.makeText(screen, error, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        delegate.GTVSDKrequestDidFailWithError(GTVSDK.this, error);
                    }
                });
            }
        }
    }

}
