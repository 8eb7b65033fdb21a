package com.elnolio.commonapp.http;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnolio.commonapp.bean.BalconyBean;
import com.elnolio.commonapp.bean.CategaryTabBean;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.DecorationBean;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBeanForSqlLite;
import com.elnolio.commonapp.bean.RenovationTypeBean;
import com.elnolio.commonapp.bean.RepairTypeBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.bean.WarrantyBean;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.AppManager;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.ImageUtil;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.utils.StringAndBitmap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Static helpers that each start a new thread to call the server, then deliver the outcome on the
 * greenrobot EventBus or into local storage. request, requestPullRefresh and requestPost share one
 * protocol. A JSON answer whose code is "0" posts EventBean(api, data), any other code posts
 * EventBean(api + "error", msg, data), and an exception posts the error tag with a fixed text, so
 * subscribers tell success from failure by the tag. When a failed answer's data carries ex_do
 * "relogin", every activity is finished, the stored user is cleared and the login screen is
 * opened. uinit stores a u_sn, initSqlData and initRenovationData replace LitePal tables and then
 * post a tag, and getSplashImagesData caches the splash answer and stores each image once by file
 * name.
 */
public class CommonRequest {

    /**
     * Shared by all calls. Only request writes to it.
     */
    static HLog log = new HLog("CommonRequest");

    /**
     * The url must already be built and signed. The api string becomes the event tag, and results
     * arrive only through EventBus, never as a return value.
     */
    public static void request(Context context, String url, String api) {
        log.i(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responsedata = CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url);
                    log.i(responsedata);
                    System.out.println("dwydlog---api==" + api + "--responsedata==" + responsedata);
                    JSONObject mJSONObject = new JSONObject(responsedata);
                    // optString turns a numeric 0 into "0" and a missing key into an empty string.
                    // So code 0 and code "0" both count as success, and an answer without a code
                    // counts as failure.
                    String code = mJSONObject.optString("code");
                    // Absent data gives null here. An explicit JSON null gives JSONObject.NULL.
                    Object data = mJSONObject.opt("data");
                    if (code.equals("0")) {
                        // The event is posted on this worker thread, so subscribers that touch
                        // views need a main-thread delivery mode.
                        EventBus.getDefault().post(new EventBean(api, data));
                    } else {
                        String msg = mJSONObject.optString("msg");
                        // The error tag is the api plus the suffix "error". For example, api
                        // "login" gives "loginerror", and that event carries both the server's msg
                        // and its data.
                        EventBus.getDefault().post(new EventBean(api + "error", msg, data));

                        //验证用户是否已在其他手机登陆过，已在其他手机登陆过后的操作
                        JSONObject mmJSONObject = mJSONObject.optJSONObject("data");
                        // A "data" that is not a JSON object asks for nothing more. If ex_do is
                        // "relogin", the stored user is cleared, all activities are closed and the
                        // login screen is opened.
                        if (mmJSONObject != null && mmJSONObject.optString("ex_do").equals("relogin")) {
                            // Activities are closed before the stored user is cleared and the
                            // login screen is started. All of this runs on the worker thread.
                            AppManager.getAppManager().finishAllActivity();
                            SharedPreferencesUtil.setValue(context, "user", null);
                            Intent intent = new Intent(context, UserLoginActivityNew.class);
                            context.startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    // This covers network failures and bodies that are not JSON. Both the msg and
                    // the data of the error event are the same fixed text.
                    log.i("出错了");
                    EventBus.getDefault().post(new EventBean(api + "error", "出错了", "出错了"));
                    e.printStackTrace();
                }
            }
        }).start();

    }


    //当刷新状态下，需独立出来下，因为该状态下页面显示需要
    public static void requestPullRefresh(Context context, String url, String api) {
        // Works like request, except that it does not log to HLog and it delays the success event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responsedata = CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url);
                    System.out.println("dwydlog---api==" + api + "--responsedata==" + responsedata);
                    JSONObject mJSONObject = new JSONObject(responsedata);
                    String code = mJSONObject.optString("code");
                    Object data = mJSONObject.opt("data");
                    if (code.equals("0")) {
                        // Only the success path waits one second before posting. The error and
                        // exception events are posted at once.
                        Thread.sleep(1000);
                        EventBus.getDefault().post(new EventBean(api, data));
                    } else {
                        String msg = mJSONObject.optString("msg");
                        EventBus.getDefault().post(new EventBean(api + "error", msg, data));

                        //验证用户是否已在其他手机登陆过，已在其他手机登陆过后的操作
                        JSONObject mmJSONObject = mJSONObject.optJSONObject("data");
                        if (mmJSONObject != null && mmJSONObject.optString("ex_do").equals("relogin")) {
                            AppManager.getAppManager().finishAllActivity();
                            SharedPreferencesUtil.setValue(context, "user", null);
                            Intent intent = new Intent(context, UserLoginActivityNew.class);
                            context.startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    EventBus.getDefault().post(new EventBean(api + "error", "出错了", "出错了"));
                    e.printStackTrace();
                }
            }
        }).start();

    }


    //post请求
    public static void requestPost(Context context, String url, String api, String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The json string is sent as the POST body. The answer is handled exactly as
                    // in request.
                    String responsedata = CustomHttpUrlConnection.postByHttpURLConnection(url, json);

                    System.out.println("dwydlog---api==" + api + "--responsedata==" + responsedata);
                    JSONObject mJSONObject = new JSONObject(responsedata);
                    String code = mJSONObject.optString("code");
                    Object data = mJSONObject.opt("data");
                    if (code.equals("0")) {
                        EventBus.getDefault().post(new EventBean(api, data));
                    } else {
                        String msg = mJSONObject.optString("msg");
                        EventBus.getDefault().post(new EventBean(api + "error", msg, data));

                        //验证用户是否已在其他手机登陆过，已在其他手机登陆过后的操作
                        JSONObject mmJSONObject = mJSONObject.optJSONObject("data");
                        if (mmJSONObject != null && mmJSONObject.optString("ex_do").equals("relogin")) {
                            AppManager.getAppManager().finishAllActivity();
                            SharedPreferencesUtil.setValue(context, "user", null);
                            Intent intent = new Intent(context, UserLoginActivityNew.class);
                            context.startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    EventBus.getDefault().post(new EventBean(api + "error", "出错了", "出错了"));
                    e.printStackTrace();
                }
            }
        }).start();

    }


    //初始化当前登录用户的U_SN
    public static void uinit(final Context mcontext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same time value goes into the signature and into the query, so the two
                    // always match within one call.
                    String currentTime = String.valueOf(new Constant().TIME);
                    // The signature covers the api and time pairs. Then sign and time are appended
                    // as key and value arguments.
                    String url = BUildConfigNew.getDynimicRequestUrls("u_init",
                            "sign", BUildConfigNew.getSign("api=u_init", "time=" + currentTime), "time", currentTime);
                    String responsedata = CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url);
                    System.out.println("dwydlog---u_init--responsedata==" + responsedata);
                    JSONObject mJSONObject = new JSONObject(responsedata);
                    if (mJSONObject.optString("code").equals("0")) {
                        // If data is not a JSON object, the cast throws, the catch takes over, and
                        // nothing is stored.
                        JSONObject cmdJSONObject = (JSONObject) mJSONObject.opt("data");

                        // optString returns an empty string rather than null for a missing key, so
                        // this branch is always taken. In that case an empty u_sn is stored.
                        if (cmdJSONObject.optString("u_sn") != null) {
                            String u_sn = cmdJSONObject.optString("u_sn");
                            SharedPreferencesUtil.setValue(mcontext, "u_sn", u_sn);  //为当前登陆用户设置U_SN
                        }

                    }
                } catch (Exception e) {

                    // Failures are only printed. No event is posted, so callers cannot observe the
                    // outcome.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void initSqlData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetWorkHelper.isNetworkAvailable(context)) {
                        // The tables are cleared only once the answer is read. If fetching or
                        // parsing fails, they keep their rows. Without a network nothing is
                        // cleared.
                        String currentTime = String.valueOf(new Constant().TIME);
                        // This uses the token variants of the URL and signature builders, unlike
                        // uinit.
                        String url = BUildConfigNew.getDynimicRequestUrlsForToken("data_init",
                                "sign", BUildConfigNew.getSignForToken("api=data_init", "time=" + currentTime), "time", currentTime);

                        String responsedata = CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url);
                        System.out.println("dwydlog---data_init--responsedata==" + responsedata);
                        JSONObject mJSONObject = new JSONObject(responsedata);
                        if (mJSONObject.optString("code").equals("0")) {
                            // getJSONObject and the getString calls below throw if data is not an
                            // object or a key is missing. That happens before any table is
                            // touched.
                            JSONObject cmdJSONObject = mJSONObject.getJSONObject("data");

                            List<CityBean> cityBeans = new Gson().fromJson(cmdJSONObject.getString("name"), new TypeToken<ArrayList<CityBean>>() {
                            }.getType());
                            List<CommunityBean> communityBeans = new Gson().fromJson(cmdJSONObject.getString("community_data"), new TypeToken<ArrayList<CommunityBean>>() {
                            }.getType());
                            List<UserCommunitysBean> userCommunitysBeans = new Gson().fromJson(cmdJSONObject.getString("default_community"), new TypeToken<ArrayList<UserCommunitysBean>>() {
                            }.getType());
                            List<RepairTypeBean> repairTypeBeans = new Gson().fromJson(cmdJSONObject.getString("repairs_type"), new TypeToken<ArrayList<RepairTypeBean>>() {
                            }.getType());
                            List<CategaryTabBean> categaryTabBeans = new Gson().fromJson(cmdJSONObject.getString("document_level_data"), new TypeToken<ArrayList<CategaryTabBean>>() {
                            }.getType());

                            // All five tables are emptied before any save. If a saveAll throws
                            // part way, the tables saved so far keep their new rows, the rest stay
                            // empty, and no event is posted.
                            LitePal.deleteAll(CityBean.class);
                            LitePal.deleteAll(CommunityBean.class);
                            LitePal.deleteAll(RepairTypeBean.class);
                            LitePal.deleteAll(UserCommunitysBean.class);
                            LitePal.deleteAll(CategaryTabBean.class);

                            // A null or empty list leaves its table empty after the delete. For
                            // example, "name" set to "[]" clears all city rows.
                            if (cityBeans != null && cityBeans.size() > 0) {
                                LitePal.saveAll(cityBeans);
                            }

                            if (communityBeans != null && communityBeans.size() > 0) {
                                LitePal.saveAll(communityBeans);
                            }

                            if (userCommunitysBeans != null && userCommunitysBeans.size() > 0) {
                                LitePal.saveAll(userCommunitysBeans);
                            }

                            if (repairTypeBeans != null && repairTypeBeans.size() > 0) {
                                LitePal.saveAll(repairTypeBeans);
                            }

                            if (categaryTabBeans != null && categaryTabBeans.size() > 0) {
                                LitePal.saveAll(categaryTabBeans);
                            }

                            // Posted only after every save has finished, so subscribers can read
                            // the new rows.
                            EventBus.getDefault().post(new EventBean("updateUserCommunitys"));

                        } else {
                            // On failure, data must be a JSON object, otherwise getJSONObject
                            // throws into the catch. The relogin handling is the same as in
                            // request.
                            JSONObject mmJSONObject = mJSONObject.getJSONObject("data");
                            if (mmJSONObject.optString("ex_do") != null && mmJSONObject.optString("ex_do").equals("relogin")) {
                                AppManager.getAppManager().finishAllActivity();
                                SharedPreferencesUtil.setValue(context, "user", null);
                                Intent intent = new Intent(context, UserLoginActivityNew.class);
                                context.startActivity(intent);
                            }

                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();
    }

    //初始化装修界面数据
    public static void initRenovationData(final Context context, String id_community) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetWorkHelper.isNetworkAvailable(context)) {
                        // Unlike initSqlData, these tables are cleared before the request is made.
                        // A failed fetch or a non-zero code therefore leaves all five tables
                        // empty.
                        LitePal.deleteAll(DecorationTypeBean.class);
                        LitePal.deleteAll(DecorationBean.class);
                        LitePal.deleteAll(WarrantyBean.class);
                        LitePal.deleteAll(BalconyBean.class);
                        LitePal.deleteAll(RenovationTypeBean.class);

                        String currentTime = String.valueOf(new Constant().TIME);
                        // id_community is both signed and sent, so the signature string and the
                        // query carry the same three pairs.
                        String url = BUildConfigNew.getDynimicRequestUrlsForToken("_init_data",
                                "sign", BUildConfigNew.getSignForToken("api=_init_data", "time=" + currentTime, "id_community=" + id_community), "time", currentTime, "id_community", id_community);

                        String responsedata = CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url);
                        System.out.println("dwydlog---initRenovationData--responsedata==" + responsedata);
                        JSONObject mJSONObject = new JSONObject(responsedata);
                        if (mJSONObject.optString("code").equals("0")) {
                            JSONObject cmdJSONObject = mJSONObject.getJSONObject("data");

                            //tab页面数据
                            List<CategaryTabBean> categaryTabBeans = new Gson().fromJson(cmdJSONObject.optString("tab_data"), new TypeToken<ArrayList<CategaryTabBean>>() {
                            }.getType());
                            //保存网络请求到的初始化页面数据,下次可直接从本地获取
                            SharePrefsUtil.setValue(context, "TabRenovationData", cmdJSONObject.optString("tab_data"));
                            //装修类型
                            List<DecorationTypeBean> decorationTypeBeans = new Gson().fromJson(cmdJSONObject.getString("decoration_type"), new TypeToken<ArrayList<DecorationTypeBean>>() {
                            }.getType());
                            //阳台
                            List<BalconyBean> balconyBeans = new Gson().fromJson(cmdJSONObject.getString("balcony"), new TypeToken<ArrayList<BalconyBean>>() {
                            }.getType());
                            //装修状态
                            List<RenovationTypeBean> renovationTypeBeans = new Gson().fromJson(cmdJSONObject.getString("renovation_type"), new TypeToken<ArrayList<RenovationTypeBean>>() {
                            }.getType());

                            // Each decoration type is saved first. Its warranty and decoration
                            // children then get the type's selfid as parentid before they are
                            // saved. For example, a type with selfid 3 and two warranties stores
                            // both warranties with parentid 3.
                            if (decorationTypeBeans != null && decorationTypeBeans.size() > 0) {
                                LitePal.saveAll(decorationTypeBeans);
                                for (int i = 0; i < decorationTypeBeans.size(); i++) {
                                    List<WarrantyBean> mWarrantyList = decorationTypeBeans.get(i).getWarranty();
                                    for (int j = 0; j < mWarrantyList.size(); j++) {
                                        // A type whose warranty or decoration list is missing
                                        // throws here. That skips every later save and the event.
                                        mWarrantyList.get(j).setParentid(decorationTypeBeans.get(i).getSelfid());
                                    }
                                    LitePal.saveAll(mWarrantyList);

                                    List<DecorationBean> mDecorationList = decorationTypeBeans.get(i).getDecoration();
                                    for (int j = 0; j < mDecorationList.size(); j++) {
                                        mDecorationList.get(j).setParentid(decorationTypeBeans.get(i).getSelfid());
                                    }
                                    LitePal.saveAll(mDecorationList);
                                }
                            }

                            if (balconyBeans != null && balconyBeans.size() > 0) {
                                LitePal.saveAll(balconyBeans);
                            }

                            if (renovationTypeBeans != null && renovationTypeBeans.size() > 0) {
                                LitePal.saveAll(renovationTypeBeans);
                            }
                            // Posted only after all renovation rows are saved.
                            EventBus.getDefault().post(new EventBean("initRenovationData"));

                        } else {
                            // As in initSqlData, a failed answer must carry data as an object
                            // before the relogin check runs.
                            JSONObject mmJSONObject = mJSONObject.getJSONObject("data");
                            if (mmJSONObject.optString("ex_do") != null && mmJSONObject.optString("ex_do").equals("relogin")) {
                                AppManager.getAppManager().finishAllActivity();
                                SharedPreferencesUtil.setValue(context, "user", null);
                                Intent intent = new Intent(context, UserLoginActivityNew.class);
                                context.startActivity(intent);
                            }
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();
    }

    //splash图片的启动页和引导页
    public static void getSplashImagesData(final Context context, String apns_token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> startImgs = new ArrayList<Map<String, Object>>();  //启动页图片
                ArrayList<Map<String, Object>> guideImgs = new ArrayList<Map<String, Object>>(); //引导页图片

                // The signature also covers apns_token, and apns_token is appended to the query.
                String currentTime = String.valueOf(new Constant().TIME);
                String url = BUildConfigNew.getDynimicRequestUrls("launch_init",
                        "sign", BUildConfigNew.getSign("api=launch_init", "time=" + currentTime, "apns_token=" + apns_token), "time", currentTime, "apns_token", apns_token);
                try {
                    // Unlike the other helpers, this request goes through MyHttpUtils with the
                    // context.
                    String resultData = MyHttpUtils.getByHttpUrlConnection(context, url);
                    JSONObject mJSONObject = new JSONObject(resultData);
                    if (mJSONObject.optString("code").equals("0")) {
                        // The body is parsed twice: org.json checks the code, and Jackson yields
                        // the nested maps and lists read below.
                        Map mData = new ObjectMapper().readValue(resultData, Map.class);
                        // The raw answer is cached before any image work, so it is kept even if
                        // downloading fails later.
                        SharePrefsUtil.setSplashResult(context, resultData);

                        // If start or guide is missing or not a list, the empty list made above
                        // stays and no images are stored. A data value that is not an object
                        // throws.
                        if (((Map) mData.get("data")).get("start") instanceof List<?>) {
                            startImgs = (ArrayList<Map<String, Object>>) ((Map) mData.get("data")).get("start");
                        }
                        if (((Map) mData.get("data")).get("guide") instanceof List<?>) {
                            guideImgs = (ArrayList<Map<String, Object>>) ((Map) mData.get("data")).get("guide");
                        }


                        //保存启动页图片、引导页图片到SQLite数据库中
                        if (startImgs != null && startImgs.size() > 0) {
                            for (int i = 0; i < startImgs.size(); i++) {
                                // Only the first URL of each start entry is used. Guide entries
                                // use every URL they list.
                                String urlPath = ((ArrayList<String>) startImgs.get(i).get("imgs")).get(0);

                                // The key is the file name between the last slash and the last
                                // dot, plus ".png". A path ending in "/img/splash.jpg" gives
                                // "splash.png". A URL whose last dot comes before its last slash
                                // throws, which ends the whole method.
                                String path = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.lastIndexOf(".")) + ".png";
                                //先判断是否有数据即可
                                List<PictureBeanForSqlLite> mPictureBeans = LitePal.where("name = ?", path).find(PictureBeanForSqlLite.class);
                                // A row with the same name already exists, so this image is
                                // neither downloaded nor saved again. Images are fetched only once
                                // across calls.
                                if (mPictureBeans != null && mPictureBeans.size() > 0) {
                                    continue;
                                }

                                byte[] bytes = null;
                                Bitmap mBitmap = null;
                                // When the download yields no bytes, mBitmap stays null and is
                                // still passed to the converter and saved.
                                bytes = ImageUtil.getImage(urlPath);
                                if (bytes != null) {
                                    mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                }
                                String pic = StringAndBitmap.bitmapToString(mBitmap);
                                PictureBeanForSqlLite pictureData = new PictureBeanForSqlLite(path, pic);

                                pictureData.save();
                            }
                        }

                        if (guideImgs != null && guideImgs.size() > 0) {
                            for (int i = 0; i < guideImgs.size(); i++) {
                                // Each guide entry's imgs list is walked in full. Every URL is
                                // keyed and deduplicated in the same way as the start images.
                                ArrayList<String> imgs = (ArrayList<String>) guideImgs.get(i).get("imgs");
                                for (int k = 0; k < imgs.size(); k++) {
                                    String urlPath = imgs.get(k);

                                    String path = urlPath.substring(urlPath.lastIndexOf("/") + 1, urlPath.lastIndexOf(".")) + ".png";
                                    //先判断是否有数据即可
                                    List<PictureBeanForSqlLite> mPictureBeans = LitePal.where("name = ?", path).find(PictureBeanForSqlLite.class);
                                    if (mPictureBeans != null && mPictureBeans.size() > 0) {
                                        continue;
                                    }

                                    byte[] bytes = null;
                                    Bitmap mBitmap = null;
                                    bytes = ImageUtil.getImage(urlPath);
                                    if (bytes != null) {
                                        mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    }
                                    String pic = StringAndBitmap.bitmapToString(mBitmap);

                                    PictureBeanForSqlLite pictureData = new PictureBeanForSqlLite(path, pic);
                                    pictureData.save();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the remaining images. Rows already saved and the cached
                    // answer remain, and no event is posted.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
