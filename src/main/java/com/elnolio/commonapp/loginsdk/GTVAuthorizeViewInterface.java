/*
 * Callbacks that an authorization screen reports to: receipt of user, registration, third-party or
 * binding IDs, plus cancel and failure. The interface extends Serializable, so implementations can
 * be held where a Serializable is required.
 */
package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.Serializable;

public interface GTVAuthorizeViewInterface extends Serializable {
	public void authorizeViewdidRecieveAuthorizationID(Context context, ProgressDialog pDialog); //接收到用户ID   
    public void authorizeViewdidRecieveRegisterID(Context context, ProgressDialog pDialog); //接收到用户注册ID
    public void authorizeViewdidRecieveOtherID(Context context, Handler mHandler, ProgressDialog pDialog); //接收到其他网站或手机ID
    public void authorizeViewdidRecieveBindOtherID(Context context); //接收到绑定其他网站或手机ID
    public void authorizeViewDidCancel();  // 取消登陆
    public void authorizeViewdidFailWithErrorInfo(String message);  // 登陆失败
    public void authorizeViewdidLoginFail();
}
