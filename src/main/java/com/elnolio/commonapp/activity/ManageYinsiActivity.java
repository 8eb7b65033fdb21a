/*
 * Privacy management screen whose rows each open another page. Three rows start YsxyActivity with
 * an index extra of 3, 4 or 5, and one opens the system's application details settings for this
 * app. Every row tap goes through onClick, which drops taps that CommonUtil.isFastDoubleClick
 * flags as too quick. The title back button finishes with a slide-out animation.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.CommonUtil;

public class ManageYinsiActivity extends BaseActivity implements View.OnClickListener{


	private View mCustomView;
	private Button btntitleleft;
	private TextView titleCenterTextView;
	private RelativeLayout mUpdate;
	private RelativeLayout rl_clause;
	private RelativeLayout rl_agreement;
	private RelativeLayout rl_manage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_manageyinsi);
		
		btntitleleft = findViewById(R.id.btn_title_left);
		titleCenterTextView = findViewById(R.id.title_center);
		titleCenterTextView.setText("隐私管理");
		mUpdate = findViewById(R.id.rl_update);
		rl_agreement = findViewById(R.id.rl_agreement);
		rl_clause = findViewById(R.id.rl_clause);
		rl_manage = findViewById(R.id.rl_manage);
		
		rl_clause.setOnClickListener(this);
		rl_manage.setOnClickListener(this);
		rl_agreement.setOnClickListener(this);
		mUpdate.setOnClickListener(this);
		btntitleleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageYinsiActivity.this.finish();
                ManageYinsiActivity.this.overridePendingTransition(0,R.anim.slide_out_right);
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		
		// Returning early here stops a quick second tap from starting the same page twice.
		if (CommonUtil.isFastDoubleClick()) {
            return;
        }
		
		
		switch (v.getId()) {
		
		case R.id.rl_agreement: //服务协议
			Intent agreement = new Intent(ManageYinsiActivity.this, YsxyActivity.class);
			// The clause and update rows pass 3 and 5 instead; the index is the only value that
			// differs between these three rows.
			agreement.putExtra("index", 4);
			startActivity(agreement);
			overridePendingTransition(R.anim.push_forward_in, R.anim.push_forward_out);
			break;
		case R.id.rl_clause:
			Intent clause = new Intent(ManageYinsiActivity.this, YsxyActivity.class);
			clause.putExtra("index", 3);
			startActivity(clause);
			overridePendingTransition(R.anim.push_forward_in, R.anim.push_forward_out);
			break;
		case R.id.rl_manage://跳转到设置
			Intent localIntent = new Intent();  
			// The settings screen is started in a new task, and the package URI makes it open on
			// this app's own details page.
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
			localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));  
			startActivity(localIntent);  
			overridePendingTransition(R.anim.push_forward_in, R.anim.push_forward_out);
			break;
		case R.id.rl_update:
			Intent update = new Intent(ManageYinsiActivity.this, YsxyActivity.class);
			update.putExtra("index", 5);
			startActivity(update);
			overridePendingTransition(R.anim.push_forward_in, R.anim.push_forward_out);
			break;

		default:
			break;
		}
		
	}

}
