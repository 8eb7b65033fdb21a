/*
 * Shows the user's communities in a pull-to-refresh list and keeps it current from server events.
 * refreshData sends a signed community_data_list request through CommonRequest. The reply arrives
 * later in onEventMainThread as an EventBean keyed with that name, or with error appended. A good
 * reply is parsed with Gson, has state "2" entries moved to the front, and goes to setData. Add,
 * set and delete events call refreshData again, and set and delete also call
 * CommonRequest.initSqlData.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.CommunityListAdapter;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ManageCommunityActivity extends BaseEventActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullRefreshListView;
	private CommunityListAdapter newAdapter;

    private TextView searchNull;
    private View mCustomView;

	private Button titleLeftButton;
	private TextView titleCenterTextView;
	private Button btnAdd;
	
	private String content;
	private ArrayList<CommunityListItemBean> itemList;

    private static final int SUBMIT_SUCCESS = 1;
    private static final int SUBMIT_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_manage_village);
		initview();
        refreshData();
	}
	
	/**
	 * Called from onCreate, from a pull-down and after add, set or delete events. The time string
	 * is signed together with the api name, and both go into the URL, so the signature and the
	 * query carry the same time value.
	 */
	private void refreshData(){
        String time=String.valueOf(new Constant().TIME);
        String sign= BUildConfigNew.getSignForToken("api="+"community_data_list", "time="+time);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("community_data_list", "sign", sign, "time", time);
        CommonRequest.request(ManageCommunityActivity.this,url, "community_data_list");
	}
	
	/**
	 * Creates the adapter on the first successful load. Later loads hand the new list to the
	 * existing adapter, so the ListView keeps one adapter for the activity's life.
	 */
	protected void setData() {
		if(newAdapter == null){
			newAdapter = new CommunityListAdapter(this,itemList);
			mPullRefreshListView.setAdapter(newAdapter);
		}else{
			newAdapter.setNews(itemList);
			newAdapter.notifyDataSetChanged();
		}

        // searchNull is hidden here and then registered as the empty view, so the list decides
        // when it shows; onRefreshComplete stops the pull-down indicator.
        searchNull.setVisibility(View.GONE);
        mPullRefreshListView.setEmptyView(searchNull);
		mPullRefreshListView.onRefreshComplete();
	}

	private void initview() {
		mPullRefreshListView = findViewById(R.id.pullrefreshview);

		searchNull = new TextView(this);
        searchNull.setText(getResources().getString(R.string.data_fail_to_refresh));
        searchNull.setTextSize(20);
        searchNull.setTextColor(getResources().getColor(R.color.common_grey));
        searchNull.setGravity(Gravity.CENTER);

        btnAdd = findViewById(R.id.btnAdd);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        titleCenterTextView.setText("我的小区");
        mPullRefreshListView.setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));
        mPullRefreshListView.setOnItemClickListener(this);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManageCommunityActivity.this.finish();
                ManageCommunityActivity.this.overridePendingTransition(0,R.anim.slide_out_right);
            }
        });
		
		btnAdd.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(ManageCommunityActivity.this, EditVillageOrUserInfoActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onEventMainThread(EventBean event){
		// Both add events reload the list, so a newly added community appears without a manual
		// pull.
		if(event.getKey().equals("communityaddsuccess")||event.getKey().equals("childcommunityaddsuccess")){
			refreshData();
		}
		if(event.getKey().equals("community_data_list")){
			// The indicator is stopped before parsing, so it ends even when the event holds no
			// array; in that case setData is skipped and the old list stays on screen.
			mPullRefreshListView.onRefreshComplete();
			JSONArray json = (JSONArray) event.getmObject();
			if (json !=null){
				itemList = new Gson().fromJson(json.toString(),new TypeToken<ArrayList<CommunityListItemBean>>(){}.getType());
				if(itemList != null){
					// 状态为 "2" 的小区移到列表最前面
					for (int i = 0; i < itemList.size(); i++) {
						// Moving item i to index 0 shifts items 0 to i-1 down by one, so the next
						// unchecked item stays at i+1 and none is skipped. State "2" items end up
						// in reverse of their original order: states 1, 2a, 1, 2b become 2b, 2a,
						// 1, 1.
						if(itemList.get(i).getState().equals("2")){
							CommunityListItemBean listBean = itemList.get(i);
							itemList.remove(i);
							itemList.add(0,listBean);
						}
					}
				}
				setData();
			}
		}else if(event.getKey().equals("community_data_listerror")){
			mPullRefreshListView.onRefreshComplete();
			// The error text carried in the event value is shown as is.
			Toast.makeText(this,event.getValue(),Toast.LENGTH_SHORT).show();
		}
		if(event.getKey().equals("community_set_option")){
			Toast.makeText(this,"设置成功",Toast.LENGTH_SHORT).show();
			//如果设置成功，需要重新获取数据库
			CommonRequest.initSqlData(this);
			refreshData();
		}else if(event.getKey().equals("community_set_optionerror")){
			Toast.makeText(this,event.getValue(),Toast.LENGTH_SHORT).show();
		}
		if(event.getKey().equals("community_set_del")){
			Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
			// Deletion reloads the list before rebuilding the local data, the reverse of the order
			// used for the set event above.
			refreshData();
			CommonRequest.initSqlData(this);
		}else if(event.getKey().equals("community_set_delerror")){
			Toast.makeText(this,event.getValue(),Toast.LENGTH_SHORT).show();
		}
	}
	
	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		public MyOnRefreshListener(PullToRefreshListView refreshableView) {

		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Stamps the loading header with the current date and time in abbreviated form, then
			// reloads; the indicator stops when the reply event arrives.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.recently_update) + label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
