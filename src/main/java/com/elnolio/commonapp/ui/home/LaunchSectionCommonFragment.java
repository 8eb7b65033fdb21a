/*
 * Shows a paged list of items for one tag in a pull-to-refresh list. Each load runs
 * GetMessageForWebAsyncTask with the "get_tag" call (or "get_tag_lv2" at level 2) plus the tag and
 * page, and the task answers through the DataLoader callbacks updateView, onFail, noNetwork and
 * noUpdate. Those callbacks update page, maxPage and itemList, then post delayed codes to
 * MHandler, which redraws the list, shows the failure view or ends a fruitless pull-up. Pull-down
 * resets page to 1 and replaces the list; pull-up raises page and merges the new items, and isMore
 * tells the callbacks which of the two is in flight.
 */
package com.elnolio.commonapp.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.BaseResponseData;
import com.elnolio.commonapp.callback.DataLoader;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HLog;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LaunchSectionCommonFragment extends Fragment implements DataLoader<BaseResponseData>,
		AdapterView.OnItemClickListener {

	/**
	 * Replaced by a new task on every request, so only the latest one is held here.
	 */
	private GetMessageForWebAsyncTask getNewsItemTask;
	/**
	 * Snapshots of the list just before and just after a page-one load, passed together to
	 * CommonUtil.showItemCount.
	 */
	ArrayList<HashMap<String, Object>> oldList, newItemList;
	private ViewGroup mView;
	protected boolean running;

	/**
	 * Message codes posted to MHandler; the callbacks send them with a delay, mostly 800 ms.
	 */
	protected static final int NOMORE_TAG = 4, GET_NEWS_DATA = 5,
			GET_NEWS_UPDATE_DATA = 6;
	private static final int UPDATE_MORE_DATA = 7, FAIL_DATA = 10;
	private static final int NO_NETWORK = 11;
	private PullToRefreshListView mPullRefreshListView;
	private CommonAdapter newAdapter;
	private Activity activity;
	private TextView searchNull;
	/**
	 * 1-based page sent with each request; raised before a load-more and stepped back when that
	 * load fails or comes back empty.
	 */
	private int page = 1;
	/**
	 * True while the request in flight is a load-more; updateView then merges instead of
	 * replacing, and the failure callbacks roll page back.
	 */
	boolean isMore = false;
	/**
	 * Rows are key/value maps; onItemClick reads "id_type", "id", "special_template" and "url"
	 * from them.
	 */
	private ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The handler reaches the fragment only through a weak reference, so delayed messages still
	 * queued do not keep a discarded fragment alive.
	 */
	public MHandler mHandler = new MHandler(this);
	/**
	 * String form of the "id" argument, sent as the "tag" request parameter.
	 */
	private String tag;
	/**
	 * Stays 0 until a response carries max_page. Until then page >= maxPage holds, so pull-up only
	 * shows the no-more state.
	 */
	private int maxPage;
	HLog log = new HLog(getClass().getSimpleName());

	/**
	 * Taken from the "level" argument; 2 selects the level-two call and lets the first result show
	 * without the 800 ms delay.
	 */
	private int level;
	private boolean mHasLoadedOnce = false;// fragment数据只加载一次
	
	/**
	 * Never reset once set, so after the first pull-down, level-two results are also shown after
	 * 800 ms.
	 */
	boolean  pulledDown = false;

	@Override
	public void onAttach(Activity activity) {
		// Cleared in onDetach; the handler and setFails test it for null so that messages arriving
		// after detach leave the UI alone.
		this.activity = activity;
		super.onAttach(activity);
		Log.e("", "onAttach");
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	/**
	 * 更新新闻列表
	 */
	protected void setNews() {
		// The first call creates the adapter and attaches it to the list; later calls hand over
		// the current itemList and notify it.
		if (null == newAdapter) {
			newAdapter = new CommonAdapter(activity);
			newAdapter.setNews(itemList);
			mPullRefreshListView.setAdapter(newAdapter);
		} else {
			newAdapter.setNews(itemList);
			newAdapter.notifyDataSetChanged();
		}
		searchNull.setVisibility(View.GONE);
		mPullRefreshListView.setEmptyView(searchNull);
		// Ends the spinner started by a pull or by startRefresh.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Keeps itemList as it is and only shows the retry text as the empty view.
	 */
	protected void setFails() {
		if (null != activity) {
			searchNull.setVisibility(View.VISIBLE);
			mPullRefreshListView.setEmptyView(searchNull);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("", "onCreate");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		CommonUtil.hideItemCount(activity);
		// isVisible() is false until the view is attached and shown, so earlier hints are ignored;
		// the first visible hint afterwards runs one page-one refresh, guarded by mHasLoadedOnce.
		if (isVisible()) {
			if (isVisibleToUser) {
				if (!mHasLoadedOnce) {
					startRefresh();
					mHasLoadedOnce = true;
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);

	}

	public void startRefresh() {
		mPullRefreshListView.setRefreshing(true);
		// The served pull-to-refresh library's setRefreshing only shows the spinner.
		new MyOnRefreshListener(mPullRefreshListView).onPullDownToRefresh(mPullRefreshListView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("", "onCreateView");
		// When a view already exists, its children are removed before a fresh layout takes its
		// place in mView.
		if (null != mView) {
			mView.removeAllViewsInLayout();
		}
		mView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_news,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires an arguments Bundle; getInt yields 0 for a missing "id" or "level".
		tag = String.valueOf(getArguments().getInt("id"));
		level = getArguments().getInt("level");
		// initView must come first, because the load's callbacks and MHandler use the list and the
		// empty view it creates.
		initView();
		GetNewsData(true, true);
		initListener();
	}

	/**
	 * Page is read at call time. Example: level 1, tag "12", page 3 runs the task with "get_tag",
	 * "tag", "12", "page", "3" on Constant.LIMITED_TASK_EXECUTOR.
	 */
	private void GetNewsData(Boolean hideProgressBar, boolean isRefresh) {
		getNewsItemTask = new GetMessageForWebAsyncTask(activity, false);
		if (hideProgressBar) {
			getNewsItemTask.hideProgressBar();
		}
		// The task reports back through this fragment's DataLoader methods.
		getNewsItemTask.setDataLoader(this);
		if (level == 2) {
			getNewsItemTask.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR,
					"get_tag_lv2", "tag", tag,
					"page", String.valueOf(page));
		} else {
			getNewsItemTask.executeOnExecutor(Constant.LIMITED_TASK_EXECUTOR,
					"get_tag", "tag", tag,
					"page", String.valueOf(page));
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		// OnRefreshListener2 gives separate pull-down and pull-up callbacks, routed to a reset
		// load and to getMore.
		mPullRefreshListView.setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));
		mPullRefreshListView.setOnItemClickListener(this);
	}

	private void initView() {
		mPullRefreshListView = mView
				.findViewById(R.id.pull_refresh_listview);

		// Built in code and reused as the empty view for both failed and empty loads.
		searchNull = new TextView(activity);
		searchNull.setText(activity.getResources().getString(
				R.string.data_fail_to_refresh));
		searchNull.setTextSize(20);
		searchNull.setTextColor(activity.getResources().getColor(
				R.color.common_grey));
		searchNull.setGravity(Gravity.CENTER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any refresh spinner still showing when the fragment comes back.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onPause() {
		Log.e("", "onPause");
		super.onPause();
	}

	/**
	 * Example: with maxPage 3, page 3 only posts the no-more state after 800 ms, while page 2
	 * becomes page 3 and requests it as a load-more.
	 */
	private void getMore() {
		if (page >= maxPage) {
			mHandler.sendEmptyMessageDelayed(NOMORE_TAG, 800);
		} else {
			isMore = true;
			page += 1;
			GetNewsData(true, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Repeated taps in quick succession are dropped.
		if (CommonUtil.isFastDoubleClick()) {
			return;
		}
		// The refresh list reports positions one past the item index, so one is taken off before
		// indexing itemList.
		position = position - 1;
		Log.e("", "fyk---position----" + position);

		// "id_type" and "id" must be present because toString is called on them;
		// "special_template" and "url" fall back to "".
		String idType = itemList.get(position).get("id_type").toString();
		String nid = itemList.get(position).get("id").toString();
		String specialTemplate = itemList.get(position).get("special_template") == null ? ""
				: itemList.get(position).get("special_template").toString();
		String url = itemList.get(position).get("url") == null ? ""
				: itemList.get(position).get("url").toString();
		CommonUtil.goTo(getActivity(), idType, nid, specialTemplate, url);

	}

	class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		public MyOnRefreshListener(PullToRefreshListView mPullRefreshListView) {
		}
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pulledDown = true;
			CommonUtil.isShowCount = true;
			String label = DateUtils.formatDateTime(
					activity.getApplicationContext(),
					System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					activity.getResources().getString(R.string.recently_update)
							+ label);
			// Resetting page and isMore makes updateView replace the list rather than merge into
			// it.
			page = 1;
			isMore = false;
			GetNewsData(true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			getMore();
		}

	}

	/**
	 * Holds the fragment as a plain Object and casts it back on each message; once it has been
	 * collected, messages are dropped.
	 */
	static class MHandler extends Handler {
		WeakReference<Object> mReference;

		MHandler(Object fragment) {
			mReference = new WeakReference<Object>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			LaunchSectionCommonFragment fragment = (LaunchSectionCommonFragment) mReference
					.get();
			if (null == fragment) {
				return;
			}

			switch (msg.what) {
			// All three data codes end in setNews, which draws itemList as updateView already left
			// it.
			case GET_NEWS_DATA:
			case GET_NEWS_UPDATE_DATA:
			case UPDATE_MORE_DATA:
				if (null != fragment.activity) {
					fragment.setNews();
				}
				break;
			case NOMORE_TAG:
				if (null != fragment.activity) {
					CommonUtil.showItemCount(fragment.activity, null, null, true);
				}
				// Runs even when detached, so the spinner is always stopped.
				fragment.mPullRefreshListView.onRefreshComplete();
				break;
			case FAIL_DATA:
				if (null != fragment.activity) {
					fragment.setFails();
				}
				break;
			case NO_NETWORK:
				if (null != fragment.activity) {
					fragment.setFails();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void updateView(BaseResponseData result) {

		// Any response that reaches updateView clears the "isFirstIN" preference.
		SharePrefsUtil.setValue(getActivity(), "isFirstIN", false);

		// A missing or empty data map goes to noUpdate, which decides between the no-more and
		// failure states.
		if (null == result.getDataMap() || result.getDataMap().isEmpty()) {
			noUpdate(result);
			return;
		}

		if (isMore) {
			if (null != result.getDataMap().get("max_page")) {
				// Parsed through toString, so a number or a numeric string both work; other text
				// throws NumberFormatException.
				maxPage = Integer.valueOf(result.getDataMap().get("max_page")
						.toString());
			}
			ArrayList<HashMap<String, Object>> filterList = null;
			if (null != result.getDataMap().get("items")) {
				filterList = (ArrayList<HashMap<String, Object>>) result
						.getDataMap().get("items");
				// itemList becomes whatever CommonUtil.compareTwoListData returns; without "items"
				// it stays unchanged.
				itemList = CommonUtil.compareTwoListData(itemList, filterList);
			}
			if (null != itemList && !itemList.isEmpty()) {
				mHandler.sendEmptyMessageDelayed(UPDATE_MORE_DATA, 800);
			} else {
				// An empty result after the merge undoes the page step taken in getMore.
				page--;
				mHandler.sendEmptyMessageDelayed(NOMORE_TAG, 800);
			}
			// 刷新加载更多
		} else {
			if (null != result.getDataMap().get("max_page")) {
				maxPage = Integer.valueOf(result.getDataMap().get("max_page")
						.toString());
			}
			// Page-one branch: itemList is replaced by the response's "items", which may be null;
			// the item count is shown only when both old and new lists exist.
			oldList = itemList;
			itemList = (ArrayList<HashMap<String, Object>>) result.getDataMap()
					.get("items");
			newItemList = itemList;
			if (null != oldList && null != newItemList) {
				CommonUtil.showItemCount(getActivity(), oldList, newItemList,
						false);
			}
			// Level-two lists show the first result immediately; all others wait 800 ms.
			if( level == 2 && !pulledDown){ // 二级tag
				mHandler.sendEmptyMessageDelayed(GET_NEWS_DATA, 0);
			}else{
				mHandler.sendEmptyMessageDelayed(GET_NEWS_DATA, 800);
			}
		}
	}

	@Override
	public void onFail(BaseResponseData result) {
		// Only a failed load-more rolls the page back, and never below 1. For example, if page 3
		// fails, page returns to 2, so the next pull-up asks for page 3 again.
		if (isMore && page > 1) {
			page--;
		}
		mHandler.sendEmptyMessageDelayed(FAIL_DATA, 800);
	}

	/**
	 * Same page rollback as onFail, then the failure view through NO_NETWORK.
	 */
	@Override
	public void noNetwork() {
		if (isMore && page > 1) {
			page--;
		}
		mHandler.sendEmptyMessageDelayed(NO_NETWORK, 800);
	}

	@Override
	public void noUpdate(BaseResponseData result) {
		// Example: an empty load-more of page 4 moves page back to 3 and posts NOMORE_TAG, while
		// an empty page-one load posts FAIL_DATA.
		boolean noMore = isMore;
		if (isMore && page > 1) {
			page--;
		}
		if (noMore) {
			mHandler.sendEmptyMessageDelayed(NOMORE_TAG, 800);
		} else {
			mHandler.sendEmptyMessageDelayed(FAIL_DATA, 800);
		}
	}
}
