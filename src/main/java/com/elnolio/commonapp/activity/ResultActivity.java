/*
 * Shows the confirmation after a request is submitted, with the intent extra "index" choosing the
 * wording and where the history link goes: 1 for repairs, 2 for renovation. The repair history
 * link opens the unfiltered repair list. The renovation link opens the tabbed screen at tab 4 with
 * tab data read from shared preferences. The close button, OK, Back and Home all finish the
 * screen.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CategaryTabBean;
import com.elnolio.commonapp.ui.listfragment.IndicatorFragmentsActivity;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ResultActivity extends BaseActivity implements OnClickListener{
	/**提交结果*/
	private TextView tvhistory,tvNotice;
	private ImageView btnclose;
	private Button btnOk;
	
	/**
	 * Defaults to 0, for which the history link opens nothing and the layout's own texts stay.
	 */
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_result);
		initview();
	}
	
	private void initview() {

		//index 1维修提交成功
		//index 2装修提交成功
		index =  getIntent().getIntExtra("index", 0);
		btnOk = findViewById(R.id.btnOk);
		btnclose = findViewById(R.id.btnclose);
		tvhistory = findViewById(R.id.tvhistory);
		tvNotice =  findViewById(R.id.tvNotice);
		// Only the renovation case replaces the texts; index 1 keeps the layout's repair wording.
		if(index==2){
			tvNotice.setText("您的装修申请已成功提交，请耐心等待...");
			tvhistory.setText("查看历史装修 >>");
		}
	
		tvhistory.setOnClickListener(this);
		btnclose.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtil.isFastDoubleClick()) {// 如果是快速双击则不执行
			return;
		}
		switch (v.getId()) {
		case R.id.tvhistory:
			if(index==1){
				// No "index" extra is passed, so the repair list shows orders in every state.
				Intent intent = new Intent(ResultActivity.this, RepairListActivity.class);
				startActivity(intent); 
			}else if(index==2){
				ArrayList<CategaryTabBean> data = new ArrayList<CategaryTabBean>();
				// 内页要这个装修类型  从缓存  拿
				String TabRenovationData = SharePrefsUtil.getStringValue(this,
						"TabRenovationData");
				// Cached tab data is decoded only when it is non-blank; otherwise an empty list is
				// passed on.
				if(TabRenovationData!=null&&TabRenovationData.trim().length()>0){
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<CategaryTabBean>>() {}.getType(); 
					data = gson.fromJson(TabRenovationData, type);
				}
				Intent intent = new Intent(ResultActivity.this, IndicatorFragmentsActivity.class);
				intent.putExtra("index", 4);
				intent.putExtra("taglist",data);
				startActivity(intent); 
			}

			break;
		case R.id.btnclose:
			finish();
		    // Only the close button plays the slide-out animation; OK finishes with the default
		    // transition.
		    overridePendingTransition(0, R.anim.slide_out_right);
			break;
		case R.id.btnOk:
			finish();
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// Checking a repeat count of 0 acts on the first press only, and returning true keeps the
		// default key handling from also running.
		if ((KeyEvent.KEYCODE_HOME == keyCode || KeyEvent.KEYCODE_BACK == keyCode)
				&& event.getRepeatCount() == 0) {
			Log.e("", "dwydlog-------home-----");
			// 监听到按下了home键或返回键
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};


}
