/*
 * Lets a user bind or edit a house (city, community, building, room) together with a name, phone,
 * identity and end time, either as the owner or as a child user under an existing house. Taps on
 * the location and identity fields open chooser screens, and each pick comes back as an EventBean
 * that stores an id and clears every level below it. Picking a community or a building fetches the
 * list for the next level down, and the handler stores that list in LitePal tables. commit checks
 * the required fields and sends community_data_add. Its reply event closes the screen on success
 * or shows the server's message.
 */
package com.elnolio.commonapp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBuildBean;
import com.elnolio.commonapp.bean.CommunityBuildUnitBean;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserListItemBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.litepal.LitePal;

public class EditVillageOrUserInfoActivity extends BaseEventActivity {

    private Button titleLeftButton, btnAdd;
    /**
     * Read once from the intent. In owner mode the phone comes from preferences and the identity
     * is fixed. In child mode the location fields are locked to the parent house.
     */
    boolean isChild = false;
    private TextView titleCenterTextView, tvcity, tvvillage, tvloudong, tvnum, tvtype, tvendtime;
    private EditText tvname, tvphone;
    /**
     * The house passed in through the intent. When it is null, every location field starts empty
     * and id_parent stays null.
     */
    CommunityListItemBean communityBean;
    /**
     * commit treats a null communityId, buildid or roomid as not chosen, so the event handler
     * nulls the lower ids whenever a higher level changes.
     */
    String communityId;
    String cityId;
    /**
     * Names the record being edited: first the house's id, then the child's id when childUser is
     * given. Only the two edit branches of commit send it.
     */
    String id;
    String id_parent;
    String buildid;
    String roomid;
    /**
     * Identity type id sent as "type". Owner mode always forces it to "0".
     */
    String shenfenid;
    /**
     * Filled in commit from the end-time text, or "0" when that text is blank.
     */
    String past_time;
    UserListItemBean childUser;
    /**
     * When true, commit's request carries no id, and the house's name, phone and identity are not
     * copied into the form.
     */
    boolean isAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_edit_villageinfo);
        initview();
    }

    /**
     * Every event passes through all the blocks below in turn. Each block tests a different key,
     * so at most one of them acts. The reply keys are the tags that commit and the list fetches
     * pass to CommonRequest.request, with "error" appended for failures.
     */
    @Override
    public void onEventMainThread(EventBean event) {
        // An owner submit succeeded: other screens are told through communityaddsuccess and this
        // screen closes. An error reply leaves the form open and shows the server's text.
        if (event.getKey().equals("community_data_add")) {
            EventBus.getDefault().post(new EventBean("communityaddsuccess"));
            Toast.makeText(this, "小区添加成功", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, R.anim.slide_out_right);
        } else if (event.getKey().equals("community_data_adderror")) {
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
        // Same handling for a child-user submit, which reports through childcommunityaddsuccess.
        if (event.getKey().equals("child_community_data_add")) {
            EventBus.getDefault().post(new EventBean("childcommunityaddsuccess"));
            Toast.makeText(this, "子用户添加成功", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(0, R.anim.slide_out_right);
        } else if (event.getKey().equals("child_community_data_adderror")) {
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
        // Choosing "家属" hides the end-time field and clears its text, so commit sends "0".
        if (event.getKey().equals("shenfenid")) {
            shenfenid = event.getValue();
            tvtype.setText(event.getValue2());
            if (event.getValue2().equals("家属")) {
                tvendtime.setVisibility(View.GONE);
                tvendtime.setText("");
            } else {
                tvendtime.setVisibility(View.VISIBLE);
            }
        }
        // A new city invalidates the community, building and room, so their texts and ids are
        // cleared. commit then stops at the community prompt until a new one is picked.
        if (event.getKey().equals("cityid")) {
            cityId = event.getValue();
            Log.e("", "dwydlog---cityid----" + cityId);
            tvcity.setText(event.getValue2());
            tvvillage.setText("");
            communityId = null;
            tvloudong.setText("");
            buildid = null;
            tvnum.setText("");
            roomid = null;
        }
        // Clears building and room before storing the new community. It then fetches that
        // community's buildings, and the reply arrives as community_build_init further down.
        if (event.getKey().equals("communityid")) {
            tvloudong.setText("");
            buildid = null;
            tvnum.setText("");
            roomid = null;
            communityId = event.getValue();
            Log.e("", "dwydlog---idcommunityId----" + communityId);
            tvvillage.setText(event.getValue2());

            // The time string is read once, so the signed "time=" entry and the plain time
            // parameter carry the same value.
            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_build_init", "sign", BUildConfigNew.getSignForToken("api=community_build_init", "time=" + time, "id_community=" + communityId), "time", time, "id_community", communityId), "community_build_init");

        }
        // Old building rows are deleted before parsing. A null array therefore leaves the table
        // empty instead of holding the previous community's buildings. An error reply leaves the
        // table untouched.
        if (event.getKey().equals("community_build_init")) {
            LitePal.deleteAll(CommunityBuildBean.class);
            JSONArray jsonArray = (JSONArray) event.getmObject();
            if (jsonArray != null) {
                Gson gson = new Gson();
                ArrayList<CommunityBuildBean> builds = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<CommunityBuildBean>>() {
                }.getType());
                if (builds != null) {
                    LitePal.saveAll(builds);
                }
            }
        } else if (event.getKey().equals("community_build_initerror")) {
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();

        }

        // A new building clears only the room, then requests that building's units, which come
        // back as community_unit_init.
        if (event.getKey().equals("buildid")) {
            tvnum.setText("");
            roomid = null;
            buildid = event.getValue();
            Log.e("", "dwydlog---idbuild----" + buildid);
            tvloudong.setText(event.getValue2());

            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_unit_init", "sign", BUildConfigNew.getSignForToken("api=community_unit_init", "time=" + time, "id_build_config=" + buildid), "time", time, "id_build_config", buildid), "community_unit_init");
        }
        // Same replace-all pattern as the building list: delete every stored unit, then save
        // whatever the reply parsed, if anything.
        if (event.getKey().equals("community_unit_init")) {
            LitePal.deleteAll(CommunityBuildUnitBean.class);
            JSONArray jsonArray = (JSONArray) event.getmObject();
            if (jsonArray != null) {
                Gson gson = new Gson();
                ArrayList<CommunityBuildUnitBean> units = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<CommunityBuildUnitBean>>() {
                }.getType());
                if (units != null) {
                    LitePal.saveAll(units);
                }
            }
        } else if (event.getKey().equals("community_unit_initerror")) {
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();

        }
        // The room is the last level, so there is nothing below it to clear.
        if (event.getKey().equals("roomid")) {
            roomid = event.getValue();
            Log.e("", "dwydlog---idroom----" + roomid);
            tvnum.setText(event.getValue2());

        }

    }

    /**
     * Runs the communityBean block first and the mode block after it. That order lets the mode
     * block override values the first block set, such as id and shenfenid.
     */
    private void initview() {
        communityBean = (CommunityListItemBean) getIntent().getSerializableExtra("communityListItemBean");
        childUser = (UserListItemBean) getIntent().getSerializableExtra("childUser");
        isChild = getIntent().getBooleanExtra("isChild", false);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        btnAdd = findViewById(R.id.btnAdd);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        tvvillage = findViewById(R.id.tvvillage);
        tvcity = findViewById(R.id.tvcity);
        tvloudong = findViewById(R.id.tvloudong);
        tvtype = findViewById(R.id.tvtype);//身份
        tvendtime = findViewById(R.id.tvendtime);
        tvnum = findViewById(R.id.tvnum);
        tvname = findViewById(R.id.tvname);
        tvphone = findViewById(R.id.tvphone);

        if (communityBean != null) {
            id_parent = communityBean.getId();
            id = communityBean.getId();
            cityId = communityBean.getId_city();//根据省名称查询城市信息，取id_city
            // With several matching rows, the first row's id_city wins. With none, the value from
            // getId_city is kept.
            List<CityBean> all = LitePal.where("name_city=?", communityBean.getName_province()).find(CityBean.class);
            if (all != null && all.size() > 0) {
                cityId = all.get(0).getId_city();
            }
            Log.e("", "dwydlog----idcity----" + cityId);
            communityId = communityBean.getId_community();
            buildid = communityBean.getId_build_config();
            // roomid is taken from getId_build and buildid from getId_build_config, matching the
            // id_build and id_build_config parameters that commit sends.
            roomid = communityBean.getId_build();
            tvcity.setText(communityBean.getName_province());
            tvvillage.setText(communityBean.getCommunity_name());
            tvloudong.setText(communityBean.getBuild());
            tvnum.setText(communityBean.getHoues_number());
            // On add, name, phone and identity stay blank, so only the house location is reused.
            if (!isAdd) {
                tvname.setText(communityBean.getUsername());
                tvphone.setText(communityBean.getMobile());
                tvtype.setText(communityBean.getType_ex());
                shenfenid = communityBean.getType();
            }

            // The building and room pickers read the lists of this house's community and building.
            if (!isChild) {
                // Both lists are requested at once with one time value. Each reply replaces its
                // own table independently in onEventMainThread.
                String time = String.valueOf(new Constant().TIME);
                CommonRequest.request(this, BUildConfigNew.getDynimicRequestUrlsForToken("community_build_init", "sign", BUildConfigNew.getSignForToken("api=community_build_init", "time=" + time, "id_community=" + communityId), "time", time, "id_community", communityId), "community_build_init");
                CommonRequest.request(this, BUildConfigNew.getDynimicRequestUrlsForToken("community_unit_init", "sign", BUildConfigNew.getSignForToken("api=community_unit_init", "time=" + time, "id_build_config=" + buildid), "time", time, "id_build_config", buildid), "community_unit_init");
            }

        }
        // The location views are disabled and lose their drawables, so a child user always keeps
        // the parent's house ids.
        if (isChild) {
            titleCenterTextView.setText("子用户信息");
            btnAdd.setText("提交子用户信息");
            tvendtime.setVisibility(View.VISIBLE);
            tvcity.setEnabled(false);
            tvvillage.setEnabled(false);
            tvloudong.setEnabled(false);
            tvnum.setEnabled(false);
            tvcity.setCompoundDrawables(null, null, null, null);
            tvvillage.setCompoundDrawables(null, null, null, null);
            tvloudong.setCompoundDrawables(null, null, null, null);
            tvnum.setCompoundDrawables(null, null, null, null);
            // A childUser means an existing child is being edited, so its fields fill the form and
            // its id replaces the house's id.
            if (childUser != null) {
                id = childUser.getId();
                tvname.setText(childUser.getUsername());
                tvphone.setText(childUser.getMobile());
                tvtype.setText(childUser.getType_ex());
                // A null type_ex counts as not "家属", so the end-time field stays visible and shows
                // getPast_time.
                if (childUser.getType_ex() != null && childUser.getType_ex().equals("家属")) {
                    tvendtime.setVisibility(View.GONE);
                } else {
                    tvendtime.setVisibility(View.VISIBLE);
                    tvendtime.setText(childUser.getPast_time());
                }
                shenfenid = childUser.getType();

            }

        } else {
            // Owner mode: the phone comes from the saved "phone" value and cannot be edited.
            tvphone.setText(SharedPreferencesUtil.getStringValue(this, "phone"));
            tvphone.setEnabled(false);
            titleCenterTextView.setText("业主身份验证");
            tvtype.setText("业主");
            tvtype.setClickable(false);
            // Overwrites any type copied from communityBean earlier, so owner submits always send
            // type "0".
            shenfenid = "0";
        }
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
                commit();
            }
        });


    }

    /**
     * Checks fields in a fixed order and stops at the first gap with one toast. It then picks one
     * of four request shapes from isChild and isAdd.
     */
    private void commit() {
        // Runs before validation. A blank end time, including the one cleared for "家属", is sent as
        // "0".
        if (tvendtime.getText().toString() != null && tvendtime.getText().toString().trim().length() > 0)
            past_time = tvendtime.getText().toString().trim();
        else past_time = "0";

        // The city is checked by its shown text and the lower levels by their ids.
        if (tvcity.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
            return;
        }
        if (communityId == null) {
            Toast.makeText(this, "请选择社区", Toast.LENGTH_SHORT).show();
            return;
        }
        if (buildid == null) {
            Toast.makeText(this, "请选择楼栋", Toast.LENGTH_SHORT).show();
            return;
        }
        if (roomid == null) {
            Toast.makeText(this, "请选择门牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only child mode can lack an identity; owner mode always has "0".
        if (isChild) {
            if (shenfenid == null) {
                Toast.makeText(this, "请选择身份", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (tvname.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvphone.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // All four branches call community_data_add and differ only in their parameters and reply
        // key. Each value appears twice: as "key=value" in the signature list and as a key/value
        // pair in the URL, so adding a parameter needs both. A child add sends id_parent and
        // past_time but no id.
        if (isChild && isAdd) {
            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_data_add", "sign", BUildConfigNew.getSignForToken("api=community_data_add", "time=" + time,
                    "id_community=" + communityId, "id_build_config=" + buildid, "id_build=" + roomid, "username=" + tvname.getText().toString(), "mobile=" + tvphone.getText().toString(), "type=" + shenfenid,
                    "id_parent=" + id_parent, "past_time=" + past_time), "time", time,
                    "id_community", communityId, "id_build_config", buildid, "id_build", roomid, "username", tvname.getText().toString(), "mobile", tvphone.getText().toString(), "type", shenfenid,
                    "id_parent", id_parent, "past_time", past_time), "child_community_data_add");
        } else if (isChild && !isAdd) {
            // A child edit sends the same parameters plus the child's id.
            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_data_add", "sign", BUildConfigNew.getSignForToken("api=community_data_add", "time=" + time,
                    "id_community=" + communityId, "id_build_config=" + buildid, "id_build=" + roomid, "username=" + tvname.getText().toString(), "mobile=" + tvphone.getText().toString(), "type=" + shenfenid,
                    "id_parent=" + id_parent, "past_time=" + past_time, "id=" + id), "time", time,
                    "id_community", communityId, "id_build_config", buildid, "id_build", roomid, "username", tvname.getText().toString(), "mobile", tvphone.getText().toString(), "type", shenfenid,
                    "id_parent", id_parent, "past_time", past_time, "id", id), "child_community_data_add");

        } else if (!isAdd) {
            // An owner edit sends id but neither id_parent nor past_time, and replies under
            // community_data_add.
            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_data_add", "sign", BUildConfigNew.getSignForToken("api=community_data_add", "time=" + time,
                    "id_community=" + communityId, "id_build_config=" + buildid, "id_build=" + roomid, "username=" + tvname.getText().toString(), "mobile=" + tvphone.getText().toString(),
                    "type=" + shenfenid, "id=" + id), "time", time,
                    "id_community", communityId, "id_build_config", buildid, "id_build", roomid, "username", tvname.getText().toString(), "mobile", tvphone.getText().toString(), "type", shenfenid, "id", id), "community_data_add");

        } else {
            // An owner add sends only location, name, phone and type.
            Constant constant = new Constant();
            String time = String.valueOf(constant.TIME);
            CommonRequest.request(EditVillageOrUserInfoActivity.this, BUildConfigNew.getDynimicRequestUrlsForToken("community_data_add", "sign", BUildConfigNew.getSignForToken("api=community_data_add", "time=" + time,
                    "id_community=" + communityId, "id_build_config=" + buildid, "id_build=" + roomid, "username=" + tvname.getText().toString(), "mobile=" + tvphone.getText().toString(),
                    "type=" + shenfenid), "time", time,
                    "id_community", communityId, "id_build_config", buildid, "id_build", roomid, "username", tvname.getText().toString(), "mobile", tvphone.getText().toString(), "type", shenfenid), "community_data_add");

        }

    }

    /**
     * Opens the chooser for the tapped view. Each lower level needs its parent id, so an
     * out-of-order tap shows a prompt instead. The pick returns through onEventMainThread.
     */
    public void selectSingleItemDialog(View v) {

        if (v.getId() == R.id.tvcity) {
            Intent intent = new Intent(this, ChoiceOrderByCharActivity.class);
            intent.putExtra("index", 1);
            intent.putExtra("title", "请选择城市");
            startActivity(intent);
        } else if (v.getId() == R.id.tvvillage) {
            // cityId may already come from the house, so in edit mode the community chooser opens
            // without re-picking the city.
            if (cityId != null) {
                Intent intent = new Intent(this, ChoiceOrderByCharActivity.class);
                intent.putExtra("index", 2);
                intent.putExtra("id", cityId);
                intent.putExtra("title", "请选择社区");
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tvloudong) {
            if (communityId != null) {
                Intent intent = new Intent(this, ChoiceActivity.class);
                intent.putExtra("index", 3);
                intent.putExtra("id", communityId);
                intent.putExtra("title", "请选择楼栋");
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先选择社区", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tvnum) {
            if (buildid != null) {
                Intent intent = new Intent(this, ChoiceActivity.class);
                intent.putExtra("index", 11);
                intent.putExtra("id", buildid);
                intent.putExtra("title", "请选择门牌号");
                startActivity(intent);
            } else {
                Toast.makeText(this, "请先选择楼栋", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tvtype) {
            Intent intent = new Intent(this, ChoiceActivity.class);
            intent.putExtra("index", 4);
            intent.putExtra("title", "请选择身份");
            startActivity(intent);
        } else if (v.getId() == R.id.tvendtime) {
            // The bounds are reset to today on every opening, so a date stored by
            // datePickerListener never becomes the lower limit.
            final Calendar c = Calendar.getInstance();
            myear = c.get(Calendar.YEAR);
            mmonth = c.get(Calendar.MONTH);
            mday = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(this, datePickerListener, myear, mmonth, mday) {
                // Any date before today snaps back to today. For example, with today at month
                // index 5, day 10, scrolling to month 4 of the same year fails the second check
                // and resets the picker.
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // 不允许选择今天之前的日期
                    if (year < myear) {
                        view.updateDate(myear, mmonth, mday);
                    }
                    if (monthOfYear < mmonth && year == myear) {
                        view.updateDate(myear, mmonth, mday);
                    }
                    if (dayOfMonth < mday && year == myear && monthOfYear == mmonth) {
                        view.updateDate(myear, mmonth, mday);
                    }
                }
            }.show();
        }
    }

    /**
     * Used both as today's bounds while the dialog is open and as the last picked date after
     * onDateSet.
     */
    private int myear;
    private int mmonth;
    private int mday;

    /**
     * Formats the pick as year-month-day without zero padding, adding 1 to the zero-based month.
     * Month index 2 and day 7 give the suffix "-3-7". commit later reads this text back from
     * tvendtime.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myear = year;
            mmonth = monthOfYear;
            mday = dayOfMonth;
            past_time = myear + "-" + (mmonth + 1) + "-" + mday;
            tvendtime.setText(past_time);
        }
    };

}
