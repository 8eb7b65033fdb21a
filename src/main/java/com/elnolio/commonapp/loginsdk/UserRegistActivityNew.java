/*
 * Runs the first step of a phone registration. One text watcher copies the trimmed phone and code
 * into the static Constant.User fields and the "user" preferences on every edit. The code button
 * validates the phone and posts message 1, so the handler sends a signed get_code request and
 * starts a 60-second lock on the button. The register button checks the agreement box, phone and
 * code, then opens UserRegistNextActivity. The phone and code stay in the static fields after that
 * screen starts.
 */
package com.elnolio.commonapp.loginsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.KeyBoardUtils;

import org.json.JSONObject;

public class UserRegistActivityNew extends BaseActivity implements OnClickListener {
	private Button titleRightButton;
	private Button titleLeftButton;
	private TextView titleCenterTextView;
	private SharedPreferences sp;
	private ProgressDialog registdialog;
	private Button mRegist;
	private Button btn_code;
	private ProgressDialog progressDialog;

	private ImageView imgWx;
	/**
	 * Static and shared by every instance. Only the handler's message 0 uses it, with no null
	 * check.
	 */
	public static GTVAuthorizeViewInterface delegate;// 回调对象
	private EditText et_user, et_code;
	private CheckBox cbysxy; // 同意协议
	protected JSONObject jj;
	private TimeCount timeCount;
	

	/**
	 * Every message first dismisses the code-request progressDialog if it is showing. Message 1
	 * runs getCode().
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				delegate.authorizeViewdidRecieveRegisterID(UserRegistActivityNew.this, registdialog);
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
		setContentView(R.layout.activity_layout_userregistnew);
		// The watcher saves phone and code to this preferences file on every edit.
		sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		
		// The total is 60000 ms with a 1000 ms step, so the code button gets about one tick per
		// second for a minute.
		timeCount = new TimeCount(60000, 1000);
		initView();
	}

	

	private void initView() {
		// This checkbox must be checked before checkInput() will pass.
		cbysxy=findViewById(R.id.cbysxy);
		titleRightButton = findViewById(R.id.btn_title_right);
		titleLeftButton = findViewById(R.id.btn_title_left);
		titleCenterTextView = findViewById(R.id.title_center);
		
		titleCenterTextView.setText("注册");
		
		mRegist = findViewById(R.id.bt_regist);
		imgWx=findViewById(R.id.imgwxlogin);
		et_user = findViewById(R.id.et_user);
		et_code = findViewById(R.id.et_code);
		btn_code = findViewById(R.id.btnCode);
		// Both fields share one watcher, so an edit to either rewrites phone and code together.
		et_user.addTextChangedListener(mTextWatcher);
		et_code.addTextChangedListener(mTextWatcher);

		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check uses the trimmed text. The format check passes the raw text
				// and the Constant.User.regPhone pattern to GTVUtil.isPhone.
				if (et_user.getText().toString().trim().length() == 0) {
					Toast.makeText(UserRegistActivityNew.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (!GTVUtil.isPhone(et_user.getText().toString(),
						Constant.User.regPhone)) {
					Toast.makeText(UserRegistActivityNew.this, "手机号格式不正确", Toast.LENGTH_SHORT)
							.show();
				}else {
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
		// The sign and the request array use the same Constant.User values, so the two lists must
		// change together. PHONE is the trimmed value the watcher stored.
		String sign = BuildConfig.getSign("version=20", "api=get_code", "aid=" + Constant.User.AID,
				"sid=" + Constant.User.SID, "facility_id=" + Constant.User.FACILITY_ID,
				"facility_type=" + Constant.User.FACILITY_TYPE, "phone=" + Constant.User.PHONE,
				"ip=" + Constant.User.IP, "time=" + Constant.User.TIME);
		codeTask = new GetMessageForWebAsyncTask(this, true);
		codeTask.hideProgressBar();
		codeTask.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR,new String[]{
				"get_code","aid",Constant.User.AID,"sid",Constant.User.SID,"phone",Constant.User.PHONE,"ip",Constant.User.IP,"time",String.valueOf(Constant.User.TIME),"sign",sign,"facility_id",Constant.User.FACILITY_ID,"facility_type",Constant.User.FACILITY_TYPE});
		// The countdown starts when the task is queued, whether or not the request succeeds.
		timeCount.start();
	}

	private final View.OnClickListener registerListener = new OnClickListener() { // 注册
		@Override
		public void onClick(View v) {
			// After this, Constant.User.PHONE holds the untrimmed text. checkInput() trims only for
			// its emptiness check.
			Constant.User.PHONE = et_user.getText().toString();
			// Only checkInput() runs before moving on; the code is not sent from this screen.
			if (checkInput()) {
				Intent it = new Intent(UserRegistActivityNew.this,
						UserRegistNextActivity.class);
				
				// The Intent carries no extras from this screen.
				startActivity(it);

			}
		}

	};
	

	private void showregistdialog() {
		registdialog = new ProgressDialog(UserRegistActivityNew.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		registdialog.setMessage("注册中...");
		registdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		registdialog.setCanceledOnTouchOutside(false);
		registdialog.show();
	}

	private void startRegister() {
		handler.sendEmptyMessage(0);
	}

	private void getCodeTime() {
		progressDialog = new ProgressDialog(UserRegistActivityNew.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setProgress(0);
		progressDialog.setMessage("请稍后...");
		progressDialog.show();
		// The dialog lasts only until the handler takes this message, which dismisses it before
		// getCode() runs.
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
			// Runs after each edit, and commit() writes synchronously. CODE is stored trimmed, and
			// checkInput() reads that value.
			Editor editor = sp.edit();
			editor.putString("phone", et_user.getText().toString().trim());
			Constant.User.PHONE = et_user.getText().toString().trim();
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
			// Whole seconds come from integer division, e.g. 42800 ms left shows 42秒后重发.
			btn_code.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}


	private Boolean checkInput() {

		// The agreement box is tested first, so an unchecked box is reported even when the phone
		// and code are empty.
		if(!cbysxy.isChecked()){
			Toast.makeText(this, "*请选择同意服务协议", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (Constant.User.PHONE.trim().length() == 0) {
			Toast.makeText(this, "手机不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Only emptiness is checked, so a non-empty trimmed code of any length passes.
		if (Constant.User.CODE.equals("")) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;

		}

		return true;
	}

	@Override
	protected void onDestroy() {
		if (registdialog != null) {
			registdialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			// The 0 means no enter animation for the screen below, while this screen slides out to
			// the right.
			overridePendingTransition(
					0, R.anim.slide_out_right);
			break;

		case R.id.btn_title_right:
			finish();
			break;
		case R.id.imgwxlogin:
			  Toast.makeText(UserRegistActivityNew.this,"wx login",Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
}
