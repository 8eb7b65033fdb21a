/*
 * Shows a single-choice list whose contents depend on the intent. initview reads the title, id and
 * index extras, then loads the rows for that index from LitePal or builds a fixed two-entry list.
 * setData puts the rows into a ChoiceAdapter or shows the empty view. Tapping a row posts an
 * EventBean whose key names the row's type and then closes the screen, so the caller gets the
 * choice through its own EventBus subscriber. initview must run before setData because it fills
 * itemList.
 */
package com.elnolio.commonapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.ChoiceAdapter;
import com.elnolio.commonapp.bean.BalconyBean;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.CommunityBuildBean;
import com.elnolio.commonapp.bean.CommunityBuildUnitBean;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.RenovationTypeBean;
import com.elnolio.commonapp.bean.RepairTypeBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.utils.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.litepal.LitePal;

public class ChoiceActivity extends BaseEventActivity implements AdapterView.OnItemClickListener {


    private ListView mListView;
    private String title;
    /**
     * Read from the id intent extra and used only as the city filter for index 2; in onItemClick
     * the long id parameter hides this field.
     */
    private String id;
    private int index;
    private ChoiceAdapter newAdapter;
    private Button titleLeftButton;
    private TextView titleCenterTextView;
    /**
     * Raw list whose element type depends on index; it stays null when index matches no branch in
     * initview.
     */
    private List itemList;
    private TextView result_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_choice);
        initview();
        setData();
    }

    /**
     * Only a null itemList shows the result_null view; a list from any branch goes to the adapter
     * even when it has no rows.
     */
    protected void setData() {
        if (itemList != null) {
            //通过数据源来获取item的view
            newAdapter = new ChoiceAdapter(this, itemList);
            mListView.setAdapter(newAdapter);
        }else {
            result_null.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(EventBean event) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        // position is used as an index into itemList, the same list the adapter was given.
        Object object = itemList.get(position);
        // Types with an id and a name post the key, id and name; UserCommunitysBean and the
        // decoration, balcony and renovation beans post the whole bean instead. A row of any other
        // type posts nothing, but the screen still closes.
        if (object instanceof CityBean) {
            CityBean cityBean = (CityBean) object;
            EventBus.getDefault().post(new EventBean("cityid", cityBean.getId_city(), cityBean.getName_city()));
        } else if (object instanceof CommunityBean) {
            CommunityBean communityBean = (CommunityBean) object;
            EventBus.getDefault().post(new EventBean("communityid", communityBean.getId_community(), communityBean.getName()));
        } else if (object instanceof CommunityBuildBean) {
            CommunityBuildBean communityBuild = (CommunityBuildBean) object;
            EventBus.getDefault().post(new EventBean("buildid", communityBuild.getBuildid(), communityBuild.getBuild_name()));
        } else if (object instanceof CommunityBuildUnitBean) {
            CommunityBuildUnitBean communityBuildUnit = (CommunityBuildUnitBean) object;
            EventBus.getDefault().post(new EventBean("roomid", communityBuildUnit.getRoomid(), communityBuildUnit.getRoom_num()));


        } else if (object instanceof HashMap) {

            // Only index 4 fills HashMap rows, and each has both id and name set, so neither get
            // returns null; for example, tapping the second row posts shenfenid with id 2.
            HashMap<String, String> identity = (HashMap<String, String>) object;
            EventBus.getDefault().post(new EventBean("shenfenid", identity.get("id").toString(), identity.get("name").toString()));
        } else if (object instanceof UserCommunitysBean) {
            UserCommunitysBean userCommunitysBean = (UserCommunitysBean) object;
            System.out.println("dwydlog-----idcommunity---" + userCommunitysBean.getSelfid());
            EventBus.getDefault().post(new EventBean("id_community", userCommunitysBean));


        } else if (object instanceof RepairTypeBean) {
            RepairTypeBean repairTypeBean = (RepairTypeBean) object;
            EventBus.getDefault().post(new EventBean("id_repairtype", repairTypeBean.getTypeid(), repairTypeBean.getType_name()));
        } else if (object instanceof DecorationTypeBean) {
            DecorationTypeBean decorationTypeBean = (DecorationTypeBean) object;
            EventBus.getDefault().post(new EventBean("id_decorationType", decorationTypeBean));
        } else if (object instanceof BalconyBean) {
            BalconyBean balconyBean = (BalconyBean) object;
            EventBus.getDefault().post(new EventBean("id_balconyType", balconyBean));
        } else if (object instanceof RenovationTypeBean) {
            RenovationTypeBean renovationTypeBean = (RenovationTypeBean) object;
            EventBus.getDefault().post(new EventBean("id_renovationType", renovationTypeBean));
        }
        // Runs after every tap that passes the double-click guard and closes with the same exit
        // animation as the back button.
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void initview() {
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        // Defaults to 0, which matches no branch and leaves itemList null. The index values are
        // not contiguous: 1 to 4, 8, 9, 11 and 20 to 22 each select one source.
        index = getIntent().getIntExtra("index", 0);
        if (index == 1) {
            itemList = LitePal.findAll(CityBean.class);
            Log.e("", "dwydlog----city---" + itemList.size());
        } else if (index == 2) {
            // Index 2 lists only communities whose id_city equals the id extra, so the id extra
            // must hold a city id.
            itemList = LitePal.where("id_city=?", id).find(CommunityBean.class);
        } else if (index == 3) {
            itemList = LitePal.findAll(CommunityBuildBean.class);
        } else if (index == 11) {
            itemList = LitePal.findAll(CommunityBuildUnitBean.class);
        } else if (index == 4) {
            itemList = new ArrayList();
            HashMap hashMap = new HashMap();
            hashMap.put("id", "1");
            hashMap.put("name", "家属");
            HashMap hashMap2 = new HashMap();
            hashMap2.put("id", "2");
            hashMap2.put("name", "租户");
            itemList.add(hashMap);
            itemList.add(hashMap2);
        } else if (index == 8) {
            // Index 8 keeps only user community rows whose state is 1 or 2.
            itemList = LitePal.where("state=1 or state=2").find(UserCommunitysBean.class);
        } else if (index == 9) {
            itemList = LitePal.findAll(RepairTypeBean.class);
            if (itemList != null && itemList.size() > 0) {
                // distinct drops repeats according to RepairTypeBean's equals and hashCode and
                // keeps the first occurrences in order; the cast only relabels the collected list.
                itemList = (List<RepairTypeBean>) itemList.stream().distinct().collect(Collectors.toList());
            }
        } else if (index == 20) {
            itemList = LitePal.findAll(DecorationTypeBean.class);
        } else if (index == 21) {
            itemList = LitePal.findAll(BalconyBean.class);
        } else if (index == 22) {
            itemList = LitePal.findAll(RenovationTypeBean.class);
        }

        mListView = findViewById(R.id.listview);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        result_null = findViewById(R.id.result_null);
        // If the title extra is missing, title is null and setText leaves the title empty.
        titleCenterTextView.setText(title);

        mListView.setOnItemClickListener(this);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceActivity.this.finish();
                ChoiceActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }


}
