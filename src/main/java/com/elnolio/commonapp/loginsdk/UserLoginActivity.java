/*
 * Shows a phone-and-password login form whose fields are prefilled from the private "user"
 * SharedPreferences file. Any edit in either field rewrites that file and mirrors the fields into
 * Constant.User. Tapping login copies the fields into Constant.User, validates them, shows a
 * spinner dialog and posts message 0 to a Handler, which passes this activity and the dialog to
 * the static delegate; the login itself is carried out there. The title-bar buttons either close
 * the screen or open registration for a result, and a returned result code of 20 also closes this
 * screen.
 */
package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.KeyBoardUtils;
import com.elnolio.commonapp.widget.NoDoubleClickListener;

import java.util.HashMap;

import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	HLog log=new HLog(getClass().getSimpleName());

	private EditText et_user,et_password;

	private Button btntitleright;
	private Button btntitleleft;
	private TextView titleCenterTextView;

	private ProgressDialog logindialog;

	/**
	 * Must be assigned before login is tapped, because the handler calls it without a null check;
	 * being static, it is shared by every instance of this activity.
	 */
	public static GTVAuthorizeViewInterface delegate;

	protected JSONObject jj;

	/**
	 * The no-argument constructor binds the Handler to the looper of the thread that constructs
	 * the activity. Message 0 from startLogin is therefore handled after the click returns, when
	 * the dialog is already showing.
	 */
	private final Handler handler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					delegate.authorizeViewdidRecieveAuthorizationID(UserLoginActivity.this, logindialog);
					break;
			}
		}

	};
	private TextView bt_find_pwd;
	private Button mLogin;
	HashMap<String, Object> params ;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_userlogin);
		sp=getSharedPreferences("user", Context.MODE_PRIVATE);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause(){
		super.onPause();
		KeyBoardUtils.closeKeyboard(et_user, this);
	}

	private void initView(){
		mLogin=findViewById(R.id.bt_load);
		btntitleright=findViewById(R.id.btn_title_right);
		btntitleleft=findViewById(R.id.btn_title_left);
		titleCenterTextView=findViewById(R.id.title_center);

		btntitleright.setText("注册");
		btntitleright.setVisibility(View.VISIBLE);
		btntitleleft.setVisibility(View.VISIBLE);
		titleCenterTextView.setText("登录");
		bt_find_pwd = findViewById(R.id.bt_find_pwd);
		et_user = findViewById(R.id.et_user);
		et_password = findViewById(R.id.et_code);

		// These setText calls run before the watcher is attached below, so restoring the saved
		// values does not trigger the watcher's preference rewrite.
		String phone = sp.getString("phone", "");
		et_user.setText(phone);
		String password = sp.getString("password", "");
		et_password.setText(password);

		et_user.addTextChangedListener(mTextWatcher);
		et_password.addTextChangedListener(mTextWatcher);

		mLogin.setOnClickListener(this);
		btntitleleft.setOnClickListener(this);
		bt_find_pwd.setOnClickListener(this);

		btntitleright.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				toRegist();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_load:
				// Untrimmed text is stored and validated here, whereas the watcher stores trimmed
				// text.
				Constant.User.PHONE = et_user.getText().toString();
				Constant.User.PASSWORD = et_password.getText().toString();
				if (checkInput()) {
					showlogindialog();
					startLogin();
				}
				break;
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.bt_find_pwd:
				Intent forgetIntent = new Intent();
				forgetIntent.setClass(this, ForgetPwdActivity.class);
				startActivity(forgetIntent);
				break;
		}
	}

	private void toRegist(){
		// Opened for a result with request code 0.
		GTVSDKBean bean = new GTVSDKBean(BuildConfig.kGTVWebAuthRegistURL(), params);
		Intent intent = new Intent(this , UserRegistActivity.class).putExtra("bean", bean);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode, so a result code of 20 from any
		// returning activity finishes this screen.
		if (resultCode==20) {
			finish();
		}
	}

	private void showlogindialog(){
		// Created once and reused on later taps; onDestroy cancels it.
		if(logindialog==null) {
			logindialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			logindialog.setMessage("登录中...");
			logindialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			logindialog.setCanceledOnTouchOutside(false);
		}
		logindialog.show();
	}

	private void startLogin(){
		handler.sendEmptyMessage(0);
	}

	private Boolean checkInput(){
		if (Constant.User.PHONE.length() == 0) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// A seven-character password fails this check and an eight-character one passes.
		if (Constant.User.PASSWORD.length() < 8) {
			Toast.makeText(this, "密码长度必须大于8位", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy(){
		if(logindialog!=null){
			logindialog.cancel();
		}
		super.onDestroy();
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			this.temp = s;

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Runs after every edit to either field. It saves the trimmed phone, removes the
			// stored password key, blanks token and tokenkey, and mirrors both trimmed fields into
			// Constant.User. commit writes synchronously before returning.
			SharedPreferences.Editor loginEditor = sp.edit();
			loginEditor.putString("phone", et_user.getText().toString().trim());
			Constant.User.PHONE=et_user.getText().toString().trim();
			loginEditor.remove("password");
			Constant.User.PASSWORD=et_password.getText().toString().trim();
			loginEditor.putString("token", "");
			loginEditor.putString("tokenkey", "");
			loginEditor.commit();

		}
	};
}
