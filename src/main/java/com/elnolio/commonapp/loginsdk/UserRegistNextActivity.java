package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseEventActivity;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.http.NetWorkHelper;
import com.elnolio.commonapp.utils.AppManager;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Second registration step: logs in with the phone and code of UserRegistActivityNew
 * (Constant.User.PHONE and CODE), which creates the account, stores the user as
 * UserLoginActivityNew does and opens MainActivity.
 */
public class UserRegistNextActivity extends BaseEventActivity implements View.OnClickListener {
    private ProgressDialog registdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_userregistnext);
        Button titleLeftButton = findViewById(R.id.btn_title_left);
        Button btnFinish = findViewById(R.id.btn_finish);
        titleLeftButton.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_finish:
                if (!NetWorkHelper.checkNetState(this)) {
                    Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (registdialog == null) {
                    registdialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    registdialog.setMessage("注册中...");
                    registdialog.setCanceledOnTouchOutside(false);
                }
                registdialog.show();
                String phone = Constant.User.PHONE.trim();
                String time = String.valueOf(new Constant().TIME);
                // The code did not come from sms_code here, so there is no sms_sn: it is sent as
                // the text "null".
                CommonRequest.request(this, BUildConfigNew.getDynimicRequestUrls("login", "sign", BUildConfigNew.getSign("api=login", "time=" + time, "mobile=" + phone, "sms_code=" + Constant.User.CODE, "sms_sn=null", "apns_token=" + Constant.User.ApnToken), "time", time, "mobile", phone, "sms_code", Constant.User.CODE, "sms_sn", "null", "apns_token", Constant.User.ApnToken), "registlogin");
                break;
        }
    }

    @Override
    public void onEventMainThread(EventBean event) {
        if (event.getKey().equals("registlogin") && event.getmObject() != null) {
            registdialog.dismiss();
            JSONObject object = (JSONObject) event.getmObject();
            Constant.user = new Gson().fromJson(object.toString(), UserInfoEntity.class);
            SharedPreferencesUtil.setValue(this, "user", object.toString());
            if (object.optString("logout_time").trim().length() > 0) {
                SharePrefsUtil.setValue(this, "deleteAccountDate", "该账号将于" + object.optString("logout_time") + "完成注销");
            }
            // After "user" is stored, so data_init is signed with the new token.
            CommonRequest.initSqlData(this);
            AppManager.getAppManager().finishAllActivity();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (event.getKey().equals("registloginerror")) {
            registdialog.dismiss();
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registdialog != null) {
            registdialog.cancel();
        }
    }
}
