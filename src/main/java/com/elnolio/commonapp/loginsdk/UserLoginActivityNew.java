/*
 * Drives a phone-number login by SMS code. Requesting a code validates the phone, clears the
 * xUtils image caches when the number differs from the saved "oldphone", and sends a signed
 * sms_code request. The reply arrives as an EventBean in onEventMainThread, which keeps sms_sn,
 * starts a 60-second resend countdown and, when Constant.DEBUG is set, fills in the code field.
 * Logging in checks consent, phone and code, then sends a signed login request that carries the
 * stored sms_sn. A successful reply is parsed into Constant.user and persisted, and every tracked
 * activity is replaced by MainActivity. Requests and replies are linked only through the event key
 * strings "smscode", "smscodeerror", "login" and "loginerror".
 */
package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseEventActivity;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.activity.YsxyActivity;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.http.NetWorkHelper;
import com.elnolio.commonapp.utils.AppManager;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.KeyBoardUtils;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.ProgressBarWidget;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.x;

public class UserLoginActivityNew extends BaseEventActivity implements View.OnClickListener {
    HLog log=new HLog(getClass().getSimpleName());
    private EditText et_phone;
    private EditText etCode;
    private EditText etPwd;
    private Button btnCode;
    private Button mLogin;
    private Button btshowpwd;
    private Button titleLeftButton;
    private CheckBox cbRemember;
    private CheckBox cbysxy;
    private TextView titleCenterTextView;
    private TextView tvForgetPwd;
    private TextView tvPwdOrCodeLogin;
    private RelativeLayout rlpwdcode;
    private RelativeLayout rlpwdpwd;
    private ProgressBarWidget mProgressBar;
    private ImageView imgWx;
    private TextView tvToRegist;
    private ProgressDialog logindialog;
    /**
     * Built in onCreate before initView, started only when an SMS code reply arrives, and
     * cancelled in onDestroy.
     */
    private TimeCount timeCount;
    private String smscode;
    /**
     * Null until a "smscode" reply arrives; it is then sent back in both the login request and its
     * signature.
     */
    private String smssn;
    /**
     * Starts true; each tap on tvPwdOrCodeLogin flips it and swaps the visible input row, so while
     * it is true the next tap shows the code row.
     */
    boolean codeLogin=true;
    /**
     * Starts true; the first tap on btshowpwd switches etPwd to visible-password input and clears
     * the flag, and the next tap hides the text again.
     */
    boolean mPasswordVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_userlogin2);
        // 60000 ms in total with a 1000 ms tick gives a 60-second countdown that updates once per
        // second.
        timeCount = new TimeCount(60000, 1000);
        initView();
    }

    private void initView() {
        titleLeftButton=findViewById(R.id.btn_title_left);
        titleCenterTextView=findViewById(R.id.title_center);
        titleCenterTextView.setText("登录");
        rlpwdpwd=findViewById(R.id.rlpwdpwd);
        rlpwdcode=findViewById(R.id.rlpwdcode);
        imgWx=findViewById(R.id.imgwxlogin);
        mLogin=findViewById(R.id.bt_load);
        btshowpwd=findViewById(R.id.btshowpwd);
        cbRemember=findViewById(R.id.cbremember);
        cbysxy=findViewById(R.id.cbysxy);
        tvForgetPwd=findViewById(R.id.tvforgetpwd);
        tvPwdOrCodeLogin=findViewById(R.id.tvpwdorcodelogin);
        tvToRegist=findViewById(R.id.tvregist);
        et_phone = findViewById(R.id.et_user);
        etCode = findViewById(R.id.et_code);
        etPwd = findViewById(R.id.etpwd);
        // Restored before the watcher is attached, so loading the saved phone does not write it
        // back.
        if(SharedPreferencesUtil.getStringValue(this,"phone")!=null) {
            Constant.User.PHONE=SharedPreferencesUtil.getStringValue(this,"phone");
            et_phone.setText(Constant.User.PHONE);
            etCode.setText("");
        }

        et_phone.addTextChangedListener(mTextWatcher);

        btnCode = findViewById(R.id.bt_code);
        btnCode.setOnClickListener(this);

        mLogin.setOnClickListener(this);

        tvPwdOrCodeLogin.setOnClickListener(this);
        btshowpwd.setOnClickListener(this);
        imgWx.setOnClickListener(this);
        titleLeftButton.setOnClickListener(this);

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("已阅读并同意「用户协议」和「隐私政策」");
        // The text has 19 characters. Indices 6 to 11 are the first bracketed term including its
        // brackets (the end value 12 is exclusive), index 12 stays plain, and indices 13 to 18 are
        // the second bracketed term. These offsets must change if the text changes.
        spannableBuilder.setSpan(new TextAgreementClick(), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new TextPrivacyClick(), 13, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the spans would be drawn but would not receive taps. The
        // transparent highlight suppresses the press colour.
        cbysxy.setMovementMethod(LinkMovementMethod.getInstance());
        cbysxy.setHighlightColor(getResources().getColor(R.color.transparent));
        cbysxy.setText(spannableBuilder);

        SpannableStringBuilder registBuilder = new SpannableStringBuilder("还没有账号？去注册");
        // Covers indices 6 to 8, the last three characters of the nine-character text.
        registBuilder.setSpan(new TextRegistClick(), 6, registBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvToRegist.setMovementMethod(LinkMovementMethod.getInstance());
        tvToRegist.setHighlightColor(getResources().getColor(R.color.transparent));
        tvToRegist.setText(registBuilder);
    }

    @Override
    public void onClick(View v) {
        // This one guard covers every view handled below, so rapid repeat taps on any of them are
        // dropped.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_code:
                if (checkPhone()) {
                    // When the entered number differs from the stored "oldphone", both the
                    // in-memory and the on-disk xUtils image caches are cleared before the code is
                    // requested.
                    if(SharedPreferencesUtil.getStringValue(this,"oldphone")!=null){
                        if(!SharedPreferencesUtil.getStringValue(this,"oldphone").equals(et_phone.getText().toString())){
                            x.image().clearMemCache();
                            x.image().clearCacheFiles();
                        }
                    }
                    if(NetWorkHelper.checkNetState(this)) {
                        // One timestamp is read and reused, so the signed string and the query
                        // parameter carry the same value; the mobile value likewise appears in
                        // both.
                        String time = String.valueOf(new Constant().TIME);
                        // Tagged "smscode", so the result comes back through onEventMainThread
                        // under that key, or under "smscodeerror".
                        CommonRequest.request(this,BUildConfigNew.getDynimicRequestUrls("sms_code", "sign",BUildConfigNew.getSign("api=sms_code", "time="+time,"mobile="+et_phone.getText().toString()),"time", time,"mobile",et_phone.getText().toString()),"smscode");

                    }else{
                        Toast.makeText(this,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.bt_load:
                Constant.User.PHONE = et_phone.getText().toString();
                // The code field is what gets sent; neither etPwd nor codeLogin is read on this
                // path.
                Constant.User.PASSWORD = etCode.getText().toString();
                if (checkLoginInput()) {
                    if (NetWorkHelper.checkNetState(this)) {
                        // Shown before the request so that onEventMainThread can dismiss it on
                        // either "login" or "loginerror".
                        showlogindialog();
                        String time = String.valueOf(new Constant().TIME);
                        // time, mobile, sms_code, sms_sn and apns_token are listed identically in
                        // the signature and in the parameters. smssn holds whatever the last SMS
                        // reply set.
                        CommonRequest.request(this, BUildConfigNew.getDynimicRequestUrls("login", "sign", BUildConfigNew.getSign("api=login", "time="+time,"mobile="+et_phone.getText().toString(),"sms_code="+etCode.getText().toString(),"sms_sn="+smssn,"apns_token="+Constant.User.ApnToken), "time", time, "mobile", et_phone.getText().toString(),"sms_code",etCode.getText().toString(),"sms_sn",smssn,"apns_token",Constant.User.ApnToken), "login");

                    }else{
                        Toast.makeText(this,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_title_left:
                finish();
                // Runs after finish so the closing screen slides out to the right.
                overridePendingTransition(0,R.anim.slide_out_right);
                break;
            case R.id.btshowpwd:
                if(mPasswordVisible){
                    btshowpwd.setBackgroundResource(R.mipmap.biyan);
                    mPasswordVisible=false;
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    btshowpwd.setBackgroundResource(R.mipmap.view);
                    mPasswordVisible=true;
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT|
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.imgwxlogin:
                Toast.makeText(this,"wx login",Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvpwdorcodelogin:
                // Going from true to false hides the password row, the forgot link and the
                // remember box, and shows the code row; the other branch reverses all four.
                if(codeLogin){
                    codeLogin=false;
                    rlpwdpwd.setVisibility(View.GONE);
                    rlpwdcode.setVisibility(View.VISIBLE);
                    tvForgetPwd.setVisibility(View.GONE);
                    cbRemember.setVisibility(View.GONE);
                    tvPwdOrCodeLogin.setText("密码登录");
                }else{
                    codeLogin=true;
                    rlpwdpwd.setVisibility(View.VISIBLE);
                    cbRemember.setVisibility(View.VISIBLE);
                    rlpwdcode.setVisibility(View.GONE);
                    tvForgetPwd.setVisibility(View.VISIBLE);
                    tvPwdOrCodeLogin.setText("验证码登录");
                }
                break;
        }
    }

    private void showlogindialog(){
        if(logindialog==null) {
            logindialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            logindialog.setMessage("登录中...");
            logindialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            logindialog.setCanceledOnTouchOutside(false);
        }
        logindialog.show();
    }

    private Boolean checkPhone(){
        // Emptiness is checked before the pattern so an empty field gets its own message.
        // GTVUtil.isPhone matches the text against Constant.User.regPhone.
        if (et_phone.getText() == null || et_phone.getText().toString().length() == 0 ) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!GTVUtil.isPhone(et_phone.getText().toString(), Constant.User.regPhone)){
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private Boolean checkLoginInput(){
        // Consent is checked first, so while the box is unticked no phone or code message appears.
        if (!cbysxy.isChecked()) {
            Toast.makeText(this, "*请选择同意服务协议", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_phone.getText() == null || et_phone.getText().toString().length() == 0 ) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!GTVUtil.isPhone(et_phone.getText().toString(), Constant.User.regPhone)){
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(etCode.getText() == null || etCode.getText().toString().length() == 0){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnCode.setText("重新获取");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling the button on every tick keeps it unclickable for the whole countdown
            // until onFinish re-enables it. The label shows whole seconds left, so 45300 ms shows
            // as 45.
            btnCode.setClickable(false);
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    public void btnOk(View view) {
        KeyBoardUtils.closeKeyboard(et_phone, this);
        // Unlike checkLoginInput, these checks trim before testing for emptiness. The method only
        // closes the keyboard and validates; it sends nothing.
        if (et_phone.getText() == null || et_phone.getText().toString().trim().length() == 0 ) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!GTVUtil.isPhone(et_phone.getText().toString(), Constant.User.regPhone)){
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if(etCode.getText() == null || etCode.getText().toString().trim().length() == 0){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The timer's callbacks write to btnCode, so the timer is stopped together with the
        // activity.
        timeCount.cancel();

        if(logindialog!=null){
            logindialog.cancel();
        }
    }


    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke: Constant.User.PHONE receives the raw text, while the stored
            // "phone" value is trimmed.
            Constant.User.PHONE = s.toString();
            SharedPreferencesUtil.setValue(UserLoginActivityNew.this ,"phone",et_phone.getText().toString().trim());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onEventMainThread(EventBean event) {
        // The smscode and login checks are separate if chains, so every event is tested against
        // both pairs of keys.
        if (event.getKey().equals("smscode")) {
            JSONObject object=(JSONObject)event.getmObject();
            if(object.optString("sms_sn")!=null) {
                smssn=object.optString("sms_sn");
                smscode=object.optString("sms_code");
                // Starting the timer here rather than on the tap means the countdown runs only
                // after a code reply has arrived.
                timeCount.start();
                // In debug mode the returned code is filled in, so login can proceed without
                // reading the SMS.
                if(Constant.DEBUG) {
                    etCode.setText(smscode);
                }
            }

        }else if(event.getKey().equals("smscodeerror")){
            Toast.makeText(this,event.getValue(),Toast.LENGTH_SHORT).show();
        }

        if (event.getKey().equals("login")) {
            if(event.getmObject()!=null) {
                JSONObject object=(JSONObject) event.getmObject();
                Gson gson = new Gson();
                // The raw JSON is parsed into Constant.user and also stored under "user", and then
                // CommonRequest.initSqlData runs with this activity.
                Constant.user = gson.fromJson(object.toString(), UserInfoEntity.class);

                SharedPreferencesUtil.setValue(this, "user", object.toString());
                CommonRequest.initSqlData(this);
                // The deletion notice is stored only when logout_time is present and not blank.
                if (object.optString("logout_time") != null && object.optString("logout_time").trim().length() > 0) {
                    SharePrefsUtil.setValue(this, "deleteAccountDate", "该账号将于" + object.optString("logout_time") + "完成注销");
                }
                // Relies on the dialog that was shown when login was tapped.
                logindialog.dismiss();
                // Every tracked activity is finished before MainActivity starts with
                // FLAG_ACTIVITY_NEW_TASK.
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(UserLoginActivityNew.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }else if(event.getKey().equals("loginerror")){
            logindialog.dismiss();
            Toast.makeText(this,event.getValue(),Toast.LENGTH_SHORT).show();
        }
    }

    private class TextAgreementClick extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Each span is drawn in code_text_color with no underline instead of the default link
            // style.
            ds.setColor(getResources().getColor(R.color.code_text_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            Intent intent=new Intent(UserLoginActivityNew.this, YsxyActivity.class);
            // YsxyActivity receives index 1 from this span and index 2 from TextPrivacyClick.
            intent.putExtra("index",1);
            startActivity(intent);
        }
    }

    private class TextPrivacyClick extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.code_text_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            Intent intent=new Intent(UserLoginActivityNew.this, YsxyActivity.class);
            intent.putExtra("index",2);
            startActivity(intent);
        }
    }

    private class TextRegistClick extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.code_text_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // Starts registration as an ordinary activity, not for a result, so this screen stays
            // open underneath it.
            Intent intent=new Intent(UserLoginActivityNew.this, UserRegistActivityNew.class);
            startActivity(intent);
        }
    }

}
