/*
 * Shows a paged list of property notices for the community id stored in shared preferences, asking
 * for 20 per page through CommonRequest and getting each reply back as an EventBean on the main
 * thread under the key "notice_data_list" (failures arrive as "notice_data_listerror"). The page
 * and isPullUp fields are shared by the pull listener and the event handler: pull-down resets to
 * page 1 so the reply replaces the list, while pull-up moves to the next page so the reply is
 * appended. setData binds itemList to the adapter, switches the empty view and ends the pull
 * indicator, and a row click opens NewsDetailsActivity with that notice.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.CommonListAdapter;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * function:公告列表
 */
public class NotificationListActivity extends BaseEventActivity implements AdapterView.OnItemClickListener {

    private TextView titleCenterTextView, searchNull;
    private Button titleLeftButton;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * The same list object is handed to the adapter and read by onItemClick, so replies change it
     * in place rather than replacing it.
     */
    private final ArrayList<CommonItemsBean> itemList = new ArrayList<>();//公告内容
    private CommonListAdapter newAdapter;
    /**
     * The pull-up listener raises this before sending the request and pull-down sets it back to 1,
     * so it always names the page being asked for.
     */
    int page = 1;//页码
    /**
     * Set by the pull listener before each request, so the event handler knows whether the reply
     * belongs to a pull-up.
     */
    boolean isPullUp = false;//判断是不是在上拉

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_notificationlist);
        initview();
        // The first load uses the plain request variant, not the pull-refresh one.
        refreshData(false);
    }

    //刷新数据
    private void refreshData(boolean isPullRefresh) {
        // With no stored community id no request is sent; the empty view shows a hint instead.
        String communityID = SharePrefsUtil.getStringValue(this, "defaultPropertyId");
        if (communityID != null) {
            String time = String.valueOf(new Constant().TIME);
            // The same time, community id, page and limit values go both into the sign input and
            // into the query, so a change to one (for example the page size of 20) must be made in
            // both places.
            String url = BUildConfigNew.getDynimicRequestUrlsForToken("notice_data_list", "sign", BUildConfigNew.getSignForToken("api=notice_data_list", "time=" + time, "id_community=" + communityID, "page=" + page, "limit=20"), "time", time, "id_community", communityID, "page", String.valueOf(page), "limit", "20");
            if (isPullRefresh)
                CommonRequest.requestPullRefresh(this, url, "notice_data_list");
            else
                CommonRequest.request(this, url, "notice_data_list");
        } else {
            searchNull.setText("请先添加社区");
            // Called here so the empty view is shown and any running pull indicator stops, since
            // no reply event will come.
            setData();
        }
    }


    @Override
    public void onEventMainThread(EventBean event) {
        if (event.getKey().equals("notice_data_list")) {
            try {
                // A page-1 reply replaces the list and later pages are appended. The list is
                // cleared before parsing, so if page 1 fails to parse the list stays empty.
                if (page == 1)
                    itemList.clear();
                JSONObject json = (JSONObject) event.getmObject();
                JSONArray items = json.getJSONArray("items");
                if (items != null) {
                    ArrayList<CommonItemsBean> newsItems = new Gson().fromJson(items.toString(), new TypeToken<ArrayList<CommonItemsBean>>() {
                    }.getType());
                    // An empty page reached by pull-up shows a toast; page keeps its raised value.
                    if (newsItems == null || newsItems.size() == 0) {
                        if (isPullUp) {
                            Toast.makeText(NotificationListActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                    itemList.addAll(newsItems);
                }
                setData();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(NotificationListActivity.this, "出错了", Toast.LENGTH_SHORT).show();
                // setData still runs after a parse failure, so the pull indicator stops and the
                // empty view reflects the list.
                setData();
            }
        } else if (event.getKey().equals("notice_data_listerror")) {
            // A failed pull-up steps back, so the next pull-up asks for the same page again.
            if (isPullUp && page > 1) page--;
            Toast.makeText(NotificationListActivity.this, event.getValue(), Toast.LENGTH_SHORT).show();
            // The list is left as it was on error; only the pull indicator is stopped.
            mPullRefreshListView.onRefreshComplete();
        }
    }

    protected void setData() {
        if (itemList != null && itemList.size() > 0) {
            // The adapter is built once; later calls pass the same list again and notify it of the
            // change.
            if (newAdapter == null) {
                newAdapter = new CommonListAdapter(this);
                newAdapter.setNews(itemList);
            } else {
                newAdapter.setNews(itemList);
                newAdapter.notifyDataSetChanged();
            }
            mPullRefreshListView.setAdapter(newAdapter);
            searchNull.setVisibility(View.GONE);
            mPullRefreshListView.setEmptyView(searchNull);
        } else {
            searchNull.setVisibility(View.VISIBLE);
            mPullRefreshListView.setEmptyView(searchNull);
        }
        // Runs on every path, so each load ends the pull animation.
        mPullRefreshListView.onRefreshComplete();
    }


    // 上啦，下拉刷数据
    class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        public MyOnRefreshListener() {
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            isPullUp = false;
            // For example, after loading pages 1 to 3, a pull-down sends page=1 and its reply
            // clears the three pages before adding the new rows.
            page = 1;
            String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // 更新显示的label
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.recently_update) + label);
            refreshData(true);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            isPullUp = true;
            // For example, from page 1 this asks for page=2, and its reply is added after the
            // first 20 rows.
            page++;
            refreshData(true);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Skips rapid repeat taps so one tap does not open the detail screen twice.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(this, NewsDetailsActivity.class);
        // The minus one turns the list view's row position into an index into itemList, with one
        // row counted ahead of the data.
        intent.putExtra("notice", itemList.get(position - 1));
        startActivity(intent);
    }

    /**
     * 初始化view
     */
    private void initview() {
        mPullRefreshListView = findViewById(R.id.pullrefreshview);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        searchNull = findViewById(R.id.result_null);

        titleCenterTextView.setText("物业公告");

        mPullRefreshListView.setOnRefreshListener(new MyOnRefreshListener());
        mPullRefreshListView.setOnItemClickListener(this);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationListActivity.this.finish();
                // Passing 0 as the enter animation lets this screen leave with only the slide-out.
                NotificationListActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

    }

}
