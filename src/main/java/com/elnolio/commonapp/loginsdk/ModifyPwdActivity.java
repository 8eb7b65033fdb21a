/*
 * Lets a logged-in user change the password. The screen reads the old, new and confirmation
 * fields, checkInput validates them in a fixed order, and modifyPassword signs the request with
 * the session's token and tokenkey and runs it through GetMessageForWebAsyncTask. The token pair
 * comes from the GTVSDK instance fetched in onCreate, so it reflects what was stored in
 * preferences at that moment. Server replies are shown as toasts, and only a successful update
 * closes the screen.
 */
package com.elnolio.commonapp.loginsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;
import com.elnolio.commonapp.bean.BaseResponseData;
import com.elnolio.commonapp.callback.DataLoader;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.Constant;

public class ModifyPwdActivity extends BaseActivity {

    private Button titleLeftButton;
    private TextView titleCenterTextView;
    private View mCustomView;
    private EditText etOldPwd, etNewPwd, etConfirmPwd;
    private Button btnOK;

    private GetMessageForWebAsyncTask task;

    private GTVSDK mGTVSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_modifypwd);
        // This activity is never the same object as the cached instance's application context, so
        // initGTVSDK builds a new GTVSDK here and reads the session afresh from preferences.
        mGTVSDK = GTVSDK.initGTVSDK(this);
        initView();
    }

    private void initView() {

        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        titleCenterTextView.setText("修改密码");
        btnOK = findViewById(R.id.btnOK);
        etOldPwd = findViewById(R.id.etOldPwd);
        etNewPwd = findViewById(R.id.etNewPwd);
        etConfirmPwd = findViewById(R.id.etConfirmPwd);

        // Back closes the screen without an entry animation for the next screen and slides this
        // one out to the right.
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);

            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkInput()) {
                    modifyPassword();
                }
            }
        });
    }

    /**
     * Computes time once so the signed string and the sent parameter carry the same value. Both
     * passwords are trimmed the same way in the signature and in the parameters, so they match;
     * the signature also covers version=20, which is not sent.
     */
    private void modifyPassword() {
        String time = String.valueOf(new Constant().TIME);
        String sign = BuildConfig.getSign("version=20", "api=modify_password", "aid=" + Constant.User.AID,
            "sid=" + Constant.User.SID, "facility_id=" + Constant.User.FACILITY_ID,
            "facility_type=" + Constant.User.FACILITY_TYPE,
            "token=" + mGTVSDK.getToken(), "tokenkey=" + mGTVSDK.getTokenkey(), 
            "ip=" + Constant.User.IP, "time=" + time, "password="
                + etOldPwd.getText().toString().trim(), "new_password="
                + etNewPwd.getText().toString().trim());
        task = new GetMessageForWebAsyncTask(this, true);
        task.setDataLoader(new DataLoader<BaseResponseData>() {

            @Override
            public void updateView(BaseResponseData entity) {
                Toast.makeText(ModifyPwdActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(BaseResponseData entity) {
                Toast.makeText(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void noUpdate(BaseResponseData entity) {
                Toast.makeText(ModifyPwdActivity.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void noNetwork() {
                Toast.makeText(ModifyPwdActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        // After the api name "modify_password", which matches the api= entry in the signature, the
        // arguments alternate between name and value.
        task.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR,
            "modify_password", "new_password",
            etNewPwd.getText().toString().trim(), "password",
            etOldPwd.getText().toString().trim(), "time", time, "token",
            mGTVSDK.getToken(), "tokenkey", mGTVSDK.getTokenkey(), "aid",
            Constant.User.AID, "sign", sign, "sid", Constant.User.SID,
            "facility_type", Constant.User.FACILITY_TYPE, "facility_id", Constant.User.FACILITY_ID, "ip", Constant.User.IP);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks stop at the first failure, which shows its own toast. The old, new and confirmation
     * passwords must be non-blank after trimming, the new password needs at least 8 characters,
     * and the confirmation must equal it. For example, "abcd1234" passes the length check, while
     * "abcd123" is rejected.
     */
    private Boolean checkInput() {

        if (etOldPwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etNewPwd.getText() == null || etNewPwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etConfirmPwd.getText() == null
            || etConfirmPwd.getText().toString().trim().length() == 0) {

            Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (etNewPwd.getText().toString().trim().length() < 8) {
            Toast.makeText(this, "新密码长度必须大于8位", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!etNewPwd.getText().toString().trim().equals(etConfirmPwd.getText().toString().trim())) {
            Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

}
