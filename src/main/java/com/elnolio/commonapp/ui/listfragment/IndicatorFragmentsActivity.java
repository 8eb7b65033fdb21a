/*
 * Hosts a LaunchParentFragment under a title bar whose text depends on the "index" extra (1 to 4;
 * any other value keeps the layout's text), and the left title button closes the screen with a
 * slide-out-right exit.
 */
package com.elnolio.commonapp.ui.listfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseActivity;

public class IndicatorFragmentsActivity extends BaseActivity{
	/** 标题控件 **/
	private Button titleLeftButton;
	private TextView titleCenterTextView;

	private LaunchParentFragment listFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentlist);
		
		titleLeftButton= findViewById(R.id.btn_title_left);
		titleCenterTextView = findViewById(R.id.title_center);
		
		listFragment = new LaunchParentFragment();
		int index = getIntent().getIntExtra("index", 0);
		if( index ==1){ 
			titleCenterTextView.setText("报事报修");
		}else if( index ==2){
			titleCenterTextView.setText("业主认证");
		}else if( index ==3){
			titleCenterTextView.setText("社区公告");
		}else if( index ==4){
			titleCenterTextView.setText("装修申请");
		}
		// The fragment fills R.id.ll_frameLayout; the transaction is committed asynchronously.
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_frameLayout, listFragment).show(listFragment).commit();
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IndicatorFragmentsActivity.this.finish();
				// Called right after finish so the exit uses the slide-out-right animation with no
				// enter animation.
				overridePendingTransition(0, R.anim.slide_out_right);
			}
		});
	}
}
