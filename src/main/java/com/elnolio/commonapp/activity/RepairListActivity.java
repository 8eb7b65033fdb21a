/*
 * Shows a paged list of repair orders, optionally filtered by a state from the launching intent,
 * and reloads it on pull-down, pull-up and related events. refreshData builds a signed request for
 * the current page and state. The reply comes back through onEventMainThread under the key
 * "repairs_data_list", where Gson decodes the items into itemList and setData hands them to the
 * adapter and ends the pull indicator. The page field is shared: the refresh listener sets or
 * advances it before each request, and the event handler uses it to replace or append rows and to
 * step back after a failed pull-up.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.RepairListAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairListActivity extends BaseEventActivity implements OnItemClickListener{
	

	private TextView searchNull;
	private TextView titleCenterTextView;
	private Button titleLeftButton;
	
	/**
	 * Holds the rows of every page loaded since the last page-1 load; this same list is passed to
	 * the adapter on each setData call.
	 */
	private final ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	private RepairListAdapter newAdapter;
	
	/**
	 * 1-based page number sent with each request, with 20 rows asked for per page.
	 */
	int page = 1;
	/**
	 * State filter from the intent extra "index"; -1 means the request carries no state parameter.
	 */
	int   state = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_repair_history);
		initview();
		refreshData(false);
	}
	
    @Override
	public void onEventMainThread(EventBean result) {
		if(result.getKey().equals("repairs_data_list")){
			
			try{
				// Page 1 replaces the rows instead of appending, so a pull-down or reload does not
				// show the same orders twice.
				if(page ==1){
					itemList.clear();
				}
				
				JSONObject dataobj = (JSONObject) result.getmObject();
				JSONArray el_dataarr = dataobj.getJSONArray("items");
				ArrayList<HashMap<String, Object>>  list = null;
				if(el_dataarr!=null){
					Gson gson = new Gson();
					// Raw HashMap type token, so each item object is decoded into a map keyed by
					// its JSON field names.
					Type type = new TypeToken<ArrayList<HashMap>>() {}.getType(); 
					 list = gson.
							fromJson(el_dataarr.toString(), type); 
					// A missing or empty page leaves itemList as it was; setData still runs below
					// so the pull indicator is released.
					if(list!=null&&list.size()!=0){
						itemList.addAll(list);
					}else{
						Toast.makeText(this, "没有数据了", Toast.LENGTH_SHORT).show();
					}
				}
				
				setData();
			}catch(Exception e){
				Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				setData();
			}
			
			
		}else if(result.getKey().equals("repairs_data_listerror")){
			// A failed load releases the pull indicator, and a failed pull-up asks for the same page next time.
			if(page>1){
				page--;
			}
			Toast.makeText(this, result.getValue(), Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}

		// After a comment or a cancel the list reloads from page 1, as a pull-down does.
		if(result.getKey().equals("repairs_comment")){
			page = 1;
			refreshData(false);
		}
		if(result.getKey().equals("order_repairs_backout")){
			Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
			page = 1;
			refreshData(false);
		}else if(result.getKey().equals("order_repairs_backouterror")){
			Toast.makeText(this, result.getValue(), Toast.LENGTH_SHORT).show();
		}
	}


	private void refreshData(boolean isPullRefresh) {
		String url;
		
	


		// With a state, the signature and URL both carry it; without one, both leave it out.
		if(state!=-1){//没有code  获取全部  有code 获取对应条件
			
			
	
			String time = (new Constant().TIME)+"";
			// The signature covers the same values the URL carries, e.g. page 2 and state 3 sign
			// "page=2" and "state=3" with "limit=20", so changing a URL parameter means changing
			// it here as well.
			String sign = BUildConfigNew.getSignForToken("api=repairs_data_list", "time="+time,"page="+page, "state="+state, "limit=20");
			
			
			url = 
					BUildConfigNew.getDynimicRequestUrlsForToken("repairs_data_list","sign",sign,"time", time,"page", 
							page+"","state", state+"","limit", "20");

		
		
		}else{
			
			
			String time = (new Constant().TIME)+"";
			String sign = BUildConfigNew.getSignForToken("api=repairs_data_list", "time="+time,"page="+page, "limit=20");
			
			
			url = 
					BUildConfigNew.getDynimicRequestUrlsForToken("repairs_data_list","sign",sign,"time", time,"page", 
							page+"", "limit", "20");
		}
		// Pull gestures and plain loads both pass "repairs_data_list", the key onEventMainThread
		// matches.
		if(isPullRefresh){
			CommonRequest.requestPullRefresh(this, url, "repairs_data_list");
		}else{
			CommonRequest.request(this, url, "repairs_data_list");
		}

	}
	
	/**
	 * Creates the adapter on the first non-empty data and reuses it afterwards; with no rows it
	 * empties an existing adapter and shows the empty-result view. Both branches end the pull
	 * indicator.
	 */
	protected void setData() {
		if (itemList != null && itemList.size() > 0) {
			if (newAdapter == null) {
				newAdapter = new RepairListAdapter(this);
				newAdapter.setNews(itemList,"");
				mPullRefreshListView.setAdapter(newAdapter);
			} else {
				newAdapter.setNews(itemList,"");
				newAdapter.notifyDataSetInvalidated();
			}
			searchNull.setVisibility(View.GONE);
			mPullRefreshListView.setEmptyView(searchNull);
			mPullRefreshListView.onRefreshComplete();

			
		} else {
			//清除listview数据
			if(newAdapter!=null){
				newAdapter.setNews(itemList,"");
				newAdapter.notifyDataSetInvalidated();
			}
			searchNull.setVisibility(View.VISIBLE);
			mPullRefreshListView.setEmptyView(searchNull);
			mPullRefreshListView.onRefreshComplete();
		}
	
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
		if (CommonUtil.isFastDoubleClick()) {// 如果是快速双击则不执行
			return;
		}
		
		Intent intent = new Intent(RepairListActivity.this, RepairDetailInfoActivity.class);
		// The pull-to-refresh list counts its loading header as position 0, so row N of itemList
		// sits at position N+1.
		intent.putExtra("id", itemList.get(position-1).get("id").toString());
	
		startActivity(intent);
  
    }
    
	private void initview() {
		// With no "index" extra the state stays -1 and every order is requested.
		state =  getIntent().getIntExtra("index", -1);
		mPullRefreshListView = findViewById(R.id.pullrefreshview);
		searchNull = this.findViewById(R.id.result_null);
		titleLeftButton = this.findViewById(R.id.btn_title_left);
		titleCenterTextView = this.findViewById(R.id.title_center);
		
		
        // States 0, 1, 4 and 3 each get their own title; any other value, including -1, gets the
        // general title.
        if(state==0){
        	titleCenterTextView.setText("待处理");
        }else if(state==1){
        	titleCenterTextView.setText("处理中");
        }else if(state==4){
        	titleCenterTextView.setText("待付款");
        }else if(state==3){
        	titleCenterTextView.setText("待评价");
        }else{
        	titleCenterTextView.setText("我的报修");
        }
		
		
		// 下拉刷新处理
		mPullRefreshListView.setOnRefreshListener(new MyOnRefreshListener(
				mPullRefreshListView));
		// 监听item点击事件
		mPullRefreshListView.setOnItemClickListener(this);
		
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    finish();
			    overridePendingTransition(0, R.anim.slide_out_right);
			}
		});
		
	}
	
	/**
	 *下拉刷新
	 */
	class MyOnRefreshListener implements
			OnRefreshListener2<ListView> {

		/**
		 * The passed list view is not kept; callbacks get the view as their argument.
		 */
		public MyOnRefreshListener(PullToRefreshListView mPullRefreshListView) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			// Resetting to page 1 makes the reply replace itemList instead of appending to it.
			page =1;
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME |
					DateUtils.FORMAT_SHOW_DATE |
					DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.recently_update)+ label);
			// 刷新数据
			refreshData(true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
	
			// Advances to the next page before requesting; a failed load steps it back.
			page++;
			refreshData(true);
		}

	}
}
