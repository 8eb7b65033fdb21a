/*
 * Screen for resetting a forgotten password by phone number, from a phone, a new password and a
 * verification code. The code button checks the phone and password, sends a get_code request and
 * starts a one-minute countdown that locks the button. The OK button checks all three fields and
 * sends a forget_password request. Each request is signed by BuildConfig.getSign over the same
 * values and timestamp it then sends. Both requests run on Constant.LIMITED_TASK_EXECUTOR, and
 * session values such as AID, SID, device and IP are read from the static Constant.User.
 */
package com.elnolio.commonapp.loginsdk;

import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 找回密码
 *
 */

public class ForgetPwdActivity extends BaseActivity{
	private Button titleLeftButton;
	private TextView titleCenterTextView;
	private Button titleRightButton;
	private Button btnCode,btnOK;
	private EditText etMobile,etNewPwd,etCode;
	/**
	 * Resend countdown, created once in onCreate and restarted by every getCode call.
	 */
	private TimeCount timeCount;
	/**
	 * Latest reset and code-request tasks; each request replaces its field with a new task.
	 */
	private GetMessageForWebAsyncTask task ,codeTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_userforgetpwd);
		// 60000 ms in total with 1000 ms ticks, so the code button counts down about one second at
		// a time for a minute before it unlocks.
		timeCount = new TimeCount(60000, 1000);
		initView();
	}
	
	private void initView() {
		titleLeftButton = findViewById(R.id.btn_title_left);
		titleRightButton = findViewById(R.id.btn_title_right);
		titleCenterTextView = findViewById(R.id.title_center);
		titleLeftButton.setVisibility(View.VISIBLE);
		titleCenterTextView.setText("找回密码");
		titleRightButton.setVisibility(View.GONE);
		// Refreshes the shared Constant.User.TIME from a newly built Constant each time the screen
		// is set up.
		Constant.User.TIME=new Constant().TIME;
		btnCode= findViewById(R.id.btnCode);
		btnOK = findViewById(R.id.btnOK);
		etMobile = findViewById(R.id.etMobile);
		etNewPwd = findViewById(R.id.etNewPwd);
		etCode = findViewById(R.id.etCode);
		
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPwdActivity.this.finish();
				// Slides this screen out to the right, with no enter animation for the screen
				// beneath.
				ForgetPwdActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					forgetPassword();
				}
			}
		});
		
		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A code is requested only once the phone is non-empty and the trimmed new
				// password has at least 8 characters, so the password must be filled in first;
				// e.g. "abc1234 " trims to 7 characters and is rejected.
				if (etMobile.getText().toString().trim().length() == 0) {
					Toast.makeText(ForgetPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if (etNewPwd.getText().toString().trim().length() < 8) {
					Toast.makeText(ForgetPwdActivity.this, "密码长度应不低于8位", Toast.LENGTH_SHORT).show();
				} else {
					getCode();
				}
			}
		});
	}

	private void forgetPassword() {
		// One timestamp is used both inside the signature and as the sent time value, so the two
		// always match.
		String time = String.valueOf(new Constant().TIME);
		// Besides the form fields, the signed input covers version=20 and the api name, each given
		// as a name=value string.
		String sign = BuildConfig.getSign("version=20", "api=forget_password",
				"aid=" + Constant.User.AID, "sid=" + Constant.User.SID,
				"facility_id=" + Constant.User.FACILITY_ID,
				"facility_type=" + Constant.User.FACILITY_TYPE,
				"new_password=" + etNewPwd.getText().toString().trim(),
				"code=" + etCode.getText().toString().trim(),
				"phone=" + etMobile.getText().toString().trim(),
				"ip=" + Constant.User.IP, "time=" + time);
		task = new GetMessageForWebAsyncTask(ForgetPwdActivity.this, true);
		task.setDataLoader(new DataLoader<BaseResponseData>() {

			@Override
			public void updateView(BaseResponseData data) {
				// On success the server message is shown and the screen closes.
				Toast.makeText(ForgetPwdActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
				ForgetPwdActivity.this.finish();
				ForgetPwdActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
			}

			@Override
			public void onFail(BaseResponseData data) {
				Toast.makeText(ForgetPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void noUpdate(BaseResponseData data) {
				// noUpdate shows the server message but keeps the screen open so the input can be
				// corrected.
				Toast.makeText(ForgetPwdActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void noNetwork() {
				Toast.makeText(ForgetPwdActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		// The api name comes first, followed by alternating key and value strings carrying the
		// same trimmed values that were signed.
		task.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR, "forget_password", "new_password", etNewPwd.getText().toString().trim(), 
				"code", etCode.getText().toString().trim(), 
				"phone", etMobile.getText().toString().trim(),
				"aid", Constant.User.AID, "sid", Constant.User.SID, 
				"time", time, "sign", sign, "facility_type", Constant.User.FACILITY_TYPE, 
				"facility_id", Constant.User.FACILITY_ID, "ip", Constant.User.IP);
	}
	
	private void getCode() {
		String time = String.valueOf(new Constant().TIME);
		String sign = BuildConfig.getSign("version=20", "api=get_code",
				"aid=" + Constant.User.AID, "sid=" + Constant.User.SID,
				"facility_id=" + Constant.User.FACILITY_ID,
				"facility_type=" + Constant.User.FACILITY_TYPE,
				"phone=" + etMobile.getText().toString(),
				"ip=" + Constant.User.IP, "time=" + time);
		codeTask = new GetMessageForWebAsyncTask(ForgetPwdActivity.this, true);
		// Sends only the phone and session fields; no password or code goes with this request.
		codeTask.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR, "get_code", "aid",
				Constant.User.AID, "sid", Constant.User.SID, "phone",
				etMobile.getText().toString(), "ip", Constant.User.IP, "time", time,
				"sign", sign, "facility_id", Constant.User.FACILITY_ID, "facility_type", Constant.User.FACILITY_TYPE);
		// The countdown starts as soon as the request is submitted, not when a reply arrives.
		timeCount.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Checks the phone, then the password length, then the code, stopping at the first failure
	 * with a single toast; returns true only when all three pass.
	 */
	private Boolean checkInput() {
		if (etMobile.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPwdActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}else if (etNewPwd.getText().toString().trim().length() < 8) {
			Toast.makeText(ForgetPwdActivity.this, "密码不能少于8位", Toast.LENGTH_SHORT).show();
			return false;
		}else if (etCode.getText().toString().trim().length() == 0) {
			Toast.makeText(ForgetPwdActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Inner, non-static timer, so its callbacks can reach this activity's btnCode.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the resend label and clickability once the countdown ends.
			btnCode.setText("");
			btnCode.setText("重新获取");
			btnCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-locks the button on each tick; the label shows whole seconds left, e.g. 45300 ms
			// / 1000 = 45.
			btnCode.setClickable(false);
			btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
