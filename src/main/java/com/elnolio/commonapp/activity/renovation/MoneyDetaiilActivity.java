/*
 * Shows two lists of renovation fee items passed in through the Intent, adds their amounts into
 * one total line and, in refund mode, lets the user pick a refund method and submit a refund
 * request. onCreate calls initView, which reads the extras and wires the views, before initData,
 * which builds the adapters and the total. Submitting goes through opMoneyCommit, which signs and
 * sends the request with CommonRequest. The reply comes back as an EventBean through EventBus to
 * onEventMainThread, keyed "requestRefund" or "requestRefunderror". The registration made in
 * onCreate is undone in onDestroy.
 */
package com.elnolio.commonapp.activity.renovation;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;
import com.elnolio.commonapp.adapter.MoneyDetailAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.RenovationMoneyBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.widget.ProgressBarWidget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MoneyDetaiilActivity extends BaseActivity implements View.OnClickListener {
	 
	private Button btntitleleft, btntitleright, btncommit;
	ListView listview,listview2;
	private TextView titleCenterTextView,tvTotalMoney;
	MoneyDetailAdapter adapter,adapter2;
	RadioButton radioButton1,radioButton2;
	ArrayList<RenovationMoneyBean> moneyBeanList1 = new ArrayList<RenovationMoneyBean>();
	ArrayList<RenovationMoneyBean> moneyBeanList2 = new ArrayList<RenovationMoneyBean>();
	LinearLayout llbackmode;
	/**
	 * The radio listeners set this to "1" or "2", and onClick refuses to submit while it still
	 * holds "0".
	 */
	String backFeeType="0";//退费方式，"0" 表示未选择
	/** 进度条 */
	private ProgressBarWidget mProgressBarWidget;
	String  id_decoration;
	/**
	 * Selects the screen mode. 3 is a read-only fee total, and 4 is the refund total with the
	 * refund controls. Any other value keeps the layout's default visibility and leaves the total
	 * text unset.
	 */
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovation_money_edit);
		// Registration lets onEventMainThread receive the refund reply that CommonRequest posts.
		EventBus.getDefault().register(this);
		initView();
		initData();
	}
	
	void initView() {
		id_decoration = getIntent().getStringExtra("id_decoration");
		index = getIntent().getIntExtra("index",0);
		// Either list may be null when the extra is absent. The sums in initData check for null,
		// while the adapters get the value as it is.
		moneyBeanList1 = (ArrayList<RenovationMoneyBean>) getIntent().getSerializableExtra("moneyBeanList1");
		moneyBeanList2 = (ArrayList<RenovationMoneyBean>) getIntent().getSerializableExtra("moneyBeanList2");

		btntitleleft = findViewById(R.id.btn_title_left);
		btntitleright = findViewById(R.id.btn_title_right);
		btntitleright.setText("+新增");
		titleCenterTextView = findViewById(R.id.title_center);
		titleCenterTextView.setText("费用详情");
		tvTotalMoney = findViewById(R.id.tvTotalMoney);
		listview = findViewById(R.id.lvMoney1);
		listview2 = findViewById(R.id.lvMoney2);
		btncommit= findViewById(R.id.btncommit);
		radioButton1 = findViewById(R.id.radiobutton1);
		radioButton2 = findViewById(R.id.radiobutton2);
		llbackmode = findViewById(R.id.llbackmode);
		// Read-only mode hides the add button, the refund-method section and the commit button.
		if (index == 3) {
			btntitleright.setVisibility(View.GONE);
			llbackmode.setVisibility(View.GONE);
			btncommit.setVisibility(View.GONE);
		}
		// Refund mode still hides the add button but shows the method choice and the commit
		// button.
		if (index == 4) {
			btntitleright.setVisibility(View.GONE);
			llbackmode.setVisibility(View.VISIBLE);
			btncommit.setVisibility(View.VISIBLE);
		}
		
		btncommit.setOnClickListener(this);
		btntitleleft.setOnClickListener(this);
		btntitleright.setOnClickListener(this); 
		
		// Each listener acts only when its button becomes checked, so backFeeType holds the value
		// of the button checked last.
		radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					backFeeType = "1";
				}
			}
		});
		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									backFeeType = "2";
								}
							}
						});
	}

	void initData() {
		// Adapters are created on the first call and reused on later calls through setData.
		if (adapter == null) {
			adapter = new MoneyDetailAdapter(this, moneyBeanList1);
			listview.setAdapter(adapter);
		} else {
			adapter.setData(moneyBeanList1);
		}
		if (adapter2 == null) {
			adapter2 = new MoneyDetailAdapter(this, moneyBeanList2);
			listview2.setAdapter(adapter2);
		} else {
			adapter2.setData(moneyBeanList2);
		}
		
		// Commas are stripped before parsing, so "1,200.50" adds 1200.5. Both lists feed one
		// total, and a double prints whole sums with ".0", so 1200 shows as "1200.0".
		double totalMoney = 0;
		if (moneyBeanList1 != null) {
			for (int i = 0; i < moneyBeanList1.size(); i++) {
				String moneyStr=moneyBeanList1.get(i).getMoney_ex().replaceAll(",", "");
				totalMoney += Double.valueOf(moneyStr);
			}
		}
		if (moneyBeanList2 != null) {
			for (int i = 0; i < moneyBeanList2.size(); i++) {
				String moneyStr=moneyBeanList2.get(i).getMoney_ex().replaceAll(",", "");
				totalMoney += Double.valueOf(moneyStr);
			}
		}
        // Only modes 3 and 4 write the label, with a fee-total or a refund-total prefix.
        if (index ==3) {
        	tvTotalMoney.setText("装修费用合计：" + totalMoney + " 元");
		}else if (index == 4) {
			tvTotalMoney.setText("装修退费合计：" + totalMoney + " 元");
		}
		
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps, so one double tap cannot send two refund requests.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
	
		case R.id.btn_title_left:// 返回
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);
			break;
		case R.id.btncommit:
			// Asks the user to choose a refund method before anything is sent.
			if (backFeeType.equals("0")) {
				Toast.makeText(this, "必选一项退费方式", Toast.LENGTH_SHORT).show();
			} else {
				opMoneyCommit(backFeeType); 
			}

			break;
		default:
			break;
		}
	}
	 /** 显示进度条 */
    private void showProgressDialog() {
        // The widget is created on the first show and reused afterwards.
        if (mProgressBarWidget == null) {
            mProgressBarWidget = new ProgressBarWidget(this, "提交中...");
        }
        // 显示进度条
        mProgressBarWidget.show();
    }
    /** 隐藏进度条 */
    private void hideProgressDialog() {
        if (mProgressBarWidget != null) {
            mProgressBarWidget.dismiss();
        }
    }
    
    
	/**
	 * type is backFeeType, "1" or "2". The same time, id_decoration and type values go into both
	 * the signature and the URL. The tag "requestRefund" is the key matched later in
	 * onEventMainThread.
	 */
	void opMoneyCommit(String type) {		//退费方式
		showProgressDialog();
        String time = String.valueOf(new Constant().TIME);
		String signStr = BUildConfigNew.getSignForToken("api=requestRefund", "time=" + time, "id_decoration=" + id_decoration, "type=" + type);
		String url = BUildConfigNew.getDynimicRequestUrlsForToken("requestRefund", "sign", signStr, "time", time, "id_decoration", id_decoration, "type", type);
		CommonRequest.request(this, url, "requestRefund");
	}   
	/**
	 * EventBus calls this on the main thread for every EventBean posted while the activity is
	 * registered. It hides the progress widget on any key, closes the screen on success, and shows
	 * the server's message on "requestRefunderror".
	 */
	public void onEventMainThread(EventBean event) {
        hideProgressDialog();
        if (event.getKey().equals("requestRefund")) { 
        	finish();
            Toast.makeText(MoneyDetaiilActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
        }
        if (event.getKey().equals("requestRefunderror")) {
        	Toast.makeText(MoneyDetaiilActivity.this, event.getValue(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
        // Unregisters before super.onDestroy, so no reply reaches a finished activity.
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
