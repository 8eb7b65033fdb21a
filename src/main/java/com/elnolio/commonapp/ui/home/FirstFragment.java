/*
 * Home screen for the signed-in user: it shows the default community's name, the newest notice, up
 * to five documents of type 99 and badge counts for repair orders. Requests go out through
 * CommonRequest, each tagged with an event key. The results come back as EventBus events, which
 * onEventMainThread routes by key to the matching views. Every onResume runs initView, which
 * rebinds the views, reloads the user from preferences into Constant.user, resolves the default
 * community and sends new requests. The field id_community links event handling, pull-to-refresh
 * and click handling.
 */
package com.elnolio.commonapp.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.CommitRepairActivity;
import com.elnolio.commonapp.activity.ManageCommunityActivity;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.activity.NotificationListActivity;
import com.elnolio.commonapp.activity.RepairListActivity;
import com.elnolio.commonapp.activity.renovation.CommitRenovationActivity;
import com.elnolio.commonapp.adapter.CommonListAdapter;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.ui.listfragment.IndicatorFragmentsActivity;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class FirstFragment extends Fragment implements View.OnClickListener {

    /**
     * Layout inflated in onCreateView; initView finds every view through it, so it must be set
     * before onResume runs.
     */
    View root;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvmyvillage,tvmore,tvdangjianmore;
    MyListView lvdangjian;
    LinearLayout llrepair;
    FrameLayout llzhuangxiu,llrepairwaiting,llrepairing,llrepaired;
    RelativeLayout rlnotifyinfo,rlFirstItem,rldangjian;
    /**
     * First notice from the latest notice_data_listfirst event, opened in NewsDetailsActivity when
     * rlnotifyinfo is tapped; it stays null until such an event arrives.
     */
    CommonItemsBean notice;
    private TextView tvtitle, tvtime,tvcontent, tvdangjian,dot2,dot3;
    /**
     * Replaced as a whole by each document_data_list response; list item clicks read it by
     * position, so it must be the same list the adapter shows.
     */
    ArrayList<CommonItemsBean> itemList = new ArrayList<>();
    private CommonListAdapter newAdapter;
    /**
     * Never changed in this class, so both the document request and the notice request fetch page
     * 1.
     */
    int page = 1;//当前页数
    /**
     * Id of the community whose UserCommunitysBean row has is_default "1"; it is null when no user
     * is signed in or no such row exists.
     */
    String id_community;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps event delivery alive for the
        // fragment's whole lifetime, including while it is paused.
        super.onCreate(savedInstanceState);
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; view lookups wait until initView on
        // resume.
        root = inflater.inflate(R.layout.fragment_dwydhome, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // initView runs on every resume, so coming back from login or community management picks
        // up the changed user and default community.
        super.onResume();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * EventBus calls this by its method name on the main thread. The event keys are distinct
     * strings, so at most one branch handles each event.
     */
    public void onEventMainThread(EventBean event) {
        // 更新数据
        if (event.getKey().equals("repairs_type_count")) {
            JSONObject mObject = (JSONObject) event.getmObject();
            // optInt gives 0 for a missing field, so a missing count hides the badge. For example,
            // order_wait_count 3 shows "3" on dot2, and 0 hides dot2.
            if (mObject.optInt("order_wait_count")>0){
                dot2.setVisibility(View.VISIBLE);
                dot2.setText(mObject.optString("order_wait_count"));
            }else{
                dot2.setVisibility(View.GONE);
            }
            if (mObject.optInt("order_do_count")>0){
                dot3.setVisibility(View.VISIBLE);
                dot3.setText(mObject.optString("order_do_count"));
            }else{
                dot3.setVisibility(View.GONE);
            }


        }
        // Both keys mean the default community may have changed. The row is read again, its id is
        // stored as defaultPropertyId, changeData resets section visibility, and documents and the
        // notice are fetched for the new id.
        if (event.getKey().equals("updateUserCommunitys")||event.getKey().equals("community_set_option")){
            List<UserCommunitysBean> userCommunitysBeans = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
            if (userCommunitysBeans != null && userCommunitysBeans.size() > 0) {
                id_community=null;
                tvmyvillage.setText(userCommunitysBeans.get(0).getCommunity_name());
                id_community=userCommunitysBeans.get(0).getId_community();
                System.out.println("dwydlog--"+"updateUserCommunitys---" + id_community);
                SharePrefsUtil.setValue(getActivity(), "defaultPropertyId",id_community);
                changeData();
                getData(id_community,false);
            }else{
                // When no default row exists only the label is reset; id_community keeps its
                // previous value.
                tvmyvillage.setText("我的小区");
            }
        }
        if (event.getKey().equals("notice_data_listfirst")) {
            try {
                // getJSONArray throws when "items" is missing or is not an array. The catch below
                // then leaves the notice card unchanged.
                JSONArray items = ((JSONObject) event.getmObject()).getJSONArray("items");
                if (items != null) {
                    ArrayList<CommonItemsBean> mnewsitemList =new Gson().fromJson(items.toString(),
                            new TypeToken<ArrayList<CommonItemsBean>>() {
                            }.getType());
                    // The request asks for limit=1, so only the first item is used. An empty list
                    // hides the card but keeps the old notice for clicks.
                    if (mnewsitemList!=null&&mnewsitemList.size()>0){
                        rlFirstItem.setVisibility(View.VISIBLE);
                        tvtime.setText(DateTimeTool.format(mnewsitemList.get(0).getDatetime_add()));
                        tvtitle.setText(mnewsitemList.get(0).getTitle());
                        tvcontent.setText(mnewsitemList.get(0).getSummary());
                        notice=mnewsitemList.get(0);
                    }else{
                        rlFirstItem.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getKey().equals("notice_data_listfirsterror")) {
            String error = event.getValue();
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
        // Success and failure both end in setDangjianData, so the refresh spinner stops either
        // way.
        if (event.getKey().equals("document_data_list")) {
            try {
                JSONArray result = ((JSONObject) event.getmObject()).getJSONArray("items");
                if (result != null ) {//注意“”不是null
                    itemList = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<CommonItemsBean>>() {
                    }.getType());

                }

                setDangjianData();
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure itemList keeps its previous contents and the list is bound
                // again unchanged.
                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                setDangjianData();
            }

        } else if (event.getKey().equals("document_data_listerror")) {
            String error = event.getValue();
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            // On a request error only the spinner is stopped; the list on screen stays as it was.
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    /**
     * Every call finds the views again and replaces their listeners. Gson returns null for a
     * missing user string, and a null Constant.user blocks every request below.
     */
    private void initView() {
        Constant.user = new Gson().fromJson(SharedPreferencesUtil.getStringValue(getActivity(), "user"), UserInfoEntity.class);


        lvdangjian = root.findViewById(R.id.lvdangjian);
        tvmyvillage = root.findViewById(R.id.tvmyvillage);
        tvmore = root.findViewById(R.id.tvmore);
        tvdangjianmore = root.findViewById(R.id.tvdangjianmore);
        rlnotifyinfo = root.findViewById(R.id.rlnotifyinfo);
        rlFirstItem = root.findViewById(R.id.rlFirstItem);
        rldangjian = root.findViewById(R.id.rldangjian);
        llrepair = root.findViewById(R.id.llrepair);
        llzhuangxiu = root.findViewById(R.id.llzhuangxiu);
        llrepairwaiting = root.findViewById(R.id.llrepairwaiting);
        llrepairing = root.findViewById(R.id.llrepairing);
        llrepaired = root.findViewById(R.id.llrepaired);

        dot2 = root.findViewById(R.id.dot2);
        dot3 = root.findViewById(R.id.dot3);

        //第一条
        tvtitle = root.findViewById(R.id.tvtitle);
        tvtime = root.findViewById(R.id.tvtime);
        tvcontent = root.findViewById(R.id.tvcontent);

        tvdangjian = root.findViewById(R.id.tvdangjian);
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_green);


        tvmyvillage.setOnClickListener(this);
        rlnotifyinfo.setOnClickListener(this);
        tvmore.setOnClickListener(this);
        tvdangjianmore.setOnClickListener(this);

        llrepair.setOnClickListener(this);
        llzhuangxiu.setOnClickListener(this);
        llrepairwaiting.setOnClickListener(this);
        llrepairing.setOnClickListener(this);
        llrepaired.setOnClickListener(this);

        lvdangjian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops rapid repeated taps so the details screen is not opened twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                intent.putExtra("notice", itemList.get(position));
                startActivity(intent);
            }

        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A signed-in refresh always reloads the repair counts. An id of null or "0"
                // counts as no community: local data is initialised, both sections are hidden and
                // the spinner stops at once.
                if (Constant.user != null) {
                    getRepairTypeCount();
                    if (id_community == null ||id_community.equals("0")) {
                        CommonRequest.initSqlData(getActivity());
                        rlnotifyinfo.setVisibility(View.GONE);
                        rldangjian.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        // Passing true sends the document request through requestPullRefresh
                        // instead of request.
                        getData(id_community, true);
                    }
                }else {
                    // With no user there is nothing to load, so the spinner must be stopped here
                    // or it would keep spinning.
                    rlnotifyinfo.setVisibility(View.GONE);
                    rldangjian.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                }
            }
        });
        // changeData must run first, because getData and initRenovationData below read the
        // id_community that it sets.
        changeData();
        getRepairTypeCount();

        if (Constant.user != null &&id_community != null) {
            getData(id_community,false);
            CommonRequest.initRenovationData(getActivity(), id_community);
        }else {
            rlnotifyinfo.setVisibility(View.GONE);
            rldangjian.setVisibility(View.GONE);
        }
    }
    /**
     * Requests the single newest notice; the reply arrives as the notice_data_listfirst event.
     */
    private void getNoticeFirstData() {
        if (Constant.user != null) {
            // The same timestamp string goes into the signature and into the "time" parameter.
            // Each "key=value" passed to getSignForToken mirrors a query parameter, so both lists
            // must change together.
            String timestamp = String.valueOf(new Constant().TIME);
            String strRequestUrl = BUildConfigNew.getDynimicRequestUrlsForToken(
                    "notice_data_list", "sign", BUildConfigNew.getSignForToken("api=notice_data_list", "time=" + timestamp, "id_community=" + id_community
                            , "page=" + page, "limit=1"), "time", timestamp, "id_community", id_community, "page", String.valueOf(page), "limit", "1");
            CommonRequest.request(getActivity(), strRequestUrl, "notice_data_listfirst");


        }
    }

    /**
     * The id_community parameter hides the field of the same name; callers pass the field.
     * getNoticeFirstData runs even when no user is signed in, but it sends nothing in that case.
     */
    private void getData( String id_community,boolean isRefresh) {
        if (Constant.user != null) {
            String timestamp = String.valueOf(new Constant().TIME);
            // Asks for up to five documents of type 99 on the current page; the signed pairs match
            // the query pairs one for one.
            String strRequestUrl = BUildConfigNew.getDynimicRequestUrlsForToken(
                    "document_data_list", "sign", BUildConfigNew.getSignForToken("api=document_data_list", "time=" + timestamp, "id_community=" + id_community
                            , "page=" + page, "type=99", "limit=5"), "time", timestamp, "id_community", id_community, "page", String.valueOf(page), "type", "99", "limit", "5");
            if (isRefresh){
                CommonRequest.requestPullRefresh(getActivity(), strRequestUrl, "document_data_list");
            }else {
                CommonRequest.request(getActivity(), strRequestUrl, "document_data_list");
            }


        }
        getNoticeFirstData();
    }

    /**
     * Binds itemList to the list view and always stops the refresh spinner first.
     */
    protected void setDangjianData() {

        swipeRefreshLayout.setRefreshing(false);
        if (itemList != null && itemList.size() > 0) {
            // The adapter is created only on the first non-empty result. An empty result before
            // that point leaves the list view without an adapter.
            if (newAdapter == null) {
                newAdapter = new CommonListAdapter(getActivity());
                newAdapter.setNews(itemList);
                newAdapter.setUseCorner(true);
                lvdangjian.setAdapter(newAdapter);
            } else {
                newAdapter.setNews(itemList);
                newAdapter.setUseCorner(true);
                newAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty result after the adapter exists clears the shown list; setUseCorner keeps
            // its earlier value.
            if (newAdapter != null) {
                newAdapter.setNews(itemList);
                newAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Signs only api and time. The reply arrives as the repairs_type_count event that sets the
     * dot2 and dot3 badges.
     */
    public void getRepairTypeCount() {
        if (Constant.user != null ) {
            String timestamp = String.valueOf(new Constant().TIME);
            String strRequestUrl = BUildConfigNew.getDynimicRequestUrlsForToken(
                    "repairs_type_count", "sign", BUildConfigNew.getSignForToken(
                            "api=repairs_type_count", "time=" + timestamp),
                    "time", timestamp);
            CommonRequest.request(getActivity(), strRequestUrl, "repairs_type_count");

        }
    }


    /**
     * Clears id_community before reading the default row, so a user without a default community
     * ends up with null. It also writes defaultPropertyId to preferences.
     */
    public void changeData() {
        if (Constant.user != null ) {
            id_community=null;
            // Both sections are shown first and then hidden again below if no default community
            // row is found.
            rlnotifyinfo.setVisibility(View.VISIBLE);
            rldangjian.setVisibility(View.VISIBLE);
            List<UserCommunitysBean> userCommunitysBeans = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
            if (userCommunitysBeans != null && userCommunitysBeans.size() > 0) {
                tvmyvillage.setText(userCommunitysBeans.get(0).getCommunity_name());
                id_community=userCommunitysBeans.get(0).getId_community();
                System.out.println("dwydlog-ddd--"+id_community);
                SharePrefsUtil.setValue(getActivity(), "defaultPropertyId",id_community);
            }else{
                rlnotifyinfo.setVisibility(View.GONE);
                rldangjian.setVisibility(View.GONE);
            }
        }else {
            // Signed out: the badges and both sections are hidden and the label goes back to the
            // default text.
            dot2.setVisibility(View.GONE);
            dot3.setVisibility(View.GONE);
            tvmyvillage.setText("我的小区");
            rlnotifyinfo.setVisibility(View.GONE);
            rldangjian.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        // A fast second tap anywhere on the screen is ignored, in every case of the switch below.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvmore:
                Intent intent = new Intent(getActivity(), NotificationListActivity.class);
                // Passes the current id_community, which can be null when no default community is
                // set.
                intent.putExtra("id_community", id_community);
                startActivity(intent);
                break;
            case R.id.tvdangjianmore:
                Intent intent1 = new Intent(getActivity(), IndicatorFragmentsActivity.class);
                intent1.putExtra("index", 3);
                startActivity(intent1);
                break;
            case R.id.tvmyvillage:
                if (Constant.user != null) {
                    startActivity(new Intent(getActivity(), ManageCommunityActivity.class));
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));
                }
                break;
            case R.id.rlnotifyinfo:
                Intent intent5 = new Intent(getActivity(), NewsDetailsActivity.class);
                intent5.putExtra("notice", notice);
                startActivity(intent5);
                break;
            case R.id.llrepair:
                // Repair submission needs a signed-in user and a default community row; without
                // one the user is sent to community management, and without a login to the login
                // screen.
                if (Constant.user != null) {
                    List<UserCommunitysBean> userCommunitysBeans = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
                    if (userCommunitysBeans != null && userCommunitysBeans.size() > 0) {
                        startActivity(new Intent(getActivity(), CommitRepairActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "无法获取您的所在社区,请先添加", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), ManageCommunityActivity.class));
                    }
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));
                }
                break;
            case R.id.llzhuangxiu:
                // Renovation follows the same checks as repair submission, then opens
                // CommitRenovationActivity.
                if (Constant.user != null) {
                    List<UserCommunitysBean> userCommunitysBeans = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
                    if (userCommunitysBeans != null && userCommunitysBeans.size() > 0) {
                        startActivity(new Intent(getActivity(), CommitRenovationActivity.class));
                    } else {
                        Toast.makeText(getActivity(), "无法获取您的所在社区,请先添加", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getActivity(), ManageCommunityActivity.class));
                    }
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));
                }
                break;
            case R.id.llrepairwaiting:
                if (Constant.user != null) {
                    Intent intent4 = new Intent(getActivity(), RepairListActivity.class);
                    // The llrepairwaiting, llrepairing and llrepaired buttons open
                    // RepairListActivity with index 0, 1 and 2 respectively; each requires a
                    // login.
                    intent4.putExtra("index", 0);
                    startActivity(intent4);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));

                }
                break;
            case R.id.llrepairing:
                if (Constant.user != null) {
                    Intent intent2 = new Intent(getActivity(), RepairListActivity.class);
                    intent2.putExtra("index", 1);
                    startActivity(intent2);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));

                }
                break;
            case R.id.llrepaired:
                if (Constant.user != null) {
                    Intent intent3 = new Intent(getActivity(), RepairListActivity.class);
                    intent3.putExtra("index", 2);
                    startActivity(intent3);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), UserLoginActivityNew.class));

                }
                break;
        }
    }

}
