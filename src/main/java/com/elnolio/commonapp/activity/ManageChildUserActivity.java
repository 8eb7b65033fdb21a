/*
 * Lists the child users of one community, taken from the "communityListItemBean" intent extra, and
 * lets the user add more. refreshData sends a signed "community_child_list" request through
 * CommonRequest. Replies arrive as EventBean objects on the main thread, keyed by request name,
 * and the JSON array is parsed with Gson into UserListItemBean items for the pull-to-refresh list.
 * An empty view replaces the list when no array comes back. Add-success and delete-success events
 * trigger a reload, and so does pulling the list down.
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
import com.elnolio.commonapp.adapter.UserListAdapter;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserListItemBean;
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

/**
 * 管理我的子用户
 */
public class ManageChildUserActivity extends BaseEventActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullRefreshListView;
    private UserListAdapter newAdapter;
    private TextView searchNull;
    private ArrayList<UserListItemBean> itemList;
    private Button titleLeftButton;
    private TextView titleCenterTextView;
    private View mCustomView;
    private String content;
    CommunityListItemBean communityBean;
    private String id_parent;
    private Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_manage_village);
        // The extra is required, because its id becomes the parent id for every list request.
        communityBean = (CommunityListItemBean) this.getIntent().getSerializableExtra("communityListItemBean");
        id_parent = communityBean.getId();

        initview();
        refreshData();
    }

    @Override
    public void onEventMainThread(EventBean eventBean) {

        // The add screen reports success under this key; reloading picks up the new child user.
        if (eventBean.getKey().equals("childcommunityaddsuccess")) {
            refreshData();
        }

        if (eventBean.getKey().equals("community_child_list")) {
            mPullRefreshListView.onRefreshComplete();
            try {
                // The reply payload is expected to be a JSONArray; a cast or parse failure lands
                // in the catch and shows the empty view.
                JSONArray jsonArray = (JSONArray) eventBean.getmObject();

                if (jsonArray != null) {
                    Gson gson = new Gson();
                    // The TypeToken gives Gson the generic list type, so each array element
                    // becomes a UserListItemBean.
                    itemList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<UserListItemBean>>() {
                    }.getType());
                    setData();
                } else {
                    searchNull.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                searchNull.setVisibility(View.VISIBLE);
                mPullRefreshListView.setVisibility(View.GONE);
            }
        } else if (eventBean.getKey().equals("community_child_listerror")) {
            mPullRefreshListView.onRefreshComplete();
            Toast.makeText(this, eventBean.getValue(), Toast.LENGTH_SHORT)
                    .show();
        }


        // Checked independently of the list keys above; a successful delete toasts and reloads the
        // list.
        if (eventBean.getKey().equals("community_set_del")) {
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT)
                    .show();
            refreshData();
        } else if (eventBean.getKey().equals("community_set_delerror")) {
            Toast.makeText(this, eventBean.getValue(), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    private void refreshData() {
        Constant constant = new Constant();
        String time = String.valueOf(constant.TIME);
        // The signature covers the api name, the time and the parent id, and the same time string
        // is sent in the URL.
        String sign = BUildConfigNew.getSignForToken("api=community_child_list", "time=" + time, "id=" + id_parent);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("community_child_list", "sign", sign, "time", time, "id", id_parent);
        CommonRequest.request(this, url, "community_child_list");

    }

    protected void setData() {
        // The adapter is created once with the community bean; later calls only replace its items
        // and notify, keeping the list's scroll state.
        if (newAdapter == null) {
            newAdapter = new UserListAdapter(this, communityBean);
            newAdapter.setNews(itemList);
            mPullRefreshListView.setAdapter(newAdapter);
        } else {
            newAdapter.setNews(itemList);
            newAdapter.notifyDataSetChanged();
        }
        mPullRefreshListView.setVisibility(View.VISIBLE);
        searchNull.setVisibility(View.GONE);
        // Ends the pull indicator here too, since setData also runs after a pull-to-refresh
        // reload.
        mPullRefreshListView.onRefreshComplete();
    }

    class MyOnRefreshListener implements
            com.handmark.pulltorefresh.library.PullToRefreshBase
                    .OnRefreshListener2<ListView> {

        public MyOnRefreshListener(PullToRefreshListView mPullRefreshListView) {
        }

        @Override
        public void onPullDownToRefresh(
                com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
            // The label shows date and time abbreviated, prefixed by the recently_update string,
            // and is set before the reload starts.
            String label = DateUtils.formatDateTime(
                    getApplicationContext(),
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    getResources().getString(R.string.recently_update) + label);

            refreshData();
        }

        @Override
        public void onPullUpToRefresh(
                com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {

        }
    }

    private void initview() {
        this.mPullRefreshListView = findViewById(R
                .id.pullrefreshview);
        btnAdd = findViewById(R.id.btnAdd);
        this.searchNull = this.findViewById(R.id.result_null);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        // The layout is shared, so the title and the add button text are set here.
        titleCenterTextView.setText("管理我的子用户");
        btnAdd.setText("添加我的子用户");
        this.mPullRefreshListView
                .setOnRefreshListener(new MyOnRefreshListener(mPullRefreshListView));
        this.mPullRefreshListView.setOnItemClickListener(this);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
        btnAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(ManageChildUserActivity.this, EditVillageOrUserInfoActivity.class);
                // isChild and isAdd put the edit screen into add-child mode, and the bean tells it
                // which community the new user belongs to.
                intent.putExtra("isChild", true);
                intent.putExtra("isAdd", true);
                intent.putExtra("communityListItemBean", communityBean);
                ManageChildUserActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }


}
