/*
 * Shows a paged document list for one type and the user's default community in a pull-to-refresh
 * list. Requests go through CommonRequest under the event key index + "notice_data_list" + tag,
 * and the answers come back as EventBus events to onEventMainThread, which parses "items" with
 * Gson and appends them to itemList, clearing it first for page 1. The same handler reacts to
 * "logout" and "updateUserCommunitys" events. Page and isPullUp follow the pull direction so that
 * an error on a pull-up can step the page back.
 */
package com.elnolio.commonapp.ui.listfragment;

import android.content.Intent;
import android.os.Bundle;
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

public class LaunchDangjianListFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ViewGroup mView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The same list object is handed to the adapter and is cleared and refilled in place.
	 */
	ArrayList<CommonItemsBean> itemList = new ArrayList<CommonItemsBean>();
	private CommonListAdapter newAdapter;
	private TextView searchNull;
	private String tag;
	/**
	 * Read from the host activity's "index" extra; together with tag it makes the event key, so
	 * each list reacts only to its own results.
	 */
	int index;

	/**
	 * 1-based page sent as the "page" parameter; pull-down resets it and pull-up raises it before
	 * requesting.
	 */
	int page = 1;
	boolean isPullUp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; EventBus delivers to onEventMainThread on the
		// main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null != mView) {
			mView.removeAllViewsInLayout();
		}
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_common,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tag = String.valueOf(getArguments().getInt("id"));
		// Unlike tag, this comes from the activity's intent rather than from the fragment
		// arguments.
		index = getActivity().getIntent().getIntExtra("index", 0);
		initView();
		refreshData(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 用户看见没有
			// Skipped before initView has built the list or while a refresh is already running;
			// otherwise each time the page becomes visible it reloads from page 1.
			if (mPullRefreshListView != null && !mPullRefreshListView.isRefreshing()) {// 不为空，则刷新数据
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

	public void onEventMainThread(EventBean bean) {
		if (bean.getKey().equals(index + "notice_data_list" + tag)) {

			try {
				// Cleared before parsing, so a page-one response that fails to parse leaves the
				// list empty and shows the empty view.
				if (page == 1) {
					itemList.clear();
				}
				// The payload must be a JSONObject with an "items" array; otherwise the exception
				// is caught below, an error toast is shown and the list is redrawn.
				JSONObject json = (JSONObject) bean.getmObject();
				JSONArray items = json.getJSONArray("items");
				if (items != null) {
					ArrayList<CommonItemsBean> newItems = new Gson().fromJson(
							items.toString(),
							new TypeToken<ArrayList<CommonItemsBean>>() {
							}.getType());
					// Only an empty pull-up page shows the no-more toast; an empty first page ends
					// in setData's empty view.
					if ((newItems == null || newItems.size() == 0)
							&& isPullUp == true) {
						Toast.makeText(getActivity(), "没有数据了", Toast.LENGTH_SHORT).show();
					}
					itemList.addAll(newItems);
				}
				setData();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
				setData();
			}

		} else if (bean.getKey().equals(index + "notice_data_list" + tag + "error")) {
			// A failed pull-up steps back, so the next pull-up asks for the same page again.
			if (isPullUp && page > 1) {
				page--;
			}
			String err = bean.getValue();
			Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
			// The error path keeps the current rows and only stops the spinner.
			mPullRefreshListView.onRefreshComplete();
		}

		// Checked separately from the list keys, so any instance clears its rows and shows the
		// login prompt on logout.
		if (bean.getKey().equals("logout")) {
			System.out.println("dwydlog--logout---");
			itemList.clear();
			searchNull.setText("请先登录");
			setData();
		}

		if (bean.getKey().equals("updateUserCommunitys")) {
			// Another community's list starts at page 1, as a pull-down does.
			isPullUp = false;
			page = 1;
			refreshData(false);
		}
	}

	private void refreshData(boolean isPullDown) {
		String defaultPropertyId = SharePrefsUtil.getStringValue(getActivity(), "defaultPropertyId");
		// Three cases: a user with a default community sends the request, a user without one gets
		// the add-community prompt, and no user gets the login prompt.
		if (Constant.user != null && defaultPropertyId != null) {
			String time = String.valueOf(new Constant().TIME);
			// The signed key=value pairs match the URL parameters one for one, so a parameter
			// added to the URL also has to be added here; the page size is fixed at 20.
			String sign = BUildConfigNew.getSignForToken("api"
					+ "="+ "document_data_list",
					"time" + "=" + time, "id_community" + "="
							+ defaultPropertyId, "page" + "=" + page,
					"type" + "=" + tag, "limit" + "=" + "20");
			String url = BUildConfigNew.getDynimicRequestUrlsForToken(
					"document_data_list", "sign", sign, "time",
					time, "id_community", defaultPropertyId, "page",
					String.valueOf(page), "type", tag, "limit",
					"20");
			// A pull in either direction uses requestPullRefresh, while the first load and a
			// community change use request; both answer under the same key.
			if (isPullDown) {
				CommonRequest.requestPullRefresh(getActivity(), url, index + "notice_data_list" + tag);
			} else {
				CommonRequest.request(getActivity(), url, index + "notice_data_list" + tag);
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
	 * Empty list: the existing adapter, if any, is notified and the prompt text is shown as the
	 * empty view. Otherwise the adapter is created or updated and attached again.
	 */
	protected void setData() {
		if (null == itemList || itemList.size() <= 0) {
			if (null != newAdapter) {
				newAdapter.notifyDataSetChanged();
			}
			searchNull.setVisibility(View.VISIBLE);
			mPullRefreshListView.setEmptyView(searchNull);

		} else {
			if (null == newAdapter) {
				newAdapter = new CommonListAdapter(getActivity());
				newAdapter.setNews(itemList);
			} else {
				newAdapter.setNews(itemList);
				newAdapter.notifyDataSetChanged();
			}
			mPullRefreshListView.setAdapter(newAdapter);
			searchNull.setVisibility(View.GONE);
			mPullRefreshListView.setEmptyView(searchNull);
		}
		// Always stops the spinner, whichever branch ran.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
		// The list's position is one past the item index; the bean goes into the intent as the
		// "notice" extra.
		intent.putExtra("notice", itemList.get(position - 1));
		startActivity(intent);
	}

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		public MyOnRefreshListener(PullToRefreshListView mPullRefreshListView) {
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isPullUp = false;
			page = 1;
			String label = DateUtils.formatDateTime(
					getActivity().getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					getResources().getString(R.string.recently_update) + label);
			refreshData(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is raised before the request; an error event for this key moves it back.
			isPullUp = true;
			page++;
			refreshData(true);
		}

	}

	private void initView() {

		searchNull = new TextView(getActivity());
		searchNull.setText(getActivity().getResources().getString(
				R.string.data_fail_to_refresh));
		searchNull.setTextSize(20);
		searchNull.setTextColor(getActivity().getResources().getColor(
				R.color.gray_deep));
		searchNull.setGravity(Gravity.CENTER);

		mPullRefreshListView = mView
				.findViewById(R.id.pullrefreshview);
		mPullRefreshListView
				.setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));
		mPullRefreshListView.setOnItemClickListener(this);
		// When the empty view shows the login prompt set by refreshData or the logout event, a tap
		// opens the login screen; any other text retries as a pull-down.
		searchNull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any refresh spinner still showing when the fragment comes back.
		mPullRefreshListView.onRefreshComplete();
	}
}
