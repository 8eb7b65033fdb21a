/*
 * Lets the user request cancellation of their account, verified by an SMS code. The mobile field
 * is prefilled from the "phone" preference, and btnCode sends an sms_code request whose reply
 * comes back as an "smscode" EventBean. That reply stores sms_sn, fills the code field and starts
 * a 60-second resend countdown. btnOK checks the fields, asks for confirmation, then sends a
 * signed logout_user request with time, mobile, code and sms_sn. A "logout_user" reply shows the
 * returned logout time, hides the form and saves a notice string in preferences.
 */
package com.elnolio.commonapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 注销账号页面
 * 
 */
public class DeleteAccountActivity extends BaseEventActivity {
	private RelativeLayout rl;
	private Button titleRightButton;
	private Button btnCode, titleLeftButton,btnOK;
	private EditText etMobile,etCode;
	private TextView titleCenterTextView, tv_deleteaccount_notice;
	private GetMessageForWebAsyncTask task, codeTask;
	// 计时器
	private TimeCount timeCount;
	/**
	 * smssn stays null until an "smscode" reply arrives, and deleteAccount sends whatever value it
	 * holds.
	 */
	private String smssn,smscode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_deleteaccount);
		// 60000 ms total with 1000 ms ticks gives a 60-second countdown.
		timeCount = new TimeCount(60000, 1000);
		initView();
	}

	/**
	 * 验证码倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		// 计时过程
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Called each second; millisUntilFinished / 1000 is integer division, so 59400 ms
			// shows 59.
			btnCode.setClickable(false);// 防止重复点击
			btnCode.setText(millisUntilFinished / 1000 + "秒后重发");// 设置按钮文本内容

		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			btnCode.setText("");// 设置按钮文本内容
			btnCode.setText("重新获取");
			// The button becomes clickable again only when the countdown ends.
			btnCode.setClickable(true);// 重新获得点击
		}
	}

	private void initView() {
		UserInfoEntity userInfo = new Gson().fromJson(SharedPreferencesUtil.getStringValue(DwydApplcation.context, "user"), UserInfoEntity.class);
		rl = findViewById(R.id.rl);
		titleRightButton = findViewById(R.id.btn_title_right);
		titleLeftButton = findViewById(R.id.btn_title_left);
		tv_deleteaccount_notice=findViewById(R.id.tv_deleteaccount_notice);
		titleCenterTextView = findViewById(R.id.title_center);
		titleCenterTextView.setText("注销账号");
		titleRightButton.setVisibility(View.GONE);
		Constant.User.TIME = new Constant().TIME;
		btnCode = findViewById(R.id.btnCode);
		btnOK = findViewById(R.id.btnOK);
		etMobile = findViewById(R.id.etMobile);
		etMobile.setText(SharedPreferencesUtil.getStringValue(this, "phone"));
		etCode = findViewById(R.id.etCode);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteAccountActivity.this.finish();
				DeleteAccountActivity.this.overridePendingTransition(0,R.anim.slide_out_right);
			}
		});
		/**
		 *<确定>按钮点击后事件处理
		 */
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when both fields are non-empty, and
				// deleteAccount runs only from its positive button.
				if (checkInput()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DeleteAccountActivity.this, AlertDialog.THEME_HOLO_LIGHT);// 创建对话框构建器
					builder.setMessage(getResources().getString(
							R.string.deleteaccount));// 设置参数
					builder.setCancelable(true);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 点击“确定”按钮事件处理
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAccount();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();// 显示对话框

				}

			}
		});
		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked here, while getCode sends the untrimmed text.
				if (etMobile.getText().toString().trim().length() == 0) {
					Toast.makeText(DeleteAccountActivity.this, "手机号不能为空",
							Toast.LENGTH_SHORT).show();// 提示请输入手机号
					return;
				} else {
					getCode();// 获取验证码网络请求
				}
			}
		});
	}

	@Override
	public void onEventMainThread(EventBean eventbean) {
		// The logout and SMS keys are checked in two separate if-chains, so one event goes through
		// both, matching at most one key in each.
		if (eventbean.getKey().equals("logout_user")) {// 账户销毁
			JSONObject jsonObject = (JSONObject) eventbean.getmObject();
			if (jsonObject.optString("logout_time") != null) {
				tv_deleteaccount_notice.setText("您的账号将于"+jsonObject.optString("logout_time")+"完成注销，在此之前你可继续登录此账号，也可以在[我的设置]中撤销注销。");
				tv_deleteaccount_notice.setVisibility(View.VISIBLE);
				// Hiding rl removes the input form once the logout time is shown.
				rl.setVisibility(View.GONE);

				// The notice is saved through SharePrefsUtil under "deleteAccountDate", while this
				// screen reads its values through SharedPreferencesUtil.
				SharePrefsUtil.setValue(this, "deleteAccountDate", "该账号将于"+jsonObject.optString("logout_time")+"完成注销");
			}
		} else if (eventbean.getKey().equals("logout_usererror")) {
			Toast.makeText(this, eventbean.getValue(), Toast.LENGTH_SHORT).show();
		}
		if (eventbean.getKey().equals("smscode")) {// 验证码
			JSONObject jsonObject = (JSONObject) eventbean.getmObject();
			if (jsonObject.optString("sms_sn") != null) {
				smssn=jsonObject.optString("sms_sn");
				smscode=jsonObject.optString("sms_code");
				// The code from the reply is filled into the field, so the user need not type it.
				etCode.setText(smscode);

				// The countdown starts only after a successful reply, so btnCode stays clickable
				// until the first tick.
				timeCount.start();// 开始计时
			}
		} else if (eventbean.getKey().equals("smscodeerror")) {
			Toast.makeText(this, eventbean.getValue(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 再次确认账号销毁
	 */
	private void deleteAccount() {
		// One timestamp string is used for both the signature and the sent "time" parameter so the
		// two match.
		String time = String.valueOf(new Constant().TIME);// 时间戳
		// The signed parts mirror the sent parameters (api, time, mobile, sms_code, sms_sn), and
		// the reply is routed to onEventMainThread under the "logout_user" key.
		CommonRequest
				.request(this,
						BUildConfigNew.getDynimicRequestUrlsForToken(
								"logout_user",
								"sign",
								BUildConfigNew.getSignForToken(
										"api=logout_user",
										"time=" + time,
										"mobile=" + etMobile.getText().toString().trim(),
										"sms_code=" + etCode.getText().toString().trim(),
										"sms_sn=" + smssn),// 和参数相关
								"time", time, 
								"mobile", etMobile.getText().toString().trim(),
								"sms_code", etCode.getText().toString().trim(),
								"sms_sn", smssn),
						"logout_user");
	}
	
	private void getCode() {
		String time = String.valueOf(new Constant().TIME);// 时间戳
		// Same signing pattern with sms_type logout_member_info; the reply arrives under the
		// "smscode" key.
		CommonRequest.request(
				this,
				BUildConfigNew.getDynimicRequestUrls(
						"sms_code",
						"sign",
						BUildConfigNew.getSign(
								"api=sms_code",
								"time=" + time,
								"sms_type=logout_member_info",
								"mobile=" + etMobile.getText().toString()),// 和参数相关
						"time", time, "sms_type", "logout_member_info"
								, "mobile",
						etMobile.getText().toString()), "smscode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * @Title: checkInput
	 * @Description: 对发送数据进行非空检查
	 */
	private Boolean checkInput() {

		// Fields are checked in order and the first empty one shows a toast and returns false, so
		// at most one message appears per tap.
		if (etMobile.getText().toString().trim().length() == 0) {
			Toast.makeText(DeleteAccountActivity.this, "手机号不能为空",
					Toast.LENGTH_SHORT).show();// 提示请输入手机号
			return false;
		}
		else if (etCode.getText().toString().trim().length() == 0) {
			Toast.makeText(DeleteAccountActivity.this, "验证码不能为空",
					Toast.LENGTH_SHORT).show();// 提示请输入验证码
			return false;
		} else {
			return true;
		}
	}
}
