/*
 * Runs the user-center screen. It loads the stored user JSON from shared preferences into the
 * static Constant.user, then shows either a logged-in header (nickname, default address, avatar)
 * or a logged-out one. It also routes taps to the repair lists, feedback, about, settings and
 * logout. Network calls go through CommonRequest with a string key such as "repairs_type_count1"
 * or "logout", and onEventMainThread reacts to events carrying those same keys. onResume re-reads
 * the user and re-requests the repair counts each time the screen returns, so a login made in
 * another activity shows up here.
 */
package com.elnolio.commonapp.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.AboutActivity;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.ManageCommunityActivity;
import com.elnolio.commonapp.activity.RepairListActivity;
import com.elnolio.commonapp.activity.SettingActivity;
import com.elnolio.commonapp.bean.CategaryTabBean;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.RepairTypeBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.ui.listfragment.IndicatorFragmentsActivity;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.InstallUtil;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.x;

/**
 * 用户信息中心
 * <p/>
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    /**
     * Its spinner is stopped in two places: in onRefresh when no user is set, or when a
     * "repairs_type_count1" event arrives.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private View mView;
    private TextView mLogin;// 用户名是否登陆
    private ImageView mUserHeader;// 用户头像
    /**
     * True means showLogin must rebind the avatar. It starts true, showLoginOut sets it back to
     * true, and showLogin clears it after binding, so the image loads once per login and not on
     * every onResume.
     */
    private boolean isHeadChange = true;
    private TextView tv_user_address;
    private TextView tv_scan;
    /**
     * Each of these four opens RepairListActivity with its own "index" extra: llWaitingOperate 0,
     * llOperating 1, llWaitingPay 2, llWaitingDiscuss 3.
     */
    private FrameLayout llWaitingOperate,//待受理
            llWaitingDiscuss,//待评论
            llOperating,//处理中
            llWaitingPay;//已完成
    private RelativeLayout rl_user_renovation;//装修申请
    private RelativeLayout mFeedBack;// 意见反馈
    private RelativeLayout rl_about;//关于我们
    private RelativeLayout rl_night;//黑夜模式
    private RelativeLayout mSetting;// 应用设置
    private RelativeLayout rl_user_baoxiu;// 报修
    private RelativeLayout mUpdate;//版本更新
    private RelativeLayout mDownload;//离线下载
    private RelativeLayout mLoginOut;
    private TextView tv_update;//当前版本
    /**
     * dot shows order_reason_count, dot1 shows order_wait_count and dot2 shows order_do_count from
     * the "repairs_type_count1" response.
     */
    private TextView dot;//红点
    private TextView dot1;//红点
    private TextView dot2;//红点

    /**
     * If set, it is cancelled and cleared in onDestroy.
     */
    protected AlertDialog updateDialog;
    /**
     * Holds the four fixed repair tabs built by initTabData. It is sent as "taglist" when the
     * repair entry is opened.
     */
    ArrayList<CategaryTabBean> itemList = new ArrayList<CategaryTabBean>();
    /**
     * Stays empty unless initTabData finds a non-blank "TabRenovationData" value; that parsed list
     * replaces it and is sent as "taglist" for the renovation entry.
     */
    ArrayList<CategaryTabBean> renovationList = new ArrayList<CategaryTabBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy. Request results for this screen only reach it
        // while it is registered. A view made again for the same fragment finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated root is kept in mView because initView looks up every widget from it;
        // attachToRoot is false so the fragment manager attaches it itself.
        return mView = inflater.inflate(R.layout.activity_layout_usercenter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gson returns null for a null string, so with nothing stored Constant.user becomes null.
        // initView must run before initListener, because the listeners are set on the views it
        // finds.
        String userstr = SharedPreferencesUtil.getStringValue(getActivity(), "user");
        Constant.user = new Gson().fromJson(userstr, UserInfoEntity.class);
        initView();
        initTabData();
        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // getInfo picks up a login or logout made elsewhere; the count request then runs in
        // non-pull mode, so no spinner is involved.
        getInfo();
        getRepairTypeCount(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the result belongs to the InstallUtil.UNKNOWN_CODE request and an APK path is still
        // pending, installation is started again.
        if (requestCode == InstallUtil.UNKNOWN_CODE) {
            if (InstallUtil.mPath != null) {
                new InstallUtil(getActivity()).install();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing unless Constant.user is set. Otherwise it signs "api=repairs_type_count"
     * together with "time=<TIME>", then builds the URL with the same time and the resulting sign.
     * Both request paths tag the reply "repairs_type_count1". isPullRefresh only chooses between
     * requestPullRefresh and request.
     */
    public void getRepairTypeCount(boolean isPullRefresh) {
        if (Constant.user != null) {
            Constant co = new Constant();
            String time = String.valueOf(co.TIME);
            String tempSign = BUildConfigNew.getSignForToken("api=repairs_type_count", "time=" + time);

            String url = BUildConfigNew.getDynimicRequestUrlsForToken(
                    "repairs_type_count", "sign", tempSign, "time", time);
            if (isPullRefresh) {
                CommonRequest.requestPullRefresh(getActivity(), url, "repairs_type_count1");
            } else {
                CommonRequest.request(getActivity(), url, "repairs_type_count1");

            }

        }

    }

    /**
     * Checks the stored "user" string, not Constant.user. When it is missing, the login screen
     * opens with request code 20 and false is returned, so callers go on only when a user is
     * stored; the screen refreshes later through onResume.
     */
    private boolean islogin() {
        if (SharedPreferencesUtil.getStringValue(getActivity(), "user") == null) {
            startActivityForResult(new Intent(getActivity(), UserLoginActivityNew.class), 20);
            return false;
        }
        return true;
    }

    private void initListener() {
        mLogin.setOnClickListener(this);
        mFeedBack.setOnClickListener(this);
        rl_user_baoxiu.setOnClickListener(this);
        rl_user_renovation.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_night.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mUpdate.setOnClickListener(this);

        // The confirm dialog opens only when Constant.user is marked logged in, and getInfo sets
        // that flag. Confirming only sends the request; the screen is reset when the "logout"
        // event comes back.
        mLoginOut.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (Constant.user.isLoggedIn()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage(getResources().getString(R.string.login_out));
                    builder.setCancelable(true);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Constant co = new Constant();
                                    String time = String.valueOf(co.TIME);
                                    // The sign covers api, time and apns_token, and the URL below
                                    // carries the same time and token values, so the two lists
                                    // must be kept in step.
                                    String tempSign = BUildConfigNew.getSignForToken("api=logout", "time=" + time, "apns_token=" + Constant.User.ApnToken);

                                    String url = BUildConfigNew.getDynimicRequestUrlsForToken(
                                            "logout", "sign", tempSign, "time", time, "apns_token", Constant.User.ApnToken);
                                    CommonRequest.request(getActivity(), url, "logout");
                                }
                            });

                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }

        });

        // Taps on the avatar open login only when no user is stored; for a logged-in user they do
        // nothing.
        mUserHeader.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                islogin();
            }
        });

        // The "index" extra chooses which tab RepairListActivity opens on; here 0.
        llWaitingOperate.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), RepairListActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
            }
        });

        llOperating.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), RepairListActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            }
        });


        // This entry passes index 2 and llWaitingDiscuss below passes 3, even though their field
        // names suggest other tabs.
        llWaitingPay.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), RepairListActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                }
            }
        });

        llWaitingDiscuss.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                if (islogin()) {
                    Intent intent = new Intent(getActivity(), RepairListActivity.class);
                    intent.putExtra("index", 3);
                    startActivity(intent);
                }
            }
        });

        // Settings opens without a login check.
        mSetting.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        swipeRefreshLayout = mView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_green,
                R.color.text_red, R.color.common_blue);

        mUserHeader = mView.findViewById(R.id.img_logo);
        tv_scan = mView.findViewById(R.id.tv_scan);
        // setCompoundDrawables draws with the bounds it is given, so bounds are set to the
        // drawable's minimum size first; without them the QR icon above the text would not show.
        Drawable imgDrawable = getResources().getDrawable(R.mipmap.qr_code);
        imgDrawable.setBounds(0, 0, imgDrawable.getMinimumWidth(), imgDrawable.getMinimumHeight());
        tv_scan.setText(R.string.scan_qrcode);
        tv_scan.setCompoundDrawables(null, imgDrawable, null, null);

        mLogin = mView.findViewById(R.id.tv_user_login);
        tv_user_address = mView.findViewById(R.id.tv_user_address);
        llWaitingOperate = mView.findViewById(R.id.ll_my_comment);
        llOperating = mView.findViewById(R.id.ll_my_collection);
        llWaitingDiscuss = mView.findViewById(R.id.ll_my_message);
        llWaitingPay = mView.findViewById(R.id.ll_my_record);

        dot = mView.findViewById(R.id.dot);
        dot1 = mView.findViewById(R.id.dot1);
        dot2 = mView.findViewById(R.id.dot2);
        mFeedBack = mView.findViewById(R.id.rl_user_feedback);
        rl_user_baoxiu = mView.findViewById(R.id.rl_user_baoxiu);
        rl_user_renovation = mView.findViewById(R.id.rl_user_renovation);
        rl_about = mView.findViewById(R.id.rl_about_old);
        rl_night = mView.findViewById(R.id.rl_night);
        // The old about row is hidden; the rl_about_new row bound to mUpdate opens AboutActivity
        // instead.
        rl_about.setVisibility(View.GONE);
        mSetting = mView.findViewById(R.id.rl_user_setting);
        mDownload = mView.findViewById(R.id.rl_user_download);
        mUpdate = mView.findViewById(R.id.rl_about_new);
        mLoginOut = mView.findViewById(R.id.rl_login_out);

        tv_update = mView.findViewById(R.id.tv_update);
        tv_update.setText("Version:" + CommonUtil.getVersionName(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // 已登录时重新拉取报修数量，否则直接结束刷新动画
            @Override
            public void onRefresh() {
                if (Constant.user != null) {
                    getRepairTypeCount(true);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Resets the app to the logged-out state. It deletes every row of five LitePal tables, clears
     * the static user and three preference keys, and hides the count dots and the logout row. It
     * restores the bundled avatar and sets isHeadChange so the next login binds the real avatar
     * again.
     */
    private void showLoginOut() {
        LitePal.deleteAll(UserCommunitysBean.class);
        LitePal.deleteAll(CityBean.class);
        LitePal.deleteAll(CommunityBean.class);
        LitePal.deleteAll(RepairTypeBean.class);
        LitePal.deleteAll(CategaryTabBean.class);

        Constant.user = null;
        SharedPreferencesUtil.setValue(getActivity(), "user", null);
        SharedPreferencesUtil.setValue(getActivity(), "defaultPropertyId", null);
        SharedPreferencesUtil.setValue(getActivity(), "deleteAccountDate", null);
        isHeadChange = true;

        dot.setVisibility(View.GONE);
        dot1.setVisibility(View.GONE);
        dot2.setVisibility(View.GONE);
        mLoginOut.setVisibility(View.GONE);
        mLogin.setText(R.string.usercenter_login);
        tv_user_address.setText("您还未登录");
        x.image().bind(mUserHeader, "assets://ziyonghutoux.png", DwydApplcation.mOptionsRoundUserX);
        // Replaces any earlier listener on the address text, such as the community picker set by
        // showLogin, so a logged-out tap opens login.
        tv_user_address.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(getActivity(), UserLoginActivityNew.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The address shown is the first stored community whose is_default matches "1". When there is
     * none, a prompt is shown instead, and tapping it opens ManageCommunityActivity.
     */
    private void showLogin() {
        mLoginOut.setVisibility(View.VISIBLE);

        List<UserCommunitysBean> userCommunitysBean = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);

        if (userCommunitysBean != null && userCommunitysBean.size() > 0) {
            tv_user_address.setText(userCommunitysBean.get(0).getAddress());
        } else {
            tv_user_address.setText("请设置常用地址");
            // After a community is chosen, an "updateUserCommunitys" event calls getInfo, which
            // runs this method again and shows the new address.
            tv_user_address.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (userCommunitysBean == null || userCommunitysBean.size() <= 0) {
                        Intent intent = new Intent(getActivity(), ManageCommunityActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // A null, empty or all-blank image URL falls back to the bundled default avatar; any other
        // value is loaded with the same round-image options.
        if (isHeadChange) {
            if (Constant.user.getImg() == null || Constant.user.getImg().trim().length() <= 0) {
                //如果图片地址为空，则置默认显示图片
                x.image().bind(mUserHeader, "assets://ziyonghutoux.png", DwydApplcation.mOptionsRoundUserX);
            } else {
                x.image().bind(mUserHeader, Constant.user.getImg(), DwydApplcation.mOptionsRoundUserX);
            }
            isHeadChange = false;

        }
        // Constant.user must be non-null here; getInfo calls this method only in that case.
        mLogin.setText(Constant.user.getNickname());
        mLogin.setVisibility(View.VISIBLE);
    }

    /**
     * A stored user always replaces the static one; when nothing is stored, any Constant.user
     * already in memory is kept. Whichever is present gets marked logged in, which is what lets
     * the logout button act.
     */
    public void getInfo() {
        if (SharedPreferencesUtil.getStringValue(getActivity(), "user") != null) {
            String userstr = SharedPreferencesUtil.getStringValue(getActivity(), "user");
            Constant.user = new Gson().fromJson(userstr, UserInfoEntity.class);
        }
        if (Constant.user != null) {
            Constant.user.setLoggedIn(true);
            showLogin();
        } else {
            showLoginOut();
        }
    }

    /**
     * Fixed tabs for the repair list, with id_type -1 for "全部" and then 0, 1, 2. Each call fills
     * itemList with these four entries afresh.
     */
    void initTabData() {
        // Clearing first keeps the list at exactly four entries when onActivityCreated runs again
        // for a recreated view.
        itemList.clear();
        CategaryTabBean item1 = new CategaryTabBean();
        item1.setId_type(-1);
        item1.setName("全部");
        item1.setTemplate_app(1);
        itemList.add(item1);

        CategaryTabBean item3 = new CategaryTabBean();
        item3.setId_type(0);
        item3.setName("待受理");
        item3.setTemplate_app(1);
        itemList.add(item3);

        CategaryTabBean item4 = new CategaryTabBean();
        item4.setId_type(1);
        item4.setName("处理中");
        item4.setTemplate_app(1);
        itemList.add(item4);

        CategaryTabBean item5 = new CategaryTabBean();
        item5.setId_type(2);
        item5.setName("已完成");
        item5.setTemplate_app(1);
        itemList.add(item5);

        // Read through SharePrefsUtil, a different helper from the SharedPreferencesUtil used for
        // the user. A null or blank value leaves the previous renovationList in place.
        String renovationJson = SharePrefsUtil.getStringValue(getActivity(), "TabRenovationData");
        if (renovationJson != null && renovationJson.trim().length() > 0) {
            renovationList = new Gson().fromJson(renovationJson, new TypeToken<ArrayList<CategaryTabBean>>() {
            }.getType());
        }

    }

    @Override
    public void onClick(View v) {
        // This guard covers only views whose listener is this fragment; the other rows rely on
        // NoDoubleClickListener.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_user_feedback:
                Intent feedBackIntent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(feedBackIntent);
                break;
            case R.id.rl_about_new:
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.tv_user_login:
                islogin();
                break;
            case R.id.rl_user_baoxiu:
                // The repair entry opens IndicatorFragmentsActivity with index 1 and the fixed
                // itemList; the renovation entry below uses index 4 and renovationList.
                if (islogin()) {
                    Intent baoxiuIntent = new Intent(getActivity(), IndicatorFragmentsActivity.class);
                    baoxiuIntent.putExtra("index", 1);
                    baoxiuIntent.putExtra("taglist", itemList);
                    startActivity(baoxiuIntent);
                }
                break;
            case R.id.rl_user_renovation:
                if (islogin()) {
                    Intent renovationIntent = new Intent(getActivity(), IndicatorFragmentsActivity.class);
                    renovationIntent.putExtra("index", 4);
                    renovationIntent.putExtra("taglist", renovationList);
                    startActivity(renovationIntent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreateView, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
        super.onDestroy();
    }

    /**
     * greenrobot EventBus delivers events on the main thread to methods with this name, so views
     * can be touched here. Each key is checked on its own, and at most one branch matches a given
     * event.
     */
    public void onEventMainThread(EventBean eventBean) {
        if (eventBean.getKey().equals("updateUserCommunitys")) {
            getInfo();
        }
        if (eventBean.getKey().equals("repairs_type_count1")) {
            // The spinner stops on every count response, whether or not a pull started it.
            swipeRefreshLayout.setRefreshing(false);
            JSONObject object = (JSONObject) eventBean.getmObject();
            // optInt gives 0 for a missing or non-numeric field, which hides the dot; for example,
            // order_wait_count 3 shows dot1 with the text "3".
            if (object.optInt("order_wait_count") > 0) {
                System.out.println("dwydlog--=repairs_type_count===" + object.optInt("order_wait_count"));
                dot1.setVisibility(View.VISIBLE);
                dot1.setText(object.optString("order_wait_count"));
            } else {
                System.out.println("dwydlog--=repairs_type_count==GONE=");
                dot1.setVisibility(View.GONE);
            }
            if (object.optInt("order_do_count") > 0) {
                dot2.setVisibility(View.VISIBLE);
                dot2.setText(object.optString("order_do_count"));
            } else {
                dot2.setVisibility(View.GONE);
            }
            if (object.optInt("order_reason_count") > 0) {
                dot.setVisibility(View.VISIBLE);
                dot.setText(object.optString("order_reason_count"));
            } else {
                dot.setVisibility(View.GONE);
            }
        }

        // Only a successful logout resets the screen. On "logouterror", the stored user is cleared
        // and login opens when ex_do is "relogin", and the event's value is shown as a toast in
        // every error case.
        if (eventBean.getKey().equals("logout")) {
            showLoginOut();
        } else if (eventBean.getKey().equals("logouterror")) {
            JSONObject object = (JSONObject) eventBean.getmObject();
            if (object.optString("ex_do") != null && object.optString("ex_do").equals("relogin")) {

                SharedPreferencesUtil.setValue(getActivity(), "user", null);
                Intent loginIntent = new Intent(getActivity(), UserLoginActivityNew.class);
                startActivity(loginIntent);
            }
            String obj = eventBean.getValue();
            Toast.makeText(getActivity(), obj, Toast.LENGTH_SHORT).show();

        }
        // Starts installation when an "installapk" event arrives and an APK path is pending, the
        // same step onActivityResult takes.
        if (eventBean.getKey().equals("installapk")) {
            if (InstallUtil.mPath != null) {
                new InstallUtil(getActivity()).install();
            }
        }
    }
}
