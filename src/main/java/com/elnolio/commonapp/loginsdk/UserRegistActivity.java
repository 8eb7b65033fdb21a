/*
 * Runs a phone registration screen. One text watcher copies the phone, password and code fields
 * into the static Constant.User fields on every edit, and saves phone and code to the "user"
 * preferences. The code button validates the phone, then posts message 1, so the handler sends a
 * signed get_code request and starts a 60-second lock on the button. The register button validates
 * the input, shows a dialog and posts message 0, which hands the activity and dialog to the static
 * delegate. onDestroy cancels the dialog and the timer.
 */
package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.KeyBoardUtils;

import org.json.JSONObject;

public class UserRegistActivity extends BaseActivity implements OnClickListener {
	private Button titleRightButton;
	private Button titleLeftButton;
	private TextView titleCenterTextView;
	private SharedPreferences sp;
	private ProgressDialog registdialog;
	HLog log = new HLog(this.getClass().getSimpleName());
	private Button mRegist;
	private Button btn_code;
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares it. Message 0 calls it with no null check, so it must be
	 * set before registration is submitted.
	 */
	public static GTVAuthorizeViewInterface delegate;// 回调对象
	private EditText et_user, et_password, et_code;
	protected JSONObject jj;
	private TimeCount timeCount;
	

	/**
	 * Every message first dismisses the code-request progressDialog if it is showing. Message 0
	 * goes to the delegate and message 1 runs getCode().
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				delegate.authorizeViewdidRecieveRegisterID(UserRegistActivity.this, registdialog);
				break;
			case 1:
				getCode();
			default:
				break;
			}
		};
	};
	private GetMessageForWebAsyncTask codeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_userregist);
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		
		// The total is 60000 ms with a 1000 ms step, so the code button stays locked for about a
		// minute after each request.
		timeCount = new TimeCount(60000, 1000);
		initView();
	}

	

	private void initView() {
		// The button labelled 登录 is btn_title_right. Both buttons just call finish() in onClick.
		titleRightButton = findViewById(R.id.btn_title_right);
		titleLeftButton = findViewById(R.id.btn_title_left);
		titleCenterTextView = findViewById(R.id.title_center);
		
		
		titleRightButton.setText("登录");
		titleRightButton.setVisibility(View.VISIBLE);
		titleLeftButton.setVisibility(View.VISIBLE);
		
		titleCenterTextView.setText("注册");
		
		mRegist = findViewById(R.id.bt_regist);

		et_user = findViewById(R.id.et_user);
		// The password field is bound to the id et_code and the code field to etCode, so the
		// layout ids must keep this pairing.
		et_password = findViewById(R.id.et_code);
		et_code = findViewById(R.id.etCode);
		btn_code = findViewById(R.id.btnCode);
		// One watcher serves all three fields, so an edit to any field rewrites every copied
		// value.
		et_user.addTextChangedListener(mTextWatcher);
		et_password.addTextChangedListener(mTextWatcher);
		et_code.addTextChangedListener(mTextWatcher);

		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et_user.getText().toString().trim().length() == 0) {
					Toast.makeText(UserRegistActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (!GTVUtil.isPhone(et_user.getText().toString(),
						Constant.User.regPhone)) {
					Toast.makeText(UserRegistActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					getCodeTime();
				}

			}
		});
		titleRightButton.setOnClickListener(this);
		titleLeftButton.setOnClickListener(this);
		
		mRegist.setOnClickListener(registerListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		KeyBoardUtils.openKeyboard(et_user, this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		KeyBoardUtils.closeKeyboard(et_user, this);
	}
	private void getCode(){  //验证码
		// The sign and the request array below draw on the same Constant.User values, so a field
		// changed in one list must be changed in the other. PHONE here is the trimmed value the
		// watcher last stored.
		String sign = BuildConfig.getSign("version=20", "api=get_code", "aid=" + Constant.User.AID,
				"sid=" + Constant.User.SID, "facility_id=" + Constant.User.FACILITY_ID,
				"facility_type=" + Constant.User.FACILITY_TYPE, "phone=" + Constant.User.PHONE,
				"ip=" + Constant.User.IP, "time=" + Constant.User.TIME);
		codeTask = new GetMessageForWebAsyncTask(this, true);
		codeTask.hideProgressBar();
		// The api name comes first, then key/value pairs. TIME is converted to a String to fit the
		// array.
		codeTask.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR,new String[]{
				"get_code","aid",Constant.User.AID,"sid",Constant.User.SID,"phone",Constant.User.PHONE,"ip",Constant.User.IP,"time",String.valueOf(Constant.User.TIME),"sign",sign,"facility_id",Constant.User.FACILITY_ID,"facility_type",Constant.User.FACILITY_TYPE});
		// The countdown starts as soon as the task is queued, not when a reply arrives, so the
		// button locks even if the request fails.
		timeCount.start();
	}

	private final View.OnClickListener registerListener = new OnClickListener() { // 注册
		@Override
		public void onClick(View v) {
			// These untrimmed copies replace the trimmed ones from the watcher, so checkInput() counts
			// spaces around the password.
			Constant.User.PHONE = et_user.getText().toString();
			Constant.User.PASSWORD = et_password.getText().toString();
			if (checkInput()) {
				// The dialog is created before the message is posted, so the handler has a
				// non-null registdialog to pass on.
				showregistdialog();
				startRegister();

			}
		}

	};
	

	private void showregistdialog() {
		registdialog = new ProgressDialog(UserRegistActivity.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		registdialog.setMessage("注册中...");
		registdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		registdialog.setCanceledOnTouchOutside(false);
		registdialog.show();
	}

	private void startRegister() {
		// Posting instead of calling directly means the delegate runs after onClick returns, once
		// the handler has dismissed any progressDialog.
		handler.sendEmptyMessage(0);
	}

	private void getCodeTime() {
		progressDialog = new ProgressDialog(UserRegistActivity.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgress(0);
		progressDialog.setMessage("请稍后...");
		progressDialog.show();
		// The dialog lasts only until the handler takes this message, which dismisses it before
		// getCode() queues the request.
		handler.sendEmptyMessage(1);
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit, and commit() writes synchronously. The password goes only into
			// Constant.User.PASSWORD, never into the preferences.
			Editor editor = sp.edit();
			editor.putString("phone", et_user.getText().toString().trim());
			Constant.User.PHONE = et_user.getText().toString().trim();
			Constant.User.PASSWORD = et_password.getText().toString().trim();
			editor.putString("code", et_code.getText().toString().trim());
			Constant.User.CODE = et_code.getText().toString().trim();
			editor.commit();
		}
	};
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_code.setText("重新获取");
			btn_code.setClickable(true); // 设置按钮可以点击
			btn_code.setBackgroundColor(Color.parseColor("#4EB84A"));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setBackgroundColor(Color.parseColor("#B6B6D8"));
			btn_code.setClickable(false);
			// Whole seconds come from integer division, e.g. 59400 ms left shows 59秒后重发.
			btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}


	private Boolean checkInput() {
		// PHONE here is the untrimmed copy, so trim() decides emptiness: "   " is rejected.
		if (Constant.User.PHONE.trim().length() == 0) {
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (Constant.User.PASSWORD.length() == 0) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Every character counts, so length 7 fails and length 8 passes.
		if (Constant.User.PASSWORD.length() < 8) {
			Toast.makeText(this, "密码长度必须大于8位", Toast.LENGTH_SHORT).show();
			return false;

		}
		if (Constant.User.CODE.equals("")) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;

		}
		// The code must be exactly 6 characters after the watcher's trim; "12345" and "1234567"
		// both fail.
		if (Constant.User.CODE.length() < 6 || Constant.User.CODE.length() > 6) {
			Toast.makeText(this, "验证码长度不对", Toast.LENGTH_SHORT).show();
			return false;

		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (registdialog != null) {
			registdialog.cancel();
		}
		// Stops onTick and onFinish from changing btn_code after the screen is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;

		case R.id.btn_title_right:
			finish();
		}
	}
	
}
