/*
 * Shows a paged, pull-to-refresh notice list for the user's default community. Requests go out
 * through CommonRequest, and their results come back as EventBus events keyed "noticedatalist" or
 * "noticedatalisterror", so the fragment registers in onCreate and unregisters in onDestroy. The
 * refresh listener, refreshData and the event handler share page and isPullUp. A pull-down resets
 * to page 1, a pull-up moves to the next page, and page-1 results replace itemList while later
 * pages are appended. setData rebinds the adapter and shows the empty-state text, which also
 * serves as a login or retry button.
 */
package com.elnolio.commonapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.adapter.CommonListAdapter;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	
	private View mView;
	/**
	 * The adapter receives this list through setNews, and onItemClick indexes into it. It is
	 * cleared in place rather than replaced.
	 */
	private final ArrayList<CommonItemsBean> itemList = new ArrayList<CommonItemsBean>();
	private PullToRefreshListView mPullRefreshListView;
	private CommonListAdapter newAdapter;
	private TextView searchNull;
	/**
	 * Page number of the next or current request, starting at 1.
	 */
	int page = 1;
	boolean isPullUp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(
				R.layout.activity_layout_notificationlist2, container, false);
		
		mPullRefreshListView = mView.findViewById(R.id.pullrefreshview);
        
        mPullRefreshListView.setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));	
        searchNull = mView.findViewById(R.id.result_null);
        mPullRefreshListView.setOnItemClickListener(this);
        searchNull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The login-prompt text set by refreshData or on logout makes this view open the
				// login screen. Any other text makes it a retry that shows the list again and
				// reloads page 1.
				if (searchNull.getText() != null && searchNull.getText().toString().equals("请先登录")) {
					Intent intent = new Intent(getActivity(),
							UserLoginActivityNew.class);
					startActivity(intent);
				} else {
					searchNull.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mPullRefreshListView.setRefreshing(true);
					// The served pull-to-refresh library's setRefreshing only shows the spinner.
					new MyOnRefreshListener(mPullRefreshListView).onPullDownToRefresh(mPullRefreshListView);
				}
			}
		});
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load, using the non-pull request path.
		refreshData(false);
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * With a user and a stored default community, a signed request for the current page is sent. A
	 * user without a community, or no user at all, gets a prompt text and an immediate setData, so
	 * the list or empty view is refreshed without a request.
	 */
	private void refreshData(boolean isPullRefresh) {
		String defaultPropertyId = SharePrefsUtil.getStringValue(getActivity(), "defaultPropertyId");
		if (Constant.user != null && defaultPropertyId != null) {
			String timeforToken = String.valueOf(new Constant().TIME);
			// The signature covers the same api, time, id_community, page and limit (20) values
			// that are also sent as query parameters. Both must change together.
			String url = BUildConfigNew.getDynimicRequestUrlsForToken(
					"notice_data_list",
					"sign",
					BUildConfigNew.getSignForToken("api=" + "notice_data_list",
							"time=" + timeforToken,
							"id_community=" + defaultPropertyId,
							"page=" + page, "limit=" + 20), "time",
					timeforToken, "id_community", defaultPropertyId, "page",
					String.valueOf(page), "limit", "20");

			if (isPullRefresh) {
				CommonRequest.requestPullRefresh(getActivity(), url,
						"noticedatalist");
			} else {
				CommonRequest.request(getActivity(), url,
						"noticedatalist");
			}
		} else if (Constant.user != null) {
			mPullRefreshListView.onRefreshComplete();
			searchNull.setText("请先添加社区");
			setData();
		} else {
			mPullRefreshListView.onRefreshComplete();
			searchNull.setText("请先登录");
			setData();
		}
	}
	
	/**
	 * Its name makes EventBus deliver events here on the main thread. Each event key is checked on
	 * its own, so one event can match only the branch for its key.
	 */
	public void onEventMainThread(EventBean event) {

		if (event.getKey().equals("noticedatalist")) {
			try {
				// Page 1 clears the list before parsing. If parsing then throws, the list shows
				// empty and an error toast appears.
				if (page == 1) {
					itemList.clear();
				}
				JSONArray jsonarr = ((JSONObject) event.getmObject())
						.getJSONArray("items");
				if (jsonarr != null) {
					ArrayList<CommonItemsBean> newItems = new Gson().fromJson(
							jsonarr.toString(),
							new TypeToken<ArrayList<CommonItemsBean>>() {
							}.getType());
					// The no-more-data toast appears only for pull-up loads. An empty first page
					// just shows the empty view.
					if ((newItems == null || newItems.size() == 0) && isPullUp) {
						Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT)
								.show();
					}
					itemList.addAll(newItems);
				}
				setData();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
				setData();
			}
		} else if (event.getKey().equals("noticedatalisterror")) {
			// A failed pull-up steps back, so the next pull-up asks for the same page again.
			if (isPullUp && page > 1) {
				page--;
			}
			String error = event.getValue();
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		}
		// Switching community resets paging and reloads the first page of the new list.
		if (event.getKey().equals("updateUserCommunitys")) {
			// Another community's list starts at page 1, as a pull-down does.
			isPullUp = false;
			page = 1;
			refreshData(false);
		}
		// Logout drops the loaded notices and turns the empty view into the login prompt.
		if (event.getKey().equals("logout")) {
			System.out.println("dwydlog--logout---");
			itemList.clear();
			searchNull.setText("请先登录");
			setData();
		}
	}
	
	/**
	 * Both branches give the list the empty view and end the refresh spinner. The adapter is set
	 * again each time, even when it already exists.
	 */
	protected void setData(){
		System.out.println("dwydlog---setdata----notice--"+itemList.size()+"------"+mPullRefreshListView);
		if (itemList != null && itemList.size() > 0) {
			if (newAdapter == null) {
				newAdapter = new CommonListAdapter(getActivity());
				newAdapter.setNews(itemList);
			} else {
				newAdapter.setNews(itemList);
				newAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.setAdapter(newAdapter);
			searchNull.setVisibility(View.GONE);
			mPullRefreshListView.setEmptyView(searchNull);
		}else{
			if (newAdapter != null) {
				newAdapter.notifyDataSetChanged();
			}
			searchNull.setVisibility(View.VISIBLE);
			mPullRefreshListView.setEmptyView(searchNull);
		}
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeated taps are ignored.
		if (CommonUtil.isFastDoubleClick())
			return;

		Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
		// Positions are offset by one from itemList. Example: the row reported at position 1 is
		// itemList index 0.
		intent.putExtra("notice", itemList.get(position - 1));
		startActivity(intent);
	}
	class MyOnRefreshListener implements
	PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * The list view argument is not kept. Callbacks get the view as their parameter.
		 */
		public MyOnRefreshListener(PullToRefreshListView listView) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isPullUp = false;
			page = 1;
			String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			// Shows the time of this pull-down, as date and abbreviated time, in the header label.
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.recently_update)+label);
			refreshData(true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isPullUp = true;
			// The page advances before the request. The error branch in onEventMainThread steps it
			// back if the load fails.
			page++;
			refreshData(true);
		}
		
		
	}
}
