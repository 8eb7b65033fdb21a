/*
 * Shows one renovation application, fetched by the id passed in the launching intent, and lets the
 * user act on it. getData signs and sends a request, and its reply arrives in onEventMainThread
 * under a string key; setData then fills the text fields, looks up type names in the local LitePal
 * tables, shows up to four photo grids and a trace list, and shows only the action buttons that
 * the reply's auth types allow. Most action buttons send a signed request through CommonRequest,
 * and the success keys handled there reload the detail. Payment fetches an order string from the
 * server, passes it to the Alipay SDK on a worker thread, and reports success back to the server.
 * When a voice recording exists, it plays through MediaManager, and a CountDownTimer drives the
 * time label and the progress button.
 */
package com.elnolio.commonapp.activity.renovation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseEventActivity;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.ImagePagerActivity;
import com.elnolio.commonapp.adapter.GalleryAdapter;
import com.elnolio.commonapp.adapter.TraceListAdapter;
import com.elnolio.commonapp.alipay.PayResult;
import com.elnolio.commonapp.bean.BalconyBean;
import com.elnolio.commonapp.bean.DecorationBean;
import com.elnolio.commonapp.bean.DecorationDataBean;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.OrderRepairProcessBean;
import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.bean.RenovationDetailBean;
import com.elnolio.commonapp.bean.RenovationMoneyBean;
import com.elnolio.commonapp.bean.RenovationTypeBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.widget.ClearEditText;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.elnolio.commonapp.widget.ProgressBarWidget;
import com.elnolio.commonapp.widget.record.MediaManager;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * Registers itself as the click listener for all ten action buttons, so onClick tells them apart
 * by view id. Network replies come back through the onEventMainThread override of the event-based
 * base class.
 */
public class RenovationDetailInfoActivity extends BaseEventActivity implements View.OnClickListener {
    private Button titleLeftButton;
    private TextView titleCenterTextView;

    private TextView repairid, repairstate, repairtime, renovationtime, renovationOther, renovationArea, renovationType, repaircontent, repairaddress, tvendtime, tvRecordTime;
    private AnimDownloadProgressButton btnRecord;
    LinearLayout llrecord;

    ListView lvrepairpoint;
    private ArrayList<OrderRepairProcessBean> traceList;
    private TraceListAdapter adapter;
    /**
     * Milliseconds left in the current playback. setData and playComplete set it to the full
     * length, and each timer tick lowers it, so a resume can start a new countdown from where the
     * last one stopped.
     */
    long remainingTime = 0;
    /**
     * Full recording length in milliseconds. For example, a file_record_time of "12" gives 12000.
     */
    long recordTime = 0;

    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout llcontent;
    LinearLayout llp1, llp2, llp3, llp4;
    TextView tvpic, tvpic2, tvpic3, tvpic4;
    LinearLayout llpics;

    private TextView tvop1, tvop2, tvop3, tvop4, tvop5, tvop6, tvop7, tvop8, tvop9, tvop10;

    TextView tvExpand;
    /**
     * Tracks whether the extra content, photo and record rows are open. The expand label's click
     * handler flips it.
     */
    boolean isExpanded = false;

    /**
     * True only when the reply has a positive record length. It decides whether the expand toggle
     * and setData may show the record row.
     */
    boolean isShowRecord;

    private GalleryAdapter mGalleryAdapter;
    RecyclerView mRecyclerView;
    private GalleryAdapter mGalleryAdapter2;
    RecyclerView mRecyclerView2;
    private GalleryAdapter mGalleryAdapter3;
    RecyclerView mRecyclerView3;
    private GalleryAdapter mGalleryAdapter4;
    RecyclerView mRecyclerView4;

    /**
     * Holds the four photo lists from the last reply. When the reply has none, an empty bean
     * stands in, so the getters below can still be called.
     */
    private DecorationDataBean decorationDataBean;
    /**
     * Read at click time by the gallery listeners, so a refresh that replaces a list also changes
     * which photos a later tap opens.
     */
    private ArrayList<PictureBean> pictureBeans, pictureBeans2, pictureBeans3, pictureBeans4;
    /**
     * Both deposit lists are passed to the money detail screen. They are only replaced when the
     * reply carries fee data, so otherwise the values from the previous reply stay.
     */
    private ArrayList<RenovationMoneyBean> moneyBeanList, moneyBeanList2;




    private ProgressBarWidget mProgressBarWidget;//进度弹框



    /**
     * Tags the message that the payment thread posts to mHandler, so handleMessage can tell
     * payment results apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    public static String APPID = "YOUR_ALIPAY_SANDBOX_APPID";//支付宝appid
    /**
     * Application id from the launching intent. It goes into every request and both extra screens
     * as id_decoration.
     */
    String id_decoration;

    /**
     * Shared by the confirm dialog and the refuse dialog. Each show replaces it, and the button
     * handlers dismiss whichever one was opened last.
     */
    AlertDialog dialog;
    /**
     * Length shown in the refuse dialog counter. It is only set from refuseStr when the dialog
     * opens, so it starts at 0 before anything has been typed.
     */
    private int curNum;
    /**
     * Denominator of the refuse dialog counter. For example, 12 typed characters show as "12 /
     * 500".
     */
    private final int totalNum = 500;
    private RenovationDetailBean bean;
    /**
     * Keeps the refuse text after the dialog closes, so reopening it puts the earlier text back
     * into the box.
     */
    String refuseStr;
    String recordUrl;

    /**
     * Runs the Alipay payment for an order string that the payDecorationOrder reply delivers. An
     * empty app id or order string shows a failure alert and returns without starting the SDK.
     */
    public void alipayV2(final String orderInfo) {
        // Picks the app id for the same build flag that onCreate uses to switch the SDK to
        // sandbox, so the id and the environment match.
        if (Constant.DEBUG) {
            APPID = "YOUR_ALIPAY_SANDBOX_APPID";
        } else {
            APPID = "YOUR_ALIPAY_APPID";//支付宝appid
        }

        System.out.println("dwydlog----orderInfo----" + orderInfo);
        if (TextUtils.isEmpty(APPID)) {
            System.out.println("dwydlog----orderInfo----" + "需要配置 APPID");
            showAlert(RenovationDetailInfoActivity.this, "支付失败", null);
            return;
        }

        if (TextUtils.isEmpty(orderInfo)) {
            showAlert(RenovationDetailInfoActivity.this, "支付失败", null);
            return;
        }
        // payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread, and
        // the result map goes back to the main thread as a message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(RenovationDetailInfoActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", "dwydlog-----result---" + result.toString());

                // msg.obj carries the raw result map. handleMessage casts it back to Map and wraps
                // it in PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread, so this Handler is bound to the main looper, and its view and
     * toast calls are safe to make from here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    System.out.println("dwydlog---payResult---" + payResult);
                    // Only status "9000" counts as success. Any other status, including a cancel,
                    // shows the failure toast and leaves the pay button visible.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Hides the pay button at once so it cannot be pressed again while the
                        // result upload and the reload are still running.
                        tvop5.setVisibility(View.GONE);
                        // Tells the server that payment succeeded. The reply arrives under
                        // payDecorationResult, which reloads the detail and shows the success
                        // toast.
                        opUploadPayResult();
                        Toast.makeText(RenovationDetailInfoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RenovationDetailInfoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Shows a message with a single confirm button. A null listener means nothing runs on dismiss.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(listener).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches the Alipay SDK to sandbox before any payment can start, in the same debug
        // builds where alipayV2 picks the sandbox app id.
        if (Constant.DEBUG) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        setContentView(R.layout.activity_layout_renovation_detailinfo);
        id_decoration = getIntent().getStringExtra("id");
        initview();
        // The first load uses the plain request. Only the swipe gesture passes true.
        getData(false);
    }

    /**
     * Builds the signed decoration_data_info request. The sign is computed over the same api, time
     * and id values that go into the URL. The reply's key is decoration_data_info, or that key
     * with "error" appended, and onEventMainThread handles both.
     */
    void getData(boolean isPullRefresh) {
        // The timestamp string is used both in the signature and as the time parameter, so both
        // parts of the request carry the same value.
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=decoration_data_info", "time=" + timeStr, "id_decoration=" + id_decoration);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("decoration_data_info", "sign", signStr, "time", timeStr, "id_decoration", id_decoration);
        if (isPullRefresh)
            CommonRequest.requestPullRefresh(this, url, "decoration_data_info");
        else
            CommonRequest.request(this, url, "decoration_data_info");
    }


    /**
     * Handles every network reply. Each kind of reply is told apart only by its string key, and an
     * error reply uses the request key with "error" appended. The if blocks test separate key
     * sets, so each event runs at most one of them.
     */
    @Override
    public void onEventMainThread(EventBean bean) {
        // Runs for every event, so whichever request showed the progress widget gets it dismissed,
        // whether the reply succeeded or failed.
        hideProgressDialog();
        if (bean.getKey().equals("payDecorationOrder")) {
            String orderInfo = (String) bean.getmObject();
            alipayV2(orderInfo);
        }
        if (bean.getKey().equals("decoration_data_info")) {
            // Parses the reply with fastjson into a RenovationDetailBean. A null result shows an
            // error toast and leaves the current screen unchanged.
            this.bean = JSON.parseObject(bean.getmObject().toString(), RenovationDetailBean.class);
            if (this.bean != null) {
                if (this.bean.getFee_data() != null) {
                    moneyBeanList2 = this.bean.getFee_data().getDeducted_charges();
                    moneyBeanList = this.bean.getFee_data().getRefundable_deposit();
                }
                setData();
            } else
                Toast.makeText(this, "出错了！", Toast.LENGTH_SHORT).show();
        }

        // Each of these actions changes the application on the server, so a success reloads the
        // whole detail instead of patching single fields.
        if (bean.getKey().equals("requestRefund") || bean.getKey().equals("createAcceptanceRequest")
                || bean.getKey().equals("approveRefundRequest") || bean.getKey().equals("rejectionRefundRequest") || bean.getKey().equals("submitOrderReview")
                || bean.getKey().equals("payDecorationResult")) {
            getData(false);
            Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
        }

        // The error text comes from the event value, so the toast shows whatever message the
        // request layer placed there.
        if (bean.getKey().equals("requestRefunderror") || bean.getKey().equals("createAcceptanceRequesterror")
                || bean.getKey().equals("decoration_data_infoerror") || bean.getKey().equals("approveRefundRequesterror")
                || bean.getKey().equals("rejectionRefundRequesterror") || bean.getKey().equals("payDecorationOrdererror")
                || bean.getKey().equals("payDecorationResulterror")) {
            Toast.makeText(this, bean.getValue(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds all views and wires every listener. It must run before getData, because setData writes
     * into these fields.
     */
    private void initview() {
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.common_green);
        tvExpand = findViewById(R.id.tvExpand);
        llcontent = findViewById(R.id.llcontent);
        llpics = findViewById(R.id.llpics);
        lvrepairpoint = findViewById(R.id.lvrepairpoint);
        llp1 = findViewById(R.id.llp1);
        llp2 = findViewById(R.id.llp2);
        llp3 = findViewById(R.id.llp3);
        llp4 = findViewById(R.id.llp4);
        tvpic = findViewById(R.id.tvpic);
        tvpic2 = findViewById(R.id.tvpic2);
        tvpic3 = findViewById(R.id.tvpic3);
        tvpic4 = findViewById(R.id.tvpic4);

        this.mRecyclerView = findViewById(R.id.horizon_listview);
        this.mRecyclerView2 = findViewById(R.id.horizon_listview2);
        this.mRecyclerView3 = findViewById(R.id.horizon_listview3);
        this.mRecyclerView4 = findViewById(R.id.horizon_listview4);
        // Each photo section uses a five-column grid, so the sixth photo starts a second row.
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        this.mRecyclerView2.setLayoutManager(new GridLayoutManager(this, 5));
        this.mRecyclerView3.setLayoutManager(new GridLayoutManager(this, 5));
        this.mRecyclerView4.setLayoutManager(new GridLayoutManager(this, 5));

        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        tvendtime = findViewById(R.id.tvendtime);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        titleCenterTextView.setText("装修申请");
        repairstate = findViewById(R.id.repairstate);
        repairid = findViewById(R.id.repairid);
        repairtime = findViewById(R.id.committime);
        renovationtime = findViewById(R.id.renovationtime);
        renovationOther = findViewById(R.id.renovationOther);
        renovationArea = findViewById(R.id.renovationArea);
        renovationType = findViewById(R.id.renovationType);
        repaircontent = findViewById(R.id.repaircontent);
        repairaddress = findViewById(R.id.repairaddress);
        btnRecord = findViewById(R.id.repairrecord);
        llrecord = findViewById(R.id.llrecord);
        // Sets the initial label of the record button. The playback listener below changes it as
        // the state moves between playing, paused and finished.
        this.btnRecord.setCurrentText("点击播放");
        this.btnRecord.setTextSize(45);
        tvop1 = findViewById(R.id.tvop1);
        tvop2 = findViewById(R.id.tvop2);
        tvop3 = findViewById(R.id.tvop3);
        tvop4 = findViewById(R.id.tvop4);
        tvop5 = findViewById(R.id.tvop5);
        tvop6 = findViewById(R.id.tvop6);
        tvop7 = findViewById(R.id.tvop7);
        tvop8 = findViewById(R.id.tvop8);
        tvop9 = findViewById(R.id.tvop9);
        tvop10 = findViewById(R.id.tvop10);
        // All ten buttons go through onClick. setBtn later decides which of them are visible.
        tvop1.setOnClickListener(this);
        tvop2.setOnClickListener(this);
        tvop3.setOnClickListener(this);
        tvop4.setOnClickListener(this);
        tvop5.setOnClickListener(this);
        tvop6.setOnClickListener(this);
        tvop7.setOnClickListener(this);
        tvop8.setOnClickListener(this);
        tvop9.setOnClickListener(this);
        tvop10.setOnClickListener(this);


        // Starts collapsed. The record row follows the expand and collapse only when there is a recording.
        tvExpand.setOnClickListener(new View.OnClickListener() {// 展开/折叠监听
            @Override
            public void onClick(View v) {
                // When the section closes, the record row is hidden only if a recording exists;
                // when it opens, the row is shown only if one exists. Without a recording, the row
                // stays hidden in both directions.
                if (isExpanded) {
                    tvExpand.setText("查看更多 ∨");
                    llcontent.setVisibility(View.GONE);
                    llpics.setVisibility(View.GONE);
                    if (isShowRecord)
                        llrecord.setVisibility(View.GONE);
                    isExpanded = false;
                } else {
                    tvExpand.setText("收起 ∧");
                    isExpanded = true;
                    if (isShowRecord)
                        llrecord.setVisibility(View.VISIBLE);
                    llcontent.setVisibility(View.VISIBLE);
                    llpics.setVisibility(View.VISIBLE);
                }
            }
        });

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with a slide-out animation. Passing 0 as the enter animation
                // leaves the screen below with no animation.
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh uses the refresh variant of the request. setData then stops the
                // spinner and shows the updated toast.
                getData(true);
            }
        });

        // A single button drives three actions based on state. While playing it pauses; while
        // paused it resumes from remainingTime; in the initial state -1 or after finishing it
        // plays from the start. NoDoubleClickListener ignores taps that come too quickly one after
        // another.
        btnRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (state == 0) {//正在播放
                    playPause();
                } else if (state == 1) {//暂停
                    state = 0;
                    btnRecord.setCurrentText("暂停");
                    MediaManager.resume();
                    mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            remainingTime = millisUntilFinished;
                            updateTime(millisUntilFinished, false);
                        }

                        @Override
                        public void onFinish() {
                            playComplete();
                        }
                    };
                    mPlayTimer.start();
                } else {//重新播放
                    state = 0;
                    btnRecord.setCurrentText("暂停");
                    // The sound's completion listener and the countdown's onFinish both call
                    // playComplete. Since it only sets fixed values, a second call gives the same
                    // result.
                    MediaManager.playSound(RenovationDetailInfoActivity.this, recordUrl, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {//播放完成后
                            playComplete();
                        }
                    });

                    mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            remainingTime = millisUntilFinished;
                            updateTime(millisUntilFinished, false);
                        }

                        @Override
                        public void onFinish() {
                            playComplete();
                        }
                    };
                    mPlayTimer.start();
                }
            }
        });
    }

    /**
     * Playback state machine: -1 means never played, 0 playing, 1 paused and 2 finished. The
     * record button listener, playPause, playComplete and onPause all read or set it.
     */
    int state = -1;//播放状态 0=播放中 1=暂停中 2=播放完成
    /**
     * The only running countdown. playPause cancels it, and the resume and replay branches replace
     * it.
     */
    CountDownTimer mPlayTimer;

    /**
     * Called once per second by the countdown. It shows the time left and moves the progress by
     * one step. Because setData sets the maximum progress to the length in seconds, a 12 s clip
     * fills the bar after 12 ticks. The isOverTime argument is not read here.
     */
    public void updateTime(long millisUntilFinished, boolean isOverTime) {
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(millisUntilFinished));
        btnRecord.setState(1);
        btnRecord.setProgressText("暂停", btnRecord.getProgress() + 1);
    }

    /**
     * Also runs from onPause while playing, so leaving the screen stops both the sound and the
     * countdown.
     */
    private void playPause() {
        state = 1;
        btnRecord.setCurrentText("播放");
        // Cancelling freezes remainingTime at the last tick, and the resume branch starts its new
        // countdown from that value.
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
        }
        MediaManager.pause();
    }

    /**
     * Resets the button and label to the full length, so the next tap, handled as state 2, replays
     * the clip from the start.
     */
    private void playComplete() {
        state = 2;
        btnRecord.setCurrentText("重新播放");
        remainingTime = recordTime;
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(remainingTime));
        btnRecord.setProgress(0);
        btnRecord.setState(0);
    }

    /**
     * Hides all ten action buttons, then shows one for each auth type in the reply. For example,
     * an authType of [1, 5, 0] shows tvop1 and tvop5. The value 0, values above 10 and a null list
     * leave the matching buttons hidden, and a repeated value just shows the same button again.
     */
    void setBtn() {
        // Every button is hidden first, so a button allowed in an earlier reply disappears when a
        // reload no longer lists it.
        tvop1.setVisibility(View.GONE);
        tvop2.setVisibility(View.GONE);
        tvop3.setVisibility(View.GONE);
        tvop4.setVisibility(View.GONE);
        tvop5.setVisibility(View.GONE);
        tvop6.setVisibility(View.GONE);
        tvop7.setVisibility(View.GONE);
        tvop8.setVisibility(View.GONE);
        tvop9.setVisibility(View.GONE);
        tvop10.setVisibility(View.GONE);
        ArrayList<Integer> authtype = this.bean.getAuthType();
        System.out.println("dwydlog------authtype------" + authtype);
        if (authtype != null)
            for (int i = 0; i < authtype.size(); i++) {
                System.out.println("dwydlog------authtype------" + authtype.get(i));
                if (authtype.get(i) != 0) {
                    if (authtype.get(i) == 1)
                        tvop1.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 2)
                        tvop2.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 3)
                        tvop3.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 4)
                        tvop4.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 5)
                        tvop5.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 6)
                        tvop6.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 7)
                        tvop7.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 8)
                        tvop8.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 9)
                        tvop9.setVisibility(View.VISIBLE);
                    else if (authtype.get(i) == 10)
                        tvop10.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * Fills the screen from the parsed bean. It runs after each successful detail load, so each
     * step has to cope with views and adapters that an earlier load already filled.
     */
    protected void setData() {
        // The refresh toast only appears when the load came from a swipe. The spinner is then
        // stopped on every load.
        if (swipeRefreshLayout.isRefreshing())
            Toast.makeText(this, "已更新", Toast.LENGTH_SHORT).show();
        swipeRefreshLayout.setRefreshing(false);
        setBtn();
        // Type, balcony and renovation names come from local LitePal tables keyed by selfid. Only
        // the first match is used, and when nothing matches, the matching text view keeps its
        // current text.
        List<DecorationTypeBean> decorationTypeBeanlist = LitePal.where("selfid=?", bean.getDecoration_type()).find(DecorationTypeBean.class);
        List<BalconyBean> balconyBeanlist = LitePal.where("selfid=?", bean.getIs_balcony()).find(BalconyBean.class);
        List<RenovationTypeBean> renovationTypeBeanlist = LitePal.where("selfid=?", bean.getRenovation_type()).find(RenovationTypeBean.class);

        repairid.setText(bean.getId());
        repairtime.setText(bean.getAdd_time());
        renovationtime.setText(bean.getRenovation_date());
        repairaddress.setText(bean.getAddress());
        repairstate.setText(bean.getDecoration_state());
        List<DecorationBean> decorationlist = null;
        if (decorationTypeBeanlist != null && decorationTypeBeanlist.size() > 0) {
            renovationType.setText(decorationTypeBeanlist.get(0).getName());
            // The photo section titles are rows whose parentid equals the decoration type. When
            // the type lookup finds nothing, decorationlist stays null and the section title loops
            // below are skipped.
            decorationlist = LitePal.where("parentid=?", bean.getDecoration_type()).find(DecorationBean.class);
        }
        if (balconyBeanlist != null && balconyBeanlist.size() > 0) {
            renovationOther.setText(balconyBeanlist.get(0).getName());
        }
        if (renovationTypeBeanlist != null && renovationTypeBeanlist.size() > 0) {
            renovationArea.setText(renovationTypeBeanlist.get(0).getName());
        }
        repaircontent.setText(bean.getContent());
        // The record length arrives as a string of whole seconds. A missing value or a value of 0
        // or less hides the record row.
        if (bean.getFile_record_time() != null && Integer.valueOf(bean.getFile_record_time()) > 0) {
            isShowRecord = true;
            // Converts seconds to milliseconds for the timer. For example, "12" gives 12000 ms,
            // the progress maximum becomes 12, and each one-second tick adds 1.
            remainingTime = recordTime = Integer.valueOf(bean.getFile_record_time()) * 1000;
            recordUrl = bean.getFile_record();
            tvRecordTime.setText(DateTimeTool.timeStamp2hms(recordTime));
            btnRecord.setMaxProgress((int) (recordTime / 1000));
        } else
            isShowRecord = false;
        // Sets the record row's visibility directly from isShowRecord, even when the expand toggle
        // is closed.
        llrecord.setVisibility(isShowRecord ? View.VISIBLE : View.GONE);
        traceList = bean.getOrder_repairs_process();
        // With an empty or missing process list, no adapter is set, so an adapter from an earlier
        // load stays on the list.
        if (traceList != null && traceList.size() > 0) {
            adapter = new TraceListAdapter(this, traceList, bean.getId());
            adapter.setHideTraceBtn(true);
            lvrepairpoint.setAdapter(adapter);
        }

        decorationDataBean = bean.getDecoration_data();
        if (decorationDataBean == null)
            decorationDataBean = new DecorationDataBean();
        pictureBeans = decorationDataBean.getDecoration_data_1();
        pictureBeans2 = decorationDataBean.getDecoration_data_2();
        pictureBeans3 = decorationDataBean.getDecoration_data_3();
        pictureBeans4 = decorationDataBean.getDecoration_data_4();
        // A section appears only when its list has photos. Its title comes from the decoration row
        // whose item equals the section number, here "1".
        if (pictureBeans != null && pictureBeans.size() > 0) {
            llp1.setVisibility(View.VISIBLE);
            for (int i = 0; decorationlist != null && i < decorationlist.size(); i++) {
                if (decorationlist.get(i).getItem().equals("1"))
                    tvpic.setText(decorationlist.get(i).getName());
            }
            // The adapter is created on the first load and reused on later loads, which only swap
            // its list and notify it.
            if (mGalleryAdapter == null) {
                mGalleryAdapter = new GalleryAdapter(this, false, 1);
                this.mGalleryAdapter.setItemList(pictureBeans);
                mRecyclerView.setAdapter(mGalleryAdapter);
            } else {
                mGalleryAdapter.setItemList(pictureBeans);
                mGalleryAdapter.notifyDataSetChanged();
            }
            // The listener is set again on each load. It reads the pictureBeans field when tapped,
            // so it always opens the list from the latest load.
            mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Ignores a second tap that follows too quickly, so one tap opens only one
                    // image viewer.
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(RenovationDetailInfoActivity.this, ImagePagerActivity.class);
                    // Passes the tapped photo's URL, its index, and the whole list as a
                    // Serializable extra, so the viewer can page through all photos in this
                    // section.
                    intent.putExtra("picurl", pictureBeans.get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", pictureBeans);
                    RenovationDetailInfoActivity.this.startActivity(intent);
                }
            });
        } else
            llp1.setVisibility(View.GONE);


        // Same steps as section one, for list 2 and title item "2".
        if (pictureBeans2 != null && pictureBeans2.size() > 0) {
            llp2.setVisibility(View.VISIBLE);
            for (int i = 0; decorationlist != null && i < decorationlist.size(); i++) {
                if (decorationlist.get(i).getItem().equals("2"))
                    tvpic2.setText(decorationlist.get(i).getName());
            }
            if (mGalleryAdapter2 == null) {
                mGalleryAdapter2 = new GalleryAdapter(this, false, 2);
                this.mGalleryAdapter2.setItemList(pictureBeans2);
                mRecyclerView2.setAdapter(mGalleryAdapter2);
            } else {
                mGalleryAdapter2.setItemList(pictureBeans2);
                mGalleryAdapter2.notifyDataSetChanged();
            }
            mGalleryAdapter2.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(RenovationDetailInfoActivity.this, ImagePagerActivity.class);
                    intent.putExtra("picurl", pictureBeans2.get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", pictureBeans2);
                    RenovationDetailInfoActivity.this.startActivity(intent);
                }
            });
        } else
            llp2.setVisibility(View.GONE);


        // Same steps as section one, for list 3 and title item "3".
        if (pictureBeans3 != null && pictureBeans3.size() > 0) {
            llp3.setVisibility(View.VISIBLE);
            for (int i = 0; decorationlist != null && i < decorationlist.size(); i++) {
                if (decorationlist.get(i).getItem().equals("3"))
                    tvpic3.setText(decorationlist.get(i).getName());
            }
            if (mGalleryAdapter3 == null) {
                mGalleryAdapter3 = new GalleryAdapter(this, false, 3);
                this.mGalleryAdapter3.setItemList(pictureBeans3);
                mRecyclerView3.setAdapter(mGalleryAdapter3);
            } else {
                mGalleryAdapter3.setItemList(pictureBeans3);
                mGalleryAdapter3.notifyDataSetChanged();
            }
            mGalleryAdapter3.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(RenovationDetailInfoActivity.this, ImagePagerActivity.class);
                    intent.putExtra("picurl", pictureBeans3.get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", pictureBeans3);
                    RenovationDetailInfoActivity.this.startActivity(intent);
                }
            });
        } else
            llp3.setVisibility(View.GONE);

        // Same steps as section one, for list 4 and title item "4".
        if (pictureBeans4 != null && pictureBeans4.size() > 0) {
            llp4.setVisibility(View.VISIBLE);
            for (int i = 0; decorationlist != null && i < decorationlist.size(); i++) {
                if (decorationlist.get(i).getItem().equals("4"))
                    tvpic4.setText(decorationlist.get(i).getName());
            }
            if (mGalleryAdapter4 == null) {
                mGalleryAdapter4 = new GalleryAdapter(this, false, 4);
                this.mGalleryAdapter4.setItemList(pictureBeans4);
                mRecyclerView4.setAdapter(mGalleryAdapter4);
            } else {
                mGalleryAdapter4.setItemList(pictureBeans4);
                mGalleryAdapter4.notifyDataSetChanged();
            }
            mGalleryAdapter4.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(RenovationDetailInfoActivity.this, ImagePagerActivity.class);
                    intent.putExtra("picurl", pictureBeans4.get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", pictureBeans4);
                    RenovationDetailInfoActivity.this.startActivity(intent);
                }
            });
        } else
            llp4.setVisibility(View.GONE);

    }

    /**
     * Opens the money detail screen with both fee lists from the last reply. The index, either 3
     * or 4, is chosen by the button that was pressed.
     */
    void showMoneyDetail(int index) {
        Intent intent = new Intent(this, MoneyDetaiilActivity.class);
        intent.putExtra("id_decoration", id_decoration);
        intent.putExtra("moneyBeanList1", moneyBeanList);
        intent.putExtra("moneyBeanList2", moneyBeanList2);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before approving. Confirm sends approveRefundRequest, and cancel or a
     * tap outside the dialog just closes it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_commit, null);
        TextView tvTitle = view.findViewById(R.id.tvtitle);
        Button btnCommit = view.findViewById(R.id.btncommit);
        Button btnCancel = view.findViewById(R.id.btncancel);
        tvTitle.setText("确认处理该装修单？");
        btnCommit.setText("确定");
        btnCancel.setText("取消");
        builder.setView(view);
        // builder.show() returns the dialog it shows. It is stored in the shared field so the
        // button handlers can dismiss it.
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        btnCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                opPassChangeMoney();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for a refusal reason. The text survives closing through refuseStr, and text made only
     * of spaces is rejected with a toast, leaving the dialog open.
     */
    private void showRefuseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        ClearEditText edit_text = view.findViewById(R.id.edittext);
        TextView tvWordNum = view.findViewById(R.id.tvWordNum);
        // Puts back the text from the previous time the dialog was open, and sets the counter to
        // that text's length.
        if (refuseStr != null) {
            edit_text.setText(refuseStr);
            curNum = refuseStr.length();
        }
        tvWordNum.setText(curNum + " / " + totalNum);

        Button btnCommit = view.findViewById(R.id.btncommit);
        Button btnCancel = view.findViewById(R.id.btncancel);
        builder.setView(view);
        dialog = builder.show();
        // A tap outside does not close this dialog, so typed text is only dropped through the
        // cancel button. Even then, refuseStr keeps it.
        dialog.setCanceledOnTouchOutside(false);
        edit_text.addTextChangedListener(new TextWatcher() {//编辑框文字变化事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvWordNum.setText(s.length() + " / " + totalNum);
                // Saves the text on every edit, so whatever was last typed remains even when the
                // dialog is cancelled.
                refuseStr = edit_text.getText().toString();
            }
        });

        btnCommit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // trim() only decides whether the reason is empty. The text is sent exactly as
                // typed, with its surrounding spaces.
                if (edit_text.getText().toString() != null && edit_text.getText().toString().trim().length() > 0) {
                    opRefuseChangeMoney(edit_text.getText().toString());
                    dialog.dismiss();
                } else
                    Toast.makeText(RenovationDetailInfoActivity.this, "请输入理由", Toast.LENGTH_SHORT).show();
            }
        });

        btnCancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only when playback is running. That stops the sound and the countdown, and the
        // next tap resumes from there.
        if (state == 0)
            playPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the screen is destroyed, so no sound keeps playing after
        // it is gone.
        MediaManager.release();
    }

    /**
     * Buttons 1, 2 and 4 send an acceptance request with their own number as the type. Buttons 3,
     * 6 and 8 open money details, 5 starts payment, 7 opens feedback, and 9 and 10 open the
     * confirm and refuse dialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvop1:
                opCreateAcceptanceRequest("1");
                break;
            case R.id.tvop2:
                opCreateAcceptanceRequest("2");
                break;
            case R.id.tvop3:
                showMoneyDetail(3);
                break;
            case R.id.tvop4:
                opCreateAcceptanceRequest("4");
                break;
            case R.id.tvop5://支付
                opGetOrderInfo();
                break;
            case R.id.tvop6:
                showMoneyDetail(4);
                break;
            case R.id.tvop7://反馈
                Intent intent = new Intent(this, FeedBackActivity.class);
                intent.putExtra("isfeedback", false);
                intent.putExtra("id_decoration", id_decoration);
                this.startActivity(intent);
                break;
            case R.id.tvop8:
                showMoneyDetail(3);
                break;
            case R.id.tvop9://通过
                showDialog();
                break;
            case R.id.tvop10://拒绝
                showRefuseDialog();
                break;
        }
    }

    /**
     * The progress widget is created on first use and reused after that. onEventMainThread hides
     * it when any reply arrives.
     */
    private void showProgressDialog() {
        if (mProgressBarWidget == null) {
            mProgressBarWidget = new ProgressBarWidget(this, "提交中...");
        }
        mProgressBarWidget.show();
    }

    private void hideProgressDialog() {
        if (mProgressBarWidget != null) {
            mProgressBarWidget.dismiss();
        }
    }

    /**
     * Sends createAcceptanceRequest with the button's number as the type. Because type is part of
     * the signed values, the signature and the URL stay in step.
     */
    void opCreateAcceptanceRequest(String type) {
        showProgressDialog();
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=createAcceptanceRequest", "time=" + timeStr, "id_decoration=" + id_decoration, "type=" + type);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("createAcceptanceRequest", "sign", signStr, "time", timeStr, "id_decoration", id_decoration, "type", type);
        CommonRequest.request(this, url, "createAcceptanceRequest");
    }

    /**
     * Approves with only the id and time. Success reloads the detail through the
     * approveRefundRequest key.
     */
    void opPassChangeMoney() {
        showProgressDialog();
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=approveRefundRequest", "time=" + timeStr, "id_decoration=" + id_decoration);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("approveRefundRequest", "sign", signStr, "time", timeStr, "id_decoration", id_decoration);
        CommonRequest.request(this, url, "approveRefundRequest");
    }

    /**
     * Puts the refusal reason into both the signature and the URL, so the server can check the
     * reason against the sign.
     */
    void opRefuseChangeMoney(String reason) {
        showProgressDialog();
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=rejectionRefundRequest", "time=" + timeStr, "id_decoration=" + id_decoration, "reason=" + reason);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("rejectionRefundRequest", "sign", signStr, "time", timeStr, "id_decoration", id_decoration, "reason", reason);
        CommonRequest.request(this, url, "rejectionRefundRequest");
    }

    /**
     * Asks the server for the payment order string. Its payDecorationOrder reply goes to alipayV2.
     */
    void opGetOrderInfo() {
        showProgressDialog();
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=payDecorationOrder", "time=" + timeStr, "id_decoration=" + id_decoration);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("payDecorationOrder", "sign", signStr, "time", timeStr, "id_decoration", id_decoration);
        CommonRequest.request(this, url, "payDecorationOrder");
    }

    /**
     * The reply comes back under its own key, so it reloads the detail instead of starting another
     * payment.
     */
    void opUploadPayResult() {
        showProgressDialog();
        String timeStr = String.valueOf(new Constant().TIME);
        String signStr = BUildConfigNew.getSignForToken("api=payDecorationOrder", "time=" + timeStr, "id_decoration=" + id_decoration);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("payDecorationOrder", "sign", signStr, "time", timeStr, "id_decoration", id_decoration);
        // Sends the same signed call as opGetOrderInfo.
        CommonRequest.request(this, url, "payDecorationResult");
    }
}
