/*
 * Shows one paged list of repair orders, or of decoration orders when the activity's "index" extra
 * is 4, filtered by a state taken from the fragment's "id" argument. refreshData builds a signed
 * URL from page and tag, and request fetches it on a worker thread and parses the items into
 * itemList. It then posts to MHandler, whose setData binds the list to the adapter. Pull-down
 * resets page to 1 and replaces the rows, while pull-up increments page and appends. EventBus
 * events from other screens reload the list or show a toast, and itemList and page are shared by
 * the main thread and the worker thread.
 */
package com.elnolio.commonapp.ui.listfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.RepairDetailInfoActivity;
import com.elnolio.commonapp.activity.renovation.RenovationDetailInfoActivity;
import com.elnolio.commonapp.adapter.RepairListAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CustomHttpUrlConnection;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LaunchRepairListFragment extends Fragment implements AdapterView.OnItemClickListener{
	   /**
	    * Rows parsed from the server's "items" array, each a map of field name to value. Page 1
	    * replaces it, later pages append to it, and the adapter and item clicks both read it.
	    */
	   ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based page sent with every request. Pull-up increments it, while pull-down and reload
	 * events set it back to 1.
	 */
	int page = 1;
	/**
	 * What codes tell MHandler: GET_NEWS_DATA rebinds the list, and GET_NEWS_DATA_NOMORE shows a
	 * toast and stops the spinner.
	 */
	protected static final int GET_NEWS_DATA = 10001;
	protected static final int GET_NEWS_DATA_NOMORE = 10002;
	private RepairListAdapter newAdapter;
	private TextView searchNull;
	/**
	 * State filter sent as "state" in every request. It also suffixes the event keys this tab
	 * reacts to, so each tab only handles its own cancel and backout events.
	 */
	private String tag;
	/**
	 * The value 4 switches both the request API and the detail screen to decoration orders.
	 */
	int index;
	public MHandler mHandler = new MHandler();

	private ViewGroup mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events stop reaching a destroyed fragment.
        EventBus.getDefault().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mView != null) {
			mView.removeAllViewsInLayout();
		}
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_common,
				container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getInt gives 0 when "id" is absent, so tag becomes "0".
		tag = String.valueOf(getArguments().getInt("id"));
		index = getActivity().getIntent().getIntExtra("index", 0);
		System.out.println("dwydlog--tag----" + tag + "---index---" + index);
		// initView must run before refreshData, because setData, reached through the handler, uses
		// the list view and searchNull that initView creates.
		initView();
		refreshData();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads a tab each time it becomes visible, unless a refresh is already running. Before
		// initView the list view is null and nothing happens, and onActivityCreated does the first
		// load.
		if (isVisibleToUser) {
			if (mPullRefreshListView != null && !mPullRefreshListView.isRefreshing()) {
				mPullRefreshListView.setRefreshing(true);
				// The served pull-to-refresh library's setRefreshing only shows the spinner.
				new MyOnRefreshListener(mPullRefreshListView).onPullDownToRefresh(mPullRefreshListView);
			}
		}
	}


	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	// This method will be called when a {@link EventBean} is posted
	 public void onEventMainThread(EventBean event) {
			 // Keys without the tag suffix, such as "repairs_comment" and "submitOrderReview", refresh every open tab.
			 // Each reload starts again at page 1, as a pull-down does.
			 if(event.getKey().equals("order_repairs_agree") || event.getKey().equals("order_repairs_refuse")){
				//工单同意或拒绝完成
				 page = 1;
				 refreshData();
			}
			 // Failure keys only show the server's message and leave the list as it is.
			 if(event.getKey().equals("order_repairs_agreeerror") || event.getKey().equals("order_repairs_refuseerror")){
				//工单同意或拒绝失败
				 String message = event.getValue();
				 Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			//取消工单
			 if(event.getKey().equals("cancelOrderRequest"+tag) || event.getKey().equals("order_repairs_backout"+tag) || event.getKey().equals("repairs_comment") || event.getKey().equals("submitOrderReview")){
				 
				 Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
				 page = 1;
				 refreshData();
				
			}
			 // With tag "2", the key "order_repairs_backout2error" shows this toast, while
			 // "order_repairs_backout2" reloads the list.
			 if(event.getKey().equals("order_repairs_backout"+tag+"error")){
				//撤销工单失败
				 String message = event.getValue();
				 Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			
		}
	class MHandler extends Handler {

		public MHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that comes after the fragment has left its screen finds no activity to show in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GET_NEWS_DATA:
				setData();
				break;
			// When a later page comes back empty, both this message and GET_NEWS_DATA are queued.
			// The toast is therefore followed by a rebind of the unchanged list.
			case GET_NEWS_DATA_NOMORE:
				Toast.makeText(getActivity(), "没数据了", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void refreshData() {
		// The community id is only sent with repair requests, not decoration ones.
		String id_community = SharePrefsUtil.getStringValue(getActivity(),
				"defaultPropertyId");
		String time = String.valueOf(new Constant().TIME);
		String url;
			
		// Each branch signs the same name=value pairs it puts in the URL. For example, page 2 with
		// tag "1" signs "page=2" and "state=1" along with the API name, time, "limit=20" and, for
		// repairs, the community id. Every page asks for 20 rows.
		if (index == 4) {
			// 装修工单
			String sign = BUildConfigNew.getSignForToken(
					"api=decoration_data_list", "time=" + time, "page=" + page,
					"state=" + tag, "limit=20");
			url = BUildConfigNew.getDynimicRequestUrlsForToken(
					"decoration_data_list", "sign", sign, "time", time,
					"page", String.valueOf(page), "state", tag,
					"limit", "20");
		} else {
			String sign = BUildConfigNew.getSignForToken(
					"api=repairs_data_list", "time=" + time, "page=" + page,
					"state=" + tag, "limit=20", "id_community=" + id_community);
			url = BUildConfigNew.getDynimicRequestUrlsForToken(
					"repairs_data_list", "sign", sign, "time", time,
					"page", String.valueOf(page), "state", tag,
					"limit", "20", "id_community", id_community);
		}
		request(url);
	}

	public void request(final String url) {
		// The blocking HTTP call runs on its own thread, and results reach the UI only through
		// mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String responseData = CustomHttpUrlConnection
							.getFromWebByHttpUrlConnection(url);

					System.out.println("dwydlog----responsedata==" + responseData);

					// A response that is not JSON, or that lacks "data" or "items", throws here or
					// below and ends in the catch block.
					JSONObject jsonObj = new JSONObject(responseData);

					String code = jsonObj.optString("code");
					JSONObject data_object = (JSONObject) jsonObj.opt("data");

					if (code.equals("0")) {

						// Page 1 replaces the whole list, so a pull-down or event reload drops
						// rows loaded earlier.
						if (page == 1) {
							itemList = new Gson()
									.fromJson(
											data_object.getString("items"),
											new TypeToken<ArrayList<HashMap>>() {
											}.getType());
						} else {
							ArrayList<HashMap<String, Object>> data = new Gson()
									.fromJson(
											data_object.getString("items"),
											new TypeToken<ArrayList<HashMap>>() {
											}.getType());
							
							if(data != null && data.size() !=0){
								itemList.addAll(data);
							}else{
								mHandler.sendEmptyMessageDelayed(
										GET_NEWS_DATA_NOMORE, 800);
							}

						}

						// Rebinding waits 800 ms after parsing.
						mHandler.sendEmptyMessageDelayed(GET_NEWS_DATA, 800);
					} else {
						// A non-zero code still rebinds the current list so the spinner stops. An
						// "ex_do" of "relogin" also clears the stored user and opens the login
						// screen.
						mHandler.sendEmptyMessageDelayed(GET_NEWS_DATA, 800);
						if (data_object.optString("ex_do") != null
								&& data_object.optString("ex_do").equals(
										"relogin")) {
							// 清除用户信息并跳转登录页面重新登录
							SharedPreferencesUtil.setValue(getActivity(),
									"user", null);
							Intent intent = new Intent(getActivity(),
									UserLoginActivityNew.class);
							getActivity().startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure only stops the spinner with the no-more-data toast and leaves
					// itemList unchanged.
					mHandler.sendEmptyMessageDelayed(GET_NEWS_DATA_NOMORE, 800);

				}

			}
		}).start();
	}

	
	protected void setData() {
		if (itemList != null && itemList.size() > 0) {
			// The first non-empty result creates the adapter and attaches it, and later results
			// reuse it and notify it.
			if (newAdapter == null) {
				newAdapter = new RepairListAdapter(getActivity());
				newAdapter.setNews(itemList, tag);
				mPullRefreshListView.setAdapter(newAdapter);
			} else {
				newAdapter.setNews(itemList, tag);
				newAdapter.notifyDataSetChanged();
			}

			// The index is passed on after the rows on every bind.
			newAdapter.setIndex(index);
			searchNull.setVisibility(View.GONE);
			mPullRefreshListView.setEmptyView(searchNull);
			mPullRefreshListView.onRefreshComplete();
		} else {
			// With no rows the adapter is still given the empty list, so old rows disappear, and
			// the tappable retry message is shown.
			if (newAdapter != null) {
				newAdapter.setNews(itemList, tag);
				newAdapter.notifyDataSetChanged();
			}
			searchNull.setVisibility(View.VISIBLE);
			mPullRefreshListView.setEmptyView(searchNull);
			mPullRefreshListView.onRefreshComplete();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Repeated taps in quick succession are ignored.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		if (index == 4) {
			Intent intent = new Intent(getActivity(),
					RenovationDetailInfoActivity.class);
			// Positions are one ahead of itemList, because the pull-to-refresh list's first
			// position is its header. For example, tapping position 3 opens itemList.get(2).
			intent.putExtra("id", itemList.get(position - 1).get("id")
					.toString());
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					RepairDetailInfoActivity.class);
			intent.putExtra("id", itemList.get(position - 1).get("id")
					.toString());
			startActivity(intent);
		}

	}

	private void initView() {

		// This text view serves as both the empty view and a tap-to-retry button.
		searchNull = new TextView(getActivity());
		searchNull.setText(getActivity().getResources().getString(
				R.string.data_fail_to_refresh));
		searchNull.setTextSize(20f);
		searchNull.setTextColor(getActivity().getResources().getColor(
				R.color.gray_deep));
		searchNull.setGravity(Gravity.CENTER);

		mPullRefreshListView = mView
				.findViewById(R.id.pullrefreshview);
		mPullRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));
		mPullRefreshListView.setOnItemClickListener(this);

		// Tapping hides the message and reloads page 1 through the same path as a pull-down.
		searchNull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchNull.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.setRefreshing(true);
				// The served pull-to-refresh library's setRefreshing only shows the spinner.
				new MyOnRefreshListener(mPullRefreshListView).onPullDownToRefresh(mPullRefreshListView);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Stops any spinner still showing when the fragment resumes.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * The constructor ignores its argument, and every method works on the fragment's own fields.
	 * Instances created for the visibility reload and the retry tap therefore act exactly like the
	 * registered one.
	 */
	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		
		public MyOnRefreshListener(PullToRefreshListView pullRefreshListView) {

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to page 1 makes request replace itemList instead of appending to it.
			page = 1;
			// Do work to refresh the list here.
			String label = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// The header label shows the current date and time as the last update.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					getResources().getString(R.string.recently_update) + label);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Do work to refresh the list here.
			page++;

			// The page number was already incremented, so request appends the new rows.
			refreshData();
		}

	}

}
