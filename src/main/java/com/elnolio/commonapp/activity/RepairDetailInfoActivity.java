/*
 * Shows the detail of one repair order, loaded by the id passed in the intent and refreshed by
 * swipe or after order actions report success through events. The voice recording attached to the
 * order is played with MediaManager, while a one-second CountDownTimer drives the remaining time
 * text and the progress button. The state field and remainingTime are shared by the play button,
 * the timer callbacks, playPause, playComplete and onPause: state 0 means playing, 1 paused, and
 * -1 or 2 means not started or finished. remainingTime carries the countdown across a pause so a
 * resume starts a new timer from where the old one stopped.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.GalleryAdapter;
import com.elnolio.commonapp.adapter.TraceListAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.OrderRepairProcessBean;
import com.elnolio.commonapp.bean.RepairDetailBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.elnolio.commonapp.widget.record.MediaManager;
import com.google.gson.Gson;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import java.util.ArrayList;

/**
 * function:  报修详情
 */
public class RepairDetailInfoActivity extends BaseEventActivity {
    ListView lvrepairpoint;
    private TextView titleCenterTextView, repairstate, repairid, repairtime, repaircontent, repairaddress, tvendtime, tvRecordTime;
    private Button titleLeftButton;
    private AnimDownloadProgressButton btnRecord;
    private ArrayList<OrderRepairProcessBean> traceList;
    private TraceListAdapter adapter;
    String id_repairs, recordUrl;
    RecyclerView mRecyclerView;
    private GalleryAdapter mGalleryAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout llpics;
    LinearLayout llrecord;
    CountDownTimer mPlayTimer;
    /**
     * Both are in milliseconds: recordTime is the full length from the order, and remainingTime
     * counts down during playback and is set back to recordTime when playback ends.
     */
    long remainingTime = 0, recordTime = 0;
    /**
     * Starts at -1, so the first click falls into the branch that plays from the beginning.
     */
    int state = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_repair_detailinfo);
        // This id goes into both the sign and the query of every detail request.
        id_repairs = getIntent().getStringExtra("id");
        initview();
        getData(false);
    }

    /**
     * 获取数据
     *
     * @param isPullRefresh
     */
    void getData(boolean isPullRefresh) {
        String time = String.valueOf(new Constant().TIME);
        // The sign input repeats the time and id values of the query, so they must change
        // together.
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("repairs_data_info", "sign", BUildConfigNew.getSignForToken("api=repairs_data_info", "time=" + time, "id_repairs=" + id_repairs), "time", time, "id_repairs", id_repairs);
        if (isPullRefresh)
            CommonRequest.requestPullRefresh(this, url, "repairs_data_info");
        else
            CommonRequest.request(this, url, "repairs_data_info");
    }

    @Override
    public void onEventMainThread(EventBean event) {
        if (event.getKey().equals("repairs_data_info")) {
            // The reply object is turned into text with toString and parsed by Gson into the
            // detail bean.
            RepairDetailBean bean = new Gson().fromJson(event.getmObject().toString(), RepairDetailBean.class);
            if (bean != null) {
                setData(bean);
            } else {
                Toast.makeText(this, "出错了！", Toast.LENGTH_SHORT).show();
            }

        } else if (event.getKey().equals("repairs_data_infoerror")) {
            // On error the spinner stops and the shown detail is kept.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(RepairDetailInfoActivity.this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
        // These checks are a separate if, so they run for every event whatever the first block
        // did; a success of any of these five order actions reloads the detail with a plain
        // request and shows a success toast.
        if (event.getKey().equals("order_repairs_backout") || event.getKey().equals("order_repairs_price_confim") || event.getKey().equals("order_repairs_success_confim") || event.getKey().equals("order_repairs_pay") || event.getKey().equals("order_repairs_do_reply")) {
            getData(false);
            Toast.makeText(RepairDetailInfoActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
        } else if (event.getKey().equals("order_repairs_backouterror") || event.getKey().equals("order_repairs_price_confimerror") || event.getKey().equals("order_repairs_success_confimerror") || event.getKey().equals("order_repairs_payerror")) {
            Toast.makeText(RepairDetailInfoActivity.this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
        if (event.getKey().equals("repairs_comment")) {
            // A comment event reloads the detail without a toast.
            getData(false);
        }
    }


    private void initview() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.common_green);
        llpics = findViewById(R.id.llpics);
        lvrepairpoint = findViewById(R.id.lvrepairpoint);
        mRecyclerView = findViewById(R.id.horizon_listview);
        // Pictures are shown three per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        tvendtime = findViewById(R.id.tvendtime);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        titleCenterTextView.setText("报修详情");
        repairstate = findViewById(R.id.repairstate);
        repairid = findViewById(R.id.repairid);
        repairtime = findViewById(R.id.repairtime);
        repaircontent = findViewById(R.id.repaircontent);
        repairaddress = findViewById(R.id.repairaddress);
        btnRecord = findViewById(R.id.repairrecord);
        llrecord = findViewById(R.id.llrecord);
        btnRecord.setCurrentText("点击播放");
        btnRecord.setTextSize(45);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RepairDetailInfoActivity.this.finish();
                RepairDetailInfoActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        btnRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // Each click moves the player on: playing pauses, paused resumes, anything else
                // plays from the start.
                if (state == 0) {
                    playPause();
                } else if (state == 1) {
                    state = 0;
                    btnRecord.setCurrentText("暂停");
                    MediaManager.resume();
                    // The new timer starts from remainingTime as left by the last tick, so a 30 s
                    // recording paused with 18 s left counts down from 18000 ms.
                    mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long minisec) {
                            remainingTime = minisec;
                            updateTime(minisec, false);
                        }

                        @Override
                        public void onFinish() {
                            playComplete();
                        }
                    };
                    mPlayTimer.start();
                } else {
                    state = 0;
                    btnRecord.setCurrentText("暂停");
                    // Both this completion listener and the timer's onFinish call playComplete, so
                    // either one ends playback and resets the button and time.
                    MediaManager.playSound(RepairDetailInfoActivity.this, recordUrl, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playComplete();
                        }
                    });
                    // At this point remainingTime holds the full length, set by setData on first
                    // play or by playComplete after an earlier play.
                    mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long minisec) {
                            remainingTime = minisec;
                            updateTime(minisec, false);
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
     * The button's maximum progress is the recording length in seconds, so one step per one-second
     * tick fills it; a 15 s recording has a maximum of 15 and gains 1 on each tick.
     */
    public void updateTime(long millisUntilFinished, boolean flag) {
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(millisUntilFinished));
        btnRecord.setState(1);
        btnRecord.setProgressText("暂停", btnRecord.getProgress() + 1);
    }

    private void playPause() {
        // Cancelling the timer keeps remainingTime at the last tick value, which the resume branch
        // uses.
        state = 1;
        btnRecord.setCurrentText("播放");
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
        }
        MediaManager.pause();
    }

    private void playComplete() {
        // State 2 sends the next click to the replay branch, and the time text, progress and
        // button state go back to their start.
        state = 2;
        btnRecord.setCurrentText("重新播放");
        remainingTime = recordTime;
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(remainingTime));
        btnRecord.setProgress(0);
        btnRecord.setState(0);
    }

    protected void setData(final RepairDetailBean bean) {

        // The toast only appears when the load came from a swipe, since only then is the spinner
        // running.
        if (swipeRefreshLayout.isRefreshing()) {
            Toast.makeText(this, "已更新", Toast.LENGTH_SHORT).show();
        }
        swipeRefreshLayout.setRefreshing(false);
        repairid.setText(bean.getId());
        repaircontent.setText(bean.getContent());
        repairtime.setText(bean.getDatetime_add());
        repairaddress.setText(bean.getAddress());
        repairstate.setText(bean.getRepairs_state_ex());
        // The record time arrives as a string of seconds; for example "15" gives 15000 ms for
        // recordTime and remainingTime and a maximum progress of 15.
        if (bean.getFile_record_time() != null && Integer.valueOf(bean.getFile_record_time()) > 0) {
            llrecord.setVisibility(View.VISIBLE);
            recordTime = Integer.valueOf(bean.getFile_record_time()) * 1000;
            remainingTime = Integer.valueOf(bean.getFile_record_time()) * 1000;
            // Setting these on a reload also resets remainingTime, so the next play from the start
            // uses the full length.
            recordUrl = bean.getFile_record();
            tvRecordTime.setText(DateTimeTool.timeStamp2hms(recordTime));
            btnRecord.setMaxProgress((int) (recordTime / 1000));
        }
        traceList = bean.getOrder_repairs_process();
        if (traceList != null && traceList.size() > 0) {
            // A new trace adapter is made on every load, with the order id passed in with the
            // steps.
            adapter = new TraceListAdapter(RepairDetailInfoActivity.this, traceList, bean.getId());
            lvrepairpoint.setAdapter(adapter);
        }
        if (bean.getPic() != null && bean.getPic().size() > 0) {
            // The gallery adapter is made once and updated on later loads.
            if (mGalleryAdapter == null) {
                mGalleryAdapter = new GalleryAdapter(RepairDetailInfoActivity.this, false);
                mGalleryAdapter.setItemList(bean.getPic());
                mRecyclerView.setAdapter(mGalleryAdapter);
            } else {
                mGalleryAdapter.setItemList(bean.getPic());
                mGalleryAdapter.notifyDataSetChanged();
            }
            // The click listener is set again on each load, so it refers to the latest bean's
            // picture list.
            mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, final int position) {
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(RepairDetailInfoActivity.this, ImagePagerActivity.class);
                    // The tapped picture's url, its index and the whole list are sent so the pager
                    // can open at that picture.
                    intent.putExtra("picurl", bean.getPic().get(position).getUrl());
                    intent.putExtra("picindex", position);
                    intent.putExtra("piclist", bean.getPic());
                    startActivity(intent);
                }
            });
        } else {
            // Orders with no pictures hide the picture area.
            llpics.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while playing pauses the audio and cancels the countdown; state
        // becomes 1, so the next click resumes.
        if (state == 0) {
            playPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player used through MediaManager's static calls when the screen is destroyed.
        MediaManager.release();
    }
}
