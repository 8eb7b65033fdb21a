/*
 * Runs one GET request for the login SDK and turns the JSON reply into a map. The constructor
 * builds the full URL at once. connect fetches it on a new thread, parses the body, passes the map
 * to the GTVRequestInterface delegate and then tells the owning GTVSDK the request is done.
 * Delegate callbacks therefore run on that background thread, not the UI thread.
 */
package com.elnolio.commonapp.loginsdk;

import android.content.Context;

import com.elnolio.commonapp.http.MyHttpUtils;
import com.elnolio.commonapp.utils.Constant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GTVRequest {
   private static final String TAG = "GTVRequest";
   private final Context context;
   HashMap<String, String> params;
   String url;
   GTVSDK mGTVSDK;
   String httpMethod;
   GTVRequestInterface delegate;
   protected static final int JSON_DATA = 0;

   public GTVRequest(Context context, String url, final String httpMethod, final HashMap<String, String> params, final GTVRequestInterface delegate, GTVSDK mSDK, Boolean islogin) {
	   this.context = context;
	   // The URL is fixed here, so later changes to params do not alter what connect fetches;
	   // islogin must be non-null because it is unboxed.
	   this.url = serializeURL(params, url, islogin);
	   this.httpMethod = httpMethod;
	   this.params = params;
	   this.delegate = delegate;
	   this.mGTVSDK = mSDK;
   }
   
   // 格式化get请求的url
   public static String serializeURL(HashMap<String, String> params, String url, Boolean islogin) {
       // With null params the url comes back as given, without the host prefix added below.
       if (params == null) {
           return url;
       }
       Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
       StringBuilder paramString = new StringBuilder(url);
       while (iter.hasNext()) {
           // Each entry becomes &key=value with no URL encoding, in HashMap iteration order; a
           // null value is written as the text null.
           paramString.append("&");
           Map.Entry<String, String> entry = iter.next();
           Object key = entry.getKey();
           Object val = entry.getValue();
           paramString.append(key + "=" + val);
       }
       if(islogin){
    	   paramString.append("&token_login");
       }
       // Removes the separator right after the query start, e.g. user?&a=1 becomes user?a=1.
       url = paramString.toString().replace("?&", "?");
       return Constant.DEBUG ? "https://api-test.example" + url : "https://api.example/" + url;
   }

   // 调用网络请求
   public void connect() {
	   (new Thread() {
		public void run() {
			try {
				String jsonStr = MyHttpUtils.getByHttpUrlConnection(context, url);
				connectionDidFinishLoading_get(jsonStr);
			} catch (Exception e) {
				// Any exception while fetching or handling the reply is reported with one fixed
				// message, and requestDidFinish is not called on this path.
				e.printStackTrace();
				delegate.didFailWithError("网络连接出现问题");
			}
		};
	}).start();
   }

   protected void requestDidFinish() {
       mGTVSDK.requestDidFinish(this);
   }
   
   // get请求完成后执行方法
   private void connectionDidFinishLoading_get(String responseStr) {
       // A null body finishes the request without any delegate callback.
       if (responseStr == null) {
           mGTVSDK.requestDidFinish(this);
       } else {
    	   // 解析JSON
	       JSONObject json = getJsonObject(responseStr);
	       // 处理返回结果
	       handleResponseData(json);
	       if (mGTVSDK != null) {
	           mGTVSDK.requestDidFinish(this);
	       }
       }
   }

   // 解析JSON数据
   private JSONObject getJsonObject(String responseStr) {
	   JSONObject jsonObject = null;
	   try {
		   jsonObject = new JSONObject(responseStr);
	   } catch (JSONException e) {
		   e.printStackTrace();
		   // For unparseable text the delegate gets the failure and null is returned, so no result
		   // is delivered but the request is still finished.
		   delegate.didFailWithError("登录失败");
	   }
		return jsonObject;
   }
   
   // 处理JSON结果参数
   private void handleResponseData(JSONObject response) {
       if (response != null) {
           HashMap<String, Object> jsonResult = parseJSONData(response);
           if (this.delegate != null && this.delegate instanceof GTVRequestInterface) {
               this.delegate.didFinishLoadingWithResult(jsonResult, this);
           }
       }
   }
   
   // 封装JSON数据到键值对
   private HashMap parseJSONData(JSONObject jsonObject) {
	   HashMap<String, Object> map = new HashMap<String, Object>();
	   try {
		   String result = jsonObject.getString("result");
		   // A result of T marks success, and every listed field must then be present; any other
		   // value yields only result and msg.
		   if(result.equals("T")){
			   map.put("uid", jsonObject.getString("uid"));
			   map.put("result", jsonObject.getString("result"));
			   map.put("token", jsonObject.getString("token"));
			   map.put("tokenkey", jsonObject.getString("tokenkey"));
			   map.put("timeout", jsonObject.getString("time")); // 接口返回为time
			   map.put("num_comment", jsonObject.getString("num_comment")); // 评论数
			   map.put("num_collection", jsonObject.getString("num_collection")); // 收藏数
			   map.put("num_video", jsonObject.getString("num_video")); // 视频数
			   map.put("num_msg", jsonObject.getString("num_msg")); // 消息数
			   map.put("img", jsonObject.getString("img")); // 头像路径
			   map.put("img_id", jsonObject.getString("img_id"));   
		   }else{
			   map.put("result", jsonObject.getString("result"));
			   map.put("msg", jsonObject.getString("msg"));  
		   }		   
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing field makes getString throw, and the partly filled map is still returned,
			// so one reply can trigger both didFailWithError and didFinishLoadingWithResult.
			delegate.didFailWithError("网络连接失败");
		}
	   
	   return map;
   }

}
