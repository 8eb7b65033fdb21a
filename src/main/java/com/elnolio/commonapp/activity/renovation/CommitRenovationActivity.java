/*
 * Lets a user fill in and submit a renovation application with community and contact details,
 * three type choices, a date range, a text or voice description and up to four picture categories.
 * Most state changes arrive as string-keyed EventBus events in onEventMainThread, sent by choice
 * screens, network replies and this class itself. Pictures upload as soon as they are picked, and
 * only their returned URLs, kept apart from the displayed lists, go into the submitted JSON. A
 * recording is uploaded once it is stopped, and btnCommit waits for that upload before it sends
 * the signed add request. With a renovation id other than "0", the lookup tables load first and
 * the saved application is fetched after them.
 */
package com.elnolio.commonapp.activity.renovation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.BaseEventActivity;
import com.elnolio.commonapp.activity.ChoiceActivity;
import com.elnolio.commonapp.activity.ImagePagerActivity;
import com.elnolio.commonapp.activity.ResultActivity;
import com.elnolio.commonapp.activity.YsxyActivity;
import com.elnolio.commonapp.adapter.GalleryAdapter;
import com.elnolio.commonapp.bean.BalconyBean;
import com.elnolio.commonapp.bean.CommunityBean;
import com.elnolio.commonapp.bean.DecorationBean;
import com.elnolio.commonapp.bean.DecorationDataBean;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.bean.RenovationDetailBean;
import com.elnolio.commonapp.bean.RenovationTypeBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.bean.WarrantyBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.AutoItemLayout;
import com.elnolio.commonapp.widget.ClearEditText;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.elnolio.commonapp.widget.ProgressBarWidget;
import com.elnolio.commonapp.widget.record.AudioManager;
import com.elnolio.commonapp.widget.record.MediaManager;
import com.elnolio.commonapp.widget.record.VibratorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 装修申请提交页
 */

public class CommitRenovationActivity extends BaseEventActivity implements EasyPermissions.PermissionCallbacks,AudioManager.AudioStageListener ,View.OnClickListener  {

    /**
     * Storage permissions checked before the picture selector or viewer opens. If one is missing,
     * a request with code 0 is made instead of opening anything.
     */
    private final String[] PERMISSIONS_All_NEED = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Storage plus microphone, checked in record(). If any is missing, the request uses code 1 and
     * the record button falls back to its idle state.
     */
    private final String[] PERMISSIONS_RECORD_AUDIO_All_NEED = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private ProgressBarWidget mProgressBarWidget;//进度条
    ClearEditText tvcontent;

    private CheckBox checkbox;

    private TextView titleCenterTextView;
    private Button titleLeftButton;
    //提交
    private Button btnAdd;

    //输入内容
    private TextView tvcommunity;
    private TextView tvrepairtype;
    private TextView tvrepairusername;
    private TextView tvrepairusername2;
    private TextView tvrepairuserphone;
    private TextView tvrepairuserphone2;
    private TextView tvaddress;

    private TextView tvType1;
    private TextView tvdecoration1;
    private TextView tvdecoration2;
    private TextView tvdecoration3;
    private TextView tvdecoration4;
    private TextView tvsummary1;
    private TextView tvsummary2;
    private TextView tvsummary3;
    private TextView tvsummary4;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private LinearLayout ll4;
    private TextView tvType2;
    private TextView tvType3;

    //字数统计
    private TextView tvWordNum;

    private TextView tvendtime;
    private TextView tvSelectDate;

    private TimePickerView timePickerViewBegin,timePickerViewEnd;
    private Button btnCancelBegin,btnCancelEnd;

    private AnimDownloadProgressButton btnRecord;
    private CountDownTimer mRecordTimer,mPlayTimer;
    private TextView tvDelete,tvRecordTime;
    //语音文件上传后返回的路径
    private String recordUrl;
    /**
     * Milliseconds of playback still left. Play and resume each start a CountDownTimer from this
     * value, pause keeps what the last tick wrote, and playComplete resets it to recordTime.
     */
    private long remainingTime=0;//剩余多少
    /**
     * Start of the chosen renovation range in epoch milliseconds. The begin picker sets it, and
     * the end picker compares against it to enforce the five-minute minimum.
     */
    private long begin;
    /**
     * Because it is static, the value is fixed once, when the class is first initialized in the
     * process. Every instance of this page checks the begin date against that same instant, not
     * against the time the picker is used.
     */
    private static final long currentTime = System.currentTimeMillis();

    //配置开始
    int canRecordTime = 300;//300秒
    /**
     * Remaining picture count for the gallery last tapped. onPicItemClick copies it from the
     * per-gallery value and passes it to the image selector as its maximum.
     */
    int canSelectPicNum;//控制照片
    RecyclerView mRecyclerView1,mRecyclerView2,mRecyclerView3,mRecyclerView4;
    private GalleryAdapter mGalleryAdapter,mGalleryAdapter2,mGalleryAdapter3,mGalleryAdapter4;

    /**
     * Display lists for the four galleries. Each one ends with a null entry that the adapter shows
     * as the add tile, so new pictures are inserted at size()-1 and the tile stays in the last
     * position.
     */
    private ArrayList<PictureBean> picLocalList1 = new ArrayList<>();
    private ArrayList<PictureBean> picLocalList2 = new ArrayList<>();
    private ArrayList<PictureBean> picLocalList3  =new  ArrayList<>();
    private ArrayList<PictureBean> picLocalList4 = new ArrayList<>();

    /**
     * Pictures whose upload succeeded or which came with a saved application. Only these are
     * serialized into the submission, so a picture that is still uploading or whose upload failed
     * is shown but not sent.
     */
    private ArrayList<PictureBean> picUrlList1 = new ArrayList<>();
    private ArrayList<PictureBean> picUrlList2  =new  ArrayList<>();
    private ArrayList<PictureBean>  picUrlList3  = new ArrayList<>();
    private ArrayList<PictureBean> picUrlList4  = new ArrayList<>();

    /**
     * Per-gallery limit plus one, because the display list also counts the add tile.
     * initdecoration sets each one to its category limit + 1.
     */
    int totalPicNum1=10,totalPicNum2=10,totalPicNum3=10,totalPicNum4=10;//相册总照片张数(最大限制)
    int canSelectPicNum1=9;//可以选框照片张数(最大)
    int canSelectPicNum2=9;//可以选框照片张数(最大)
    int canSelectPicNum3=9;//可以选框照片张数(最大)
    int canSelectPicNum4=9;//可以选框照片张数(最大)
    /**
     * Server item numbers of the categories shown in slots 1 to 4. initdecoration parses them, and
     * they are passed with each gallery's URL list when the submission JSON is built.
     */
    int item1,item2,item3,item4;//从上到下
    /**
     * Paths returned by the image selector for the latest pick. They are replaced on every result.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();

    private ImageView mVoice; //话筒图标
    private static final int MSG_AUDIO_PREPARED = 0x110;//准备完毕
    private static final int MSG_VOICE_CHANGE = 0x111;	//声音大小
    private static final int MSG_DIALOG_DIMISS = 0x112;

    private static final int STATE_NORMAL = 1;	//默认录音状态
    private static final int STATE_RECORDING = 2;	//已经开始录音
    private static final int STATE_WANT_TO_CANCEL = 3;	//想要取消录音

    //语音button的动画类型
    int state=0;//0、录音；1、结束; 2、开始播放录音3、暂停播放录音4、继续播放录音
    private AudioManager mAudioManager;
    private int mCurrentState = STATE_NORMAL;	//当前的状态
    /**
     * Set only once the audio recorder reports that it is prepared. It keeps the volume-polling
     * loop running, lets stopRecord act, and blocks submission while true.
     */
    private boolean isRecording = false;	//已经开始录音

    /**
     * Length of the finished recording in milliseconds, derived from whole seconds, e.g. 4 s gives
     * 4000. A value above zero while recordUrl is still null makes btnCommit wait for the upload.
     */
    private long recordTime=0;//录音文件总长度(毫秒)
    //录音文件路径
    private String recordPath;
    //是否处于录音中（区分录音与播放的进度显示）
    boolean isRecord;

    /**
     * When true, recording stops after ten seconds with no volume amplitude above 1. The silence
     * timer is restarted on each louder sample.
     */
    private boolean isAutoStop = false;

    /**
     * Recording length in seconds, estimated by the polling thread, which adds 0.3 for every 300
     * ms pass. stopRecord truncates it to whole seconds.
     */
    private float mAllTime = 0;//总的录制时间
    private boolean mReady;	//是否已准备录音
    LinearLayout llxy;
    AutoItemLayout lltv;
    private CountDownTimer mRecorLevelTimer;//无声时自动结束录音的定时器

    String type;
    String decorationType;
    String balconyType;
    String renovationType;

    /**
     * Community row id and the user's membership row id. Both are first taken from the default
     * community in initview, are replaced when another community is picked, and go into the signed
     * submission.
     */
    String id_community;
    String member_community;

    String address;
    /**
     * Also serves as the placeholder text sent when only a voice recording describes the plan.
     */
    String content="语音报修";
    String username;
    String mobile;
    String decorator;
    String decorator_mobile;

    /**
     * Date range text sent as renovation_date. The end picker builds it as "begin - end", and
     * setData converts it from the loaded application.
     */
    String renovation_date;

    boolean singleChoice=false;//是否单选
    /**
     * Saved application loaded by getData. It stays null for a new application, and it also limits
     * the initRenovationData branch to a single fetch.
     */
    private RenovationDetailBean bean;

    private List<DecorationBean> decorationBeans;
    List<WarrantyBean> warrantyBeans=null;

    /**
     * Id of the application being edited. "0" means a new application, and the value is sent as id
     * in the add request. onCreate overwrites it with the intent extra, which is null when the
     * extra is absent.
     */
    String id="0";

    /**
     * Rebuilds the agreement row. A plain prefix label becomes child 0, then one blue link per
     * WarrantyBean follows in list order, each using this activity as its click listener, so child
     * i maps to warrantyBeans entry i-1 in onClick. A null or empty list hides the row and shows a
     * toast.
     */
    void initXieyi()
    {
        if(warrantyBeans!=null&&warrantyBeans.size()>0) {
            llxy.setVisibility(View.VISIBLE);
            // Clearing first stops links from an earlier decoration type from piling up when the
            // type changes.
            lltv.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv = new TextView(CommitRenovationActivity.this);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(13);
            tv.setText("我已阅读并同意 ");
            lltv.addView(tv);

            for (int i = 0; i < warrantyBeans.size(); i++) {
                TextView tv1 = new TextView(CommitRenovationActivity.this);
                tv1.setLayoutParams(params);
                tv1.setTextColor(Color.BLUE);
                tv1.setTextSize(13);
                tv1.setText("《"+warrantyBeans.get(i).getName()+"》");
                tv1.setOnClickListener(this);
                lltv.addView(tv1);
            }
        }
        else
        {
            llxy.setVisibility(View.GONE);
            Toast.makeText(this,"获取协议失败",Toast.LENGTH_SHORT).show();
        }


    }
    /**
     * Builds the views, then either enters edit mode or starts a blank form. In edit mode the
     * detail request waits until the lookup tables have arrived, because setData resolves type and
     * community names from those local tables.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_commit_renovation);
        id=getIntent().getStringExtra("renovationId");

        initview();
        // Any id other than null or "0" is treated as an existing application, and the
        // initRenovationData event that follows triggers getData. A missing extra leaves id null
        // and takes the new-form path.
        if(id!=null&& ! id.equals("0"))
        {
            // The application is loaded once the lookups are stored ("initRenovationData").
            CommonRequest.initRenovationData(this, id_community);
        }
        else
        {
            setPicData();//初始化关联
        }
    }

    /**
     * Fetches the saved application whose id is in id. The reply comes back as the
     * decoration_data_info event, which parses it and calls setData, and that branch also
     * dismisses the progress dialog shown here.
     */
    void getData()
    {
        showProgressDialog();
        // The same time string goes into the signature and into the query, so the two must match.
        // Every signed request in this class follows this pattern.
        String time = String.valueOf(new Constant().TIME);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("decoration_data_info","sign"
                ,BUildConfigNew.getSignForToken("api=decoration_data_info","time="+time,"id_decoration="+id)
                ,"time",time,"id_decoration",id);

        CommonRequest.request(CommitRenovationActivity.this, url, "decoration_data_info");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the platform result to EasyPermissions, which then calls onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A grant does nothing further. The user has to tap the picture tile or the record button
     * again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Called for a denial of either request code, storage (0) or recording (1). The dialog leads
     * to the app's settings screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this,"请开启相关权限",Toast.LENGTH_SHORT).show();
        new AppSettingsDialog.Builder(this)
                .setTitle("请开启存储权限")
                .setRationale("没有获取到请求的权限，此应用无法正常工作，请打开应用设置以修改应用权限")
                .build()
                .show();
    }

    /**
     * Fills the form from bean in edit mode. The type, balcony, area and community ids are turned
     * into names through the local LitePal tables, and the community is locked. Each of the four
     * picture lists is taken from the saved decoration data and shown only when it holds pictures.
     */
    protected void setData() {
        tvcommunity.setEnabled(false);
        List<DecorationTypeBean> decorationTypeBeanlist = LitePal.where("selfid=?", bean.getDecoration_type()).find(DecorationTypeBean.class);
        List<BalconyBean> balconyBeanlist = LitePal.where("selfid=?", bean.getIs_balcony()).find(BalconyBean.class);
        List<RenovationTypeBean> renovationTypeBeanlist = LitePal.where("selfid=?", bean.getRenovation_type()).find(RenovationTypeBean.class);
        List<CommunityBean> communityBeanlist = LitePal.where("id_community=?", bean.getId_community()).find(CommunityBean.class);

        // Assumes the application's community is in the local table. An empty result makes get(0)
        // throw.
        tvcommunity.setText(communityBeanlist.get(0).getName());
        tvaddress.setText(bean.getAddress());
        address =bean.getAddress();
        decorationType=bean.getDecoration_type();
        balconyType=bean.getIs_balcony();
        renovationType=bean.getRenovation_type();
        // Turns the Chinese date form into dash form, e.g. Y年M月D日 becomes Y-M-D.
        renovation_date=bean.getRenovation_date().replaceAll("年","-").replaceAll("月","-").replaceAll("日","");
        // Stays empty when the decoration type is not found, and then no slot labels are set from
        // it below.
        List<DecorationBean> decorationlist=new ArrayList<>();
        if(decorationTypeBeanlist!=null&&decorationTypeBeanlist.size()>0)
        {
            tvType1.setText(decorationTypeBeanlist.get(0).getName());
            decorationlist = LitePal.where("parentid=?", bean.getDecoration_type()).find(DecorationBean.class);

            initdecoration();
        }
        warrantyBeans = LitePal.where("parentid=?", bean.getDecoration_type()).find(WarrantyBean.class);
        if (warrantyBeans != null && warrantyBeans.size() > 0) {
            initXieyi();
        }

        if(balconyBeanlist!=null&&balconyBeanlist.size()>0)
        {
            tvType2.setText(balconyBeanlist.get(0).getName());
        }

        if(renovationTypeBeanlist!=null&&renovationTypeBeanlist.size()>0)
        {
            tvType3.setText(renovationTypeBeanlist.get(0).getName());
        }

        tvSelectDate.setText(renovation_date);
        tvcontent.setText(bean.getContent());
        tvrepairusername.setText(bean.getUsername());
        tvrepairuserphone.setText(bean.getMobile());
        tvrepairusername2.setText(bean.getDecorator());
        tvrepairuserphone2.setText(bean.getDecorator_mobile());

        // A missing decoration_data becomes an empty bean so the getters below can be called. Its
        // lists may still be null, and the checks below treat null as no pictures.
        DecorationDataBean decorationDataBean=  bean.getDecoration_data();
        if(decorationDataBean==null)
            decorationDataBean=new DecorationDataBean();

        // Posting from the main thread makes EventBus run the id_decorationType branch at once,
        // which calls setPicData and initdecoration. That resets all eight picture lists and the
        // adapters. The post must therefore happen here, before the saved pictures are copied in
        // below, or they would be wiped.
        if(decorationTypeBeanlist!=null&&decorationTypeBeanlist.size()>0)
            EventBus.getDefault().post(new EventBean("id_decorationType", decorationTypeBeanlist.get(0)));//通知刷新

        // These replace the lists setPicData just created, and the saved beans themselves become
        // the display entries.
        picLocalList1=decorationDataBean.getDecoration_data_1();
        picLocalList2=decorationDataBean.getDecoration_data_2();
        picLocalList3=decorationDataBean.getDecoration_data_3();
        picLocalList4=decorationDataBean.getDecoration_data_4();

        // Each saved picture is marked modified and also added to the URL list, so it is submitted
        // again unless the user removes it. The null appended after the loop is the add tile.
        // Slots 2 to 4 repeat the same steps.
        if(picLocalList1!=null&&picLocalList1.size()>0)
        {
            for(int i=0;i< picLocalList1.size();i++)
            {
                picLocalList1.get(i).setModify(true);
                picUrlList1.add(picLocalList1.get(i));
            }
            picLocalList1.add(null);
            ll1.setVisibility(View.VISIBLE);

            // Takes the label and summary of the category whose item number is "1", so slot 1
            // names the category its saved pictures belong to.
            for(int i=0;i<decorationlist.size();i++)
            {
                if(decorationlist.get(i).getItem().equals("1"))
                {
                    tvdecoration1.setText(decorationlist.get(i).getName());
                    tvsummary1.setText(decorationlist.get(i).getSummary());
                }
            }

            // The adapter usually already exists from setPicData. It is created here only when the
            // type lookup failed and setPicData never ran.
            if(mGalleryAdapter==null)
            {
                mGalleryAdapter=new GalleryAdapter(this,true,1);
                mGalleryAdapter.setItemList(picLocalList1);
                mRecyclerView1.setAdapter(mGalleryAdapter);
            }
            else
            {
                mGalleryAdapter.setItemList(picLocalList1);
            }
            // Request code 2 stands for gallery 1, and codes 3, 4 and 5 stand for galleries 2 to
            // 4. The same mapping holds in setPicData, onPicItemClick and onActivityResult.
            mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {

                    onPicItemClick(2,pos);
                }

            });
        }
        else
        {
            // Hidden even if initdecoration made it visible, because the saved application has no
            // pictures in this slot.
            ll1.setVisibility(View.GONE);
        }

        if(picLocalList2!=null &&picLocalList2.size()>0)
        {

            for(int i=0;i< picLocalList2.size();i++)
            {
                picLocalList2.get(i).setModify(true);
                picUrlList2.add(picLocalList2.get(i));
            }
            picLocalList2.add(null);
            ll2.setVisibility(View.VISIBLE);

            for(int i=0;i<decorationlist.size();i++)
            {
                if(decorationlist.get(i).getItem().equals("2"))
                {
                    tvdecoration2.setText(decorationlist.get(i).getName());
                    tvsummary2.setText(decorationlist.get(i).getSummary());
                }
            }

            if(mGalleryAdapter2==null)
            {
                mGalleryAdapter2 = new GalleryAdapter(this, true,2);
                mGalleryAdapter2.setItemList(picLocalList2);
                mRecyclerView2.setAdapter(mGalleryAdapter2);
            }
            else
            {
                mGalleryAdapter2.setItemList(picLocalList2);
            }
            mGalleryAdapter2.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {

                    onPicItemClick(3,pos);
                }

            });
        }
        else
        {
            ll2.setVisibility(View.GONE);
        }
        if(picLocalList3 !=null&& picLocalList3.size()>0)
        {

            for(int i=0;i< picLocalList3.size();i++)
            {
                picLocalList3.get(i).setModify(true);
                picUrlList3.add(picLocalList3.get(i));
            }
            ll3.setVisibility(View.VISIBLE);
            picLocalList3.add(null);

            for(int i=0;i<decorationlist.size();i++)
            {
                if(decorationlist.get(i).getItem().equals("3"))
                {
                    tvdecoration3.setText(decorationlist.get(i).getName());
                    tvsummary3.setText(decorationlist.get(i).getSummary());
                }

            }

            if(mGalleryAdapter3 ==null)
            {
                mGalleryAdapter3 = new GalleryAdapter(this, true,3);
                mGalleryAdapter3.setItemList(picLocalList3);
                mRecyclerView3.setAdapter(mGalleryAdapter3);
            }
            else
            {
                mGalleryAdapter3.setItemList(picLocalList3);
            }
            mGalleryAdapter3.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {

                    onPicItemClick(4,pos);
                }

            });
        }
        else
        {
            ll3.setVisibility(View.GONE);
        }

        if(picLocalList4 !=null&& picLocalList4.size()>0)
        {

            for(int i=0;i< picLocalList4.size();i++)
            {
                picLocalList4.get(i).setModify(true);
                picUrlList4.add(picLocalList4.get(i));
            }
            ll4.setVisibility(View.VISIBLE);

            picLocalList4.add(null);
            for(int i=0;i<decorationlist.size();i++)
            {
                if(decorationlist.get(i).getItem().equals("4"))
                {
                    tvdecoration4.setText(decorationlist.get(i).getName());
                    tvsummary4.setText(decorationlist.get(i).getSummary());
                }
            }


            if(mGalleryAdapter4 ==null)
            {
                mGalleryAdapter4 = new GalleryAdapter(this, true,4);
                mGalleryAdapter4.setItemList(picLocalList4);
                mRecyclerView4.setAdapter(mGalleryAdapter4);
            }
            else
            {
                mGalleryAdapter4.setItemList(picLocalList4);
            }
            mGalleryAdapter4.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {

                    onPicItemClick(5,pos);
                }

            });

        }
        else
        {
            ll4.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads the agreements and picture categories for decorationType. Category limits and item
     * numbers come from DecorationBean rows in query order and fill slots 1 to N, and N from 1 to
     * 4 sets which slots are visible. Any other count, including zero, leaves the previous labels,
     * limits and visibility as they were.
     */
    void initdecoration()//根据decorationType重新关联协议与图片分类信息
    {
        warrantyBeans = LitePal.where("parentid=?", decorationType).find(WarrantyBean.class);
        if (warrantyBeans != null && warrantyBeans.size() > 0) {
            initXieyi();
        }
        else
        {
            // A type without agreements shows none, not the links of the type picked before.
            llxy.setVisibility(View.GONE);
        }

        // The order of the rows from this query decides which category lands in which slot.
        decorationBeans = LitePal.where("parentid=?", decorationType).find(DecorationBean.class);
        if (decorationBeans != null && decorationBeans.size() >0)
        {
            System.out.println("dwydlog-----decorationBeans-----"+ decorationBeans.size());
            // Slots are filled from the top, e.g. two rows fill slots 1 and 2 and hide slots 3 and
            // 4.
            if(decorationBeans.size() ==1)
            {
                tvdecoration1.setText(decorationBeans.get(0).getName());
                tvsummary1.setText(decorationBeans.get(0).getSummary());

                // getLimit and getItem must hold integer text, because Integer.valueOf throws on
                // anything else. A limit of 5 gives 5 selectable pictures and a total of 6
                // counting the add tile.
                canSelectPicNum1=Integer.valueOf(decorationBeans.get(0).getLimit());
                totalPicNum1=(Integer.valueOf(decorationBeans.get(0).getLimit())+1);
                // The item number is what the server expects for this slot's pictures, not the
                // slot's position.
                item1=Integer.valueOf(decorationBeans.get(0).getItem());
                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
            }
            else  if(decorationBeans.size() ==2)
            {
                tvdecoration1.setText(decorationBeans.get(0).getName());
                tvdecoration2.setText(decorationBeans.get(1).getName());
                tvsummary1.setText(decorationBeans.get(0).getSummary());
                tvsummary2.setText(decorationBeans.get(1).getSummary());

                canSelectPicNum1=Integer.valueOf(decorationBeans.get(0).getLimit());
                canSelectPicNum2=Integer.valueOf(decorationBeans.get(1).getLimit());
                totalPicNum1=(Integer.valueOf(decorationBeans.get(0).getLimit())+1);
                totalPicNum2=(Integer.valueOf(decorationBeans.get(1).getLimit())+1);

                item1=Integer.valueOf(decorationBeans.get(0).getItem());
                item2=Integer.valueOf(decorationBeans.get(1).getItem());

                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
            }
            else  if(decorationBeans.size() ==3)
            {
                tvdecoration1.setText(decorationBeans.get(0).getName());
                tvdecoration2.setText(decorationBeans.get(1).getName());
                tvdecoration3.setText(decorationBeans.get(2).getName());
                tvsummary1.setText(decorationBeans.get(0).getSummary());
                tvsummary2.setText(decorationBeans.get(1).getSummary());
                tvsummary3.setText(decorationBeans.get(2).getSummary());

                canSelectPicNum1=Integer.valueOf(decorationBeans.get(0).getLimit());
                canSelectPicNum2=Integer.valueOf(decorationBeans.get(1).getLimit());
                canSelectPicNum3=Integer.valueOf(decorationBeans.get(2).getLimit());
                totalPicNum1=(Integer.valueOf(decorationBeans.get(0).getLimit())+1);
                totalPicNum2=(Integer.valueOf(decorationBeans.get(1).getLimit())+1);
                totalPicNum3=(Integer.valueOf(decorationBeans.get(2).getLimit())+1);

                item1=Integer.valueOf(decorationBeans.get(0).getItem());
                item2=Integer.valueOf(decorationBeans.get(1).getItem());
                item3=Integer.valueOf(decorationBeans.get(2).getItem());

                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.GONE);

            }
            else  if(decorationBeans.size() ==4)
            {
                tvdecoration1.setText(decorationBeans.get(0).getName());
                tvdecoration2.setText(decorationBeans.get(1).getName());
                tvdecoration3.setText(decorationBeans.get(2).getName());
                tvdecoration4.setText( decorationBeans.get(3).getName());
                tvsummary1.setText(decorationBeans.get(0).getSummary());
                tvsummary2.setText(decorationBeans.get(1).getSummary());
                tvsummary3.setText(decorationBeans.get(2).getSummary());
                tvsummary4.setText(decorationBeans.get(3).getSummary());

                canSelectPicNum1=Integer.valueOf(decorationBeans.get(0).getLimit());
                canSelectPicNum2=Integer.valueOf(decorationBeans.get(1).getLimit());
                canSelectPicNum3=Integer.valueOf(decorationBeans.get(2).getLimit());
                canSelectPicNum4=Integer.valueOf(decorationBeans.get(3).getLimit());

                totalPicNum1=(Integer.valueOf(decorationBeans.get(0).getLimit())+1);
                totalPicNum2=(Integer.valueOf(decorationBeans.get(1).getLimit())+1);
                totalPicNum3=(Integer.valueOf(decorationBeans.get(2).getLimit())+1);
                totalPicNum4=(Integer.valueOf(decorationBeans.get(3).getLimit())+1);

                item1=Integer.valueOf(decorationBeans.get(0).getItem());
                item2=Integer.valueOf(decorationBeans.get(1).getItem());
                item3=Integer.valueOf(decorationBeans.get(2).getItem());
                item4=Integer.valueOf(decorationBeans.get(3).getItem());

                ll1.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.VISIBLE);
                ll4.setVisibility(View.VISIBLE);
            }

        }
    }

    //处理事件通知
    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(EventBean event) {
        System.out.println("dwydlog----event.getKey()-------"+event.getKey());
        // Carries a picture to remove: the bean, its position in the display list and its gallery
        // number from 1 to 4. The entry is removed from both the URL list and the display list,
        // then the adapter is refreshed.
        if (event.getKey().equals("picIndex"))
        {
            PictureBean p = (PictureBean)event.getmObject();
            int indexPic = event.getPicIndex();//在图库中的索引
            int indexGallery = event.getGallaryIndex();//在那个图库

            if(indexGallery==1)
            {
                for(int i=0;i<picUrlList1.size();i++)
                {
                    // A freshly uploaded picture is found by its local path, because its URL-list
                    // entry holds the remote URL. A picture loaded from a saved application is
                    // found by URL.
                    if(p.getPath()!=null&&p.getPath().equals(picUrlList1.get(i).getPath())
                            ||picUrlList1.get(i).getUrl().equals(p.getUrl()))
                    {
                        picUrlList1.remove(i);
                    }
                }
                // Removal here is by position, so indexPic must be the picture's position in this
                // gallery's display list.
                picLocalList1.remove(indexPic);
                mGalleryAdapter.notifyDataSetChanged();
            }
            if(indexGallery==2)
            {
                for(int i=0;i<picUrlList2.size();i++)
                {
                    if(p.getPath()!=null&&p.getPath().equals(picUrlList2.get(i).getPath())
                            ||picUrlList2.get(i).getUrl().equals(p.getUrl()))
                    {
                        picUrlList2.remove(i);
                    }
                }
                picLocalList2.remove(indexPic);
                mGalleryAdapter2.notifyDataSetChanged();
            }
            if(indexGallery==3)
            {
                for(int i=0;i<picUrlList3.size();i++)
                {
                    if(p.getPath()!=null&&p.getPath().equals(picUrlList3.get(i).getPath())
                            ||picUrlList3.get(i).getUrl().equals(p.getUrl()))
                    {
                        picUrlList3.remove(i);
                    }
                }
                picLocalList3.remove(indexPic);
                mGalleryAdapter3.notifyDataSetChanged();
            }
            if(indexGallery==4)
            {

                for(int i=0;i<picUrlList4.size();i++)
                {
                    if(p.getPath()!=null&&p.getPath().equals(picUrlList4.get(i).getPath())
                            ||picUrlList4.get(i).getUrl().equals(p.getUrl()))
                    {
                        picUrlList4.remove(i);
                    }
                }

                picLocalList4.remove(indexPic);
                mGalleryAdapter4.notifyDataSetChanged();
            }
        }

        // Fetches the saved application only once. Later initRenovationData events, such as the
        // one after a community pick, leave a loaded form untouched.
        if (event.getKey().equals("initRenovationData") && id != null && !id.equals("0") && bean == null) {
            getData();
        }
        if (event.getKey().equals("decoration_data_info"))
        {
            hideProgressDialog();
            // The event carries the raw JSON, and fastjson maps it straight onto
            // RenovationDetailBean.
            bean = JSON.parseObject(event.getmObject().toString(), RenovationDetailBean.class);
            if (bean != null)
            {
                setData();
            }
            else
            {
                Toast.makeText(CommitRenovationActivity.this, "出错了！",Toast.LENGTH_SHORT).show();
            }
        }

        if (event.getKey().equals("recorPath")) {
            //录音完成通知录音文件路径
            isRecord = false;
            recordPath = event.getValue();
            // value2 holds the whole seconds computed in stopRecord. For example, a polled length
            // of about 4.5 s arrives as "4", which sets recordTime to 4000 ms and the playback bar
            // maximum to 4.
            int seconds = Integer.valueOf(event.getValue2());
            recordTime=seconds*1000;
            remainingTime=recordTime;

            state=2;
            btnRecord.setMaxProgress((int) (recordTime/1000));
            btnRecord.setCurrentText("点击播放录音");

            tvRecordTime.setText(DateTimeTool.timeStamp2hms(recordTime));

            tvDelete.setVisibility(View.VISIBLE);
            tvRecordTime.setVisibility(View.VISIBLE);


            //上传录音文件
            String time = String.valueOf(new Constant().TIME);
            // The upload starts right away. recordUrl stays null until it succeeds, and btnCommit
            // checks that before sending.
            String url = BUildConfigNew.getDynimicRequestUrlsForToken("upload_file_recording", "sign",
                    BUildConfigNew.getSignForToken("api=upload_file_recording", "time=" + time), "time", time);
            uploadRecordFile( recordPath,  url);
        }



        // A community picked on the choice screen replaces the address, name and phone shown, and
        // the lookups for that community are requested again.
        if (event.getKey().equals("id_community")) {
            UserCommunitysBean communityBean = (UserCommunitysBean) event.getmObject();
            tvcommunity.setText(communityBean.getCommunity_name());

            tvaddress.setText(communityBean.getAddress());
            tvrepairusername.setText(communityBean.getUsername());
            tvrepairuserphone.setText(communityBean.getMobile());

            member_community=communityBean.getSelfid();
            id_community=communityBean.getId_community();
            CommonRequest.initRenovationData(this, id_community);
        }
        // Stores the chosen type in type and shows its name from value2.
        if (event.getKey().equals("id_repairtype")) {
            type = event.getValue();
            tvrepairtype.setText(event.getValue2());
        }

        if (event.getKey().equals("id_decorationType")) {
            DecorationTypeBean decorationTypeBean = (DecorationTypeBean) event.getmObject();
            decorationType = String.valueOf(decorationTypeBean.getSelfid());
            tvType1.setText(decorationTypeBean.getName());
            System.out.println("dwydlog------type1---" +decorationType);
            // Picture categories depend on decorationType, so every gallery and upload list is cleared
            // first. Pictures already chosen are dropped from the submission.
            setPicData();
            initdecoration();
        }

        // Balcony and area choices only store the selfid for the request and show the name. They
        // do not affect the pictures or the agreements.
        if (event.getKey().equals("id_balconyType")) {
            BalconyBean balconyBean = (BalconyBean) event.getmObject();
            balconyType = balconyBean.getSelfid();
            tvType2.setText(balconyBean.getName());
        }

        if (event.getKey().equals("id_renovationType")) {
            RenovationTypeBean renovationTypeBean = (RenovationTypeBean) event.getmObject();
            renovationType = renovationTypeBean.getSelfid();
            tvType3.setText(renovationTypeBean.getName());
        }


        // On a successful add, recordTime is zeroed first, then the result page opens with index 2
        // and this page closes.
        if (event.getKey().equals("decoration_data_add")) {
            recordTime=0;
            hideProgressDialog();
            Toast.makeText(CommitRenovationActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            Intent intent =new Intent(CommitRenovationActivity.this, ResultActivity.class);
            intent.putExtra("index", 2);
            startActivity(intent);
            finish();
        }
        else if (event.getKey().equals("decoration_data_adderror")) {
            // On failure the server message carried in value is shown and the form keeps its
            // contents, so the user can submit again.
            hideProgressDialog();
            Toast.makeText(CommitRenovationActivity.this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Binds the views and listeners and prepares the two date pickers. If a local default
     * community exists, it also prefills the community, address, name and phone.
     */
    private void initview() {
        checkbox =findViewById(R.id.checkbox);
        llxy=findViewById(R.id.llxy);
        lltv=findViewById(R.id.lltv);
        mRecyclerView1 =  findViewById(R.id.horizon_listview);
        mRecyclerView2 =  findViewById(R.id.horizon_listview2);
        mRecyclerView3 =  findViewById(R.id.horizon_listview3);
        mRecyclerView4 =  findViewById(R.id.horizon_listview4);

        // Each picture gallery is a 5-column grid.
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this,5));
        mRecyclerView2.setLayoutManager(new GridLayoutManager(this,5));
        mRecyclerView3.setLayoutManager(new GridLayoutManager(this,5));
        mRecyclerView4.setLayoutManager(new GridLayoutManager(this,5));


        btnAdd=findViewById(R.id.btnAdd);
        btnRecord=findViewById(R.id.btnRecord);
        // The record button starts in state 0, so the first tap begins a recording.
        btnRecord.setCurrentText("点击开始录音");
        btnRecord.setTextSize(45);
        state=0;
        mVoice=findViewById(R.id.voice);

        tvDelete=findViewById(R.id.tvDelete);
        tvRecordTime=findViewById(R.id.tvRecordTime);

        titleLeftButton = findViewById(R.id.btn_title_left);
        tvrepairtype = findViewById(R.id.tvrepairtype);
        tvcommunity = findViewById(R.id.tvcommunity);
        tvaddress = findViewById(R.id.tvaddress);
        tvWordNum = findViewById(R.id.tvWordNum);
        tvcontent = findViewById(R.id.tvcontent);
        tvrepairusername = findViewById(R.id.tvrepairusername);
        tvrepairuserphone = findViewById(R.id.tvrepairuserphone);

        tvrepairusername2 = findViewById(R.id.tvrepairusername2);
        tvrepairuserphone2 = findViewById(R.id.tvrepairuserphone2);

        titleCenterTextView = findViewById(R.id.title_center);
        tvendtime = findViewById(R.id.tvendtime);

        tvType1=findViewById(R.id.tvtype1);
        tvType2=findViewById(R.id.tvtype2);
        tvType3=findViewById(R.id.tvtype3);

        tvdecoration1=findViewById(R.id.tvdecoration1);
        tvdecoration2=findViewById(R.id.tvdecoration2);
        tvdecoration3=findViewById(R.id.tvdecoration3);
        tvdecoration4=findViewById(R.id.tvdecoration4);

        tvsummary1=findViewById(R.id.tvsummary1);
        tvsummary2=findViewById(R.id.tvsummary2);
        tvsummary3=findViewById(R.id.tvsummary3);
        tvsummary4=findViewById(R.id.tvsummary4);

        ll1=findViewById(R.id.lldecoration1);
        ll2=findViewById(R.id.lldecoration2);
        ll3=findViewById(R.id.lldecoration3);
        ll4=findViewById(R.id.lldecoration4);

        titleCenterTextView.setText("装修申请");
        tvSelectDate =findViewById(R.id.tvSelectDate);
        // The two pickers form one flow. Begin is chosen first and, if accepted, the end picker
        // opens. The end picker's cancel button is relabelled to step back to begin.
        timePickerViewBegin  = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerViewEnd  = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        TextView tvTitle= timePickerViewBegin.findViewById(R.id.tvTitle);
        tvTitle.setText("开始时间");
        btnCancelBegin=timePickerViewBegin.findViewById(R.id.btnCancel);

        btnCancelEnd=timePickerViewEnd.findViewById(R.id.btnCancel);
        btnCancelEnd.setText("上一步");

        TextView tvTitle2= timePickerViewEnd.findViewById(R.id.tvTitle);
        tvTitle2.setText("结束时间");

        //设置默认的id_community
        List<UserCommunitysBean> list = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
        // Only the first row whose is_default matches "1" is used. With no match the fields stay
        // empty and id_community stays null until a community is picked.
        if (list != null && list.size() > 0) {
            member_community = list.get(0).getSelfid();
            id_community = list.get(0).getId_community();
            tvcommunity.setText(list.get(0).getCommunity_name());

            address = list.get(0).getAddress();
            tvaddress.setText(address);
            username = list.get(0).getUsername();
            tvrepairusername.setText(username);
            mobile = list.get(0).getMobile();
            tvrepairuserphone.setText(mobile);
        }
        tvcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Shows the character count against 1000. Nothing here stops input past that
                // number.
                tvWordNum.setText(length + " / 1000");
            }
        });

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Both the submit and record buttons use NoDoubleClickListener, so repeated taps are
        // ignored.
        btnAdd.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                btnCommit();
            }
        });


        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del();
            }
        });

        btnRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                recordOrplay();
            }
        });

        timePickerViewBegin.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

               // begin is stored even when the pick is rejected, and the end check uses whatever
               // was picked last.
               begin = date.getTime();
                // A begin up to one hour before currentTime is still accepted. For example, with
                // currentTime at 10:00, a pick of 09:30 plus one hour is 10:30 and passes, while
                // 08:30 gives 09:30 and is rejected.
                if(date.getTime()+1*3600*1000<currentTime)
                {
                    Toast.makeText(CommitRenovationActivity.this,"开始时间不能是过去时间",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    timePickerViewBegin.dismiss();
                    timePickerViewEnd.show();
                }
            }
        });

        timePickerViewEnd.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                long end = date.getTime();

                // Rejects an end less than 300000 ms (five minutes) after begin, including an end
                // on or before begin. For example, equal picks give 0 and are refused.
                if((end-begin)<1000*60*5)
                {
                    Toast.makeText(CommitRenovationActivity.this,"间隔时间段太短，请重设",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Dividing by 1000 gives seconds for DateTimeTool. The two formatted ends,
                    // joined by " - ", become renovation_date and the shown text.
                    renovation_date=DateTimeTool.getDateTime(begin/1000)+" - "+DateTimeTool.getDateTime(end/1000);
                    tvSelectDate.setText(renovation_date);
                    timePickerViewBegin.dismiss();
                    timePickerViewEnd.dismiss();
                }
            }
        });
        btnCancelBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timePickerViewBegin.dismiss();
            }
        });
        // Acts as a back step: it closes the end picker and reopens the begin picker.
        btnCancelEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerViewEnd.dismiss();
                timePickerViewBegin.show();
            }
        });

    }

    /**
     * Creates the dialog once and reuses it. getData also shows it while loading an application,
     * with the same text.
     */
    private void showProgressDialog() {
        if(mProgressBarWidget==null)
            mProgressBarWidget=new ProgressBarWidget(this,"提交中...");
        mProgressBarWidget.show();
    }
    private void hideProgressDialog() {
        if(mProgressBarWidget!=null)
            mProgressBarWidget.dismiss();
    }
    /**
     * Validates and submits. It pauses playback, refuses while a recording is running, then checks
     * the agreement box and each required field in order, stopping at the first failure with a
     * toast. It then copies the text fields into the sent fields, turns the picture URLs into JSON
     * and sends a signed POST. The reply arrives as the decoration_data_add or
     * decoration_data_adderror event.
     */
    private void btnCommit() {
        MediaManager.pause();
        // isRecording is true from the recorder's prepared message until stopRecord resets it.
        if (isRecording) {
            Toast.makeText(CommitRenovationActivity.this, "请先结束录音",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!checkbox.isChecked())
        {
            Toast.makeText(CommitRenovationActivity.this, "请同意相关协议", Toast.LENGTH_SHORT).show();
            return;
        }
        String community = tvcommunity.getText().toString();//装修地点
        //判断其他
        if (tvaddress.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请输入详细地址",Toast.LENGTH_SHORT).show();
            return;  }
        // An empty description is allowed only once a recording has been uploaded. For example,
        // blank text with recordUrl set passes, and the placeholder below is sent instead.
        if (tvcontent.getText().toString().trim().length() ==0&&recordUrl==null) {
            Toast.makeText(CommitRenovationActivity.this, "请详细描述装修方案",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvrepairusername.getText().toString().trim().length() == 0) {
            Toast.makeText(CommitRenovationActivity.this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            return;  }
        if (tvrepairuserphone.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请输入联系电话",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvrepairusername2.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请输入负责人姓名",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvrepairuserphone2.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请输入负责人电话",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvType1.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请选择装修方式",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvType2.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请选择阳台",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvType3.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请选择面积",Toast.LENGTH_SHORT).show();
            return;  }
        if (tvSelectDate.getText().toString().trim().length() ==0 ) {
            Toast.makeText(CommitRenovationActivity.this, "请选择装修日期",Toast.LENGTH_SHORT).show();
            return;  }




        // From here on the dialog is showing, so any early return below must hide it again.
        showProgressDialog();
        address =tvaddress.getText().toString();
        content = tvcontent.getText().toString();
        username = tvrepairusername.getText().toString();
        mobile =tvrepairuserphone.getText().toString();
        decorator=tvrepairusername2.getText().toString();
        decorator_mobile =tvrepairuserphone2.getText().toString();

        // Blank text gets this far only when recordUrl is set, so the content sent is never blank.
        if (content.trim().length() == 0) {
            content="语音报修";
        }

        //录音文件尚未上传完成
        if(recordTime>0&&recordUrl==null)
        {
            // This is reached when a recording exists but its upload has not yet returned a path.
            // Submission waits until uploadRecordFile sets recordUrl or, on a failure, drops the
            // recording.
            Toast.makeText(CommitRenovationActivity.this, "正在上传录音文件...",Toast.LENGTH_SHORT).show();
            hideProgressDialog();
            return;
        }

        // Only galleries with uploaded pictures are added, each under its category's item number.
        // An empty gallery adds nothing.
        DecorationDataBean decorationDataBean = new DecorationDataBean();
        if(picUrlList1!=null &&picUrlList1.size()>0)
        {
            System.out.println("dwydlog-----jsonpics1--item1---"+item1);
            decorationDataBean.setDecoration_data(item1,picUrlList1);
        }
        if(picUrlList2!=null &&picUrlList2.size()>0)
        {
            decorationDataBean.setDecoration_data(item2,picUrlList2);
        }
        if(picUrlList3!=null &&picUrlList3.size()>0)
        {
            decorationDataBean.setDecoration_data(item3,picUrlList3);
        }
        if(picUrlList4!=null &&picUrlList4.size()>0)
        {
            decorationDataBean.setDecoration_data(item4,picUrlList4);
        }

        Gson gson = new Gson();
        String jsonpics = gson.toJson(decorationDataBean);
        System.out.println("dwydlog---jsonpics2---"+jsonpics);


        // The signature and the query use the same values, except that content is URL-encoded in
        // the query while the signature uses the raw text.
        String time = String.valueOf(new Constant().TIME);
        String url=null;
        // With an uploaded recording, file_record and its length in whole seconds go into both the
        // signature and the query. The other branch sends the same fields without them.
        if(recordUrl!=null&&recordUrl.trim().length()>0)//有录音文件
        {
            url = BUildConfigNew.getDynimicRequestUrlsForToken("decoration_data_add", "sign",
                    BUildConfigNew.getSignForToken("api=decoration_data_add","time="+time, "id=" +id, "member_community=" +member_community, "id_community=" +id_community,
                            "address="+address, "content=" + content,
                            "file_record="+ recordUrl, "file_record_time=" +recordTime/1000,
                            "username="+username,"mobile="+mobile,
                            "community_name=" + community,
                            "decoration_type="+ decorationType, "is_balcony=" + balconyType, "renovation_type=" + renovationType,
                            "renovation_date="+renovation_date,
                            "decorator="+ decorator, "decorator_mobile="+ decorator_mobile
                    ),
                    "time",time,"id",id, "member_community", member_community, "id_community", id_community, "address",
                    address, "content", URLEncoder.encode(content), "file_record",recordUrl,"file_record_time",recordTime/1000+"",
                    "username", username,"mobile", mobile, "community_name", community,
                    "decoration_type", decorationType, "is_balcony", balconyType, "renovation_type", renovationType,
                    "renovation_date", renovation_date, "decorator", decorator, "decorator_mobile",decorator_mobile);
        }
        else
        {
            url = BUildConfigNew.getDynimicRequestUrlsForToken("decoration_data_add", "sign",
                    BUildConfigNew.getSignForToken("api=decoration_data_add","time="+time, "id=" +id, "member_community=" +member_community, "id_community=" +id_community,
                            "address="+address, "content=" + content,
                            "username="+username,"mobile="+mobile,
                            "community_name=" + community,
                            "decoration_type="+ decorationType, "is_balcony=" + balconyType, "renovation_type=" + renovationType,
                            "renovation_date="+renovation_date,"decorator="+ decorator, "decorator_mobile="+ decorator_mobile
                    ),
                    "time",time,"id",id, "member_community", member_community, "id_community", id_community,
                    "address",address, "content", URLEncoder.encode(content),
                    "username", username,"mobile", mobile, "community_name", community,
                    "decoration_type", decorationType, "is_balcony", balconyType, "renovation_type", renovationType,
                    "renovation_date", renovation_date, "decorator", decorator, "decorator_mobile",decorator_mobile);
        }

        // The picture JSON is sent as the POST body, and the form fields travel in the signed URL.
        CommonRequest.requestPost(this, url, "decoration_data_add",jsonpics);
    }

    /**
     * Starts every gallery afresh. It makes new display lists holding only the add tile and new
     * empty URL lists, creates the adapters on first use or hands them the new lists, and binds
     * the click listeners to request codes 2 to 5. Any pictures picked before are dropped from
     * both display and submission.
     */
    private void setPicData(){
        picLocalList1 =new ArrayList();
        picLocalList2 =new ArrayList();
        picLocalList3 =new ArrayList();
        picLocalList4 =new ArrayList();


        picUrlList1 = new ArrayList<>();
        picUrlList2 = new ArrayList<>();
        picUrlList3 = new ArrayList<>();
        picUrlList4 = new ArrayList<>();


        // The single null is the add tile, so a tap at position size()-1 opens the selector.
        picLocalList1.add(null);
        picLocalList2.add(null);
        picLocalList3.add(null);
        picLocalList4.add(null);


        if(mGalleryAdapter==null)
        {
            mGalleryAdapter=new GalleryAdapter(this,true,1);
            mGalleryAdapter.setItemList(picLocalList1);
            mRecyclerView1.setAdapter(mGalleryAdapter);
        }
        else
        {
            mGalleryAdapter.setItemList(picLocalList1);
        }

        if(mGalleryAdapter2==null)
        {
            mGalleryAdapter2= new GalleryAdapter(this, true,2);
            mGalleryAdapter2.setItemList(picLocalList2);
            mRecyclerView2.setAdapter(mGalleryAdapter2);
        }
        else
        {
            mGalleryAdapter2.setItemList(picLocalList2);
        }

        if(mGalleryAdapter3==null)
        {
            mGalleryAdapter3= new GalleryAdapter(this, true,3);
            mGalleryAdapter3.setItemList(picLocalList3);
            mRecyclerView3.setAdapter(mGalleryAdapter3);
        }
        else
        {
            mGalleryAdapter3.setItemList(picLocalList3);
        }

        if(mGalleryAdapter4==null)
        {
            mGalleryAdapter4= new GalleryAdapter(this, true,4);
            mGalleryAdapter4.setItemList(picLocalList4);
            mRecyclerView4.setAdapter(mGalleryAdapter4);
        }
        else
        {
            mGalleryAdapter4.setItemList(picLocalList4);
        }



        mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {
                onPicItemClick(2,pos);
            }

        });

        mGalleryAdapter2.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {
                onPicItemClick(3,pos);
            }

        });


        mGalleryAdapter3.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {

                onPicItemClick(4,pos);
            }

        });

        mGalleryAdapter4.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {

                onPicItemClick(5,pos);
            }

        });

    }


    /**
     * Handles a tap in a gallery, where index is the request code 2 to 5 for galleries 1 to 4. It
     * works out how many pictures may still be chosen, then opens the selector for the add tile or
     * the pager for any other position, provided storage permission is granted.
     */
    void onPicItemClick(int index,int position)
    {
        // Taps that come too soon after the previous one are ignored.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        ArrayList<PictureBean> picLocalList = new ArrayList<>();
        if(index ==2)
        {
            // The display list includes the tile, which totalPicNum also counts. For example, a
            // limit of 9 gives a total of 10, and with 3 pictures plus the tile (size 4), 6 more
            // may be picked.
            canSelectPicNum1=totalPicNum1-picLocalList1.size();
            canSelectPicNum=canSelectPicNum1;
            picLocalList=picLocalList1;
        }
        else if(index ==3)
        {
            canSelectPicNum2=totalPicNum2-picLocalList2.size();
            canSelectPicNum=canSelectPicNum2;
            picLocalList=picLocalList2;
        }
        else if(index==4)
        {
            canSelectPicNum3=totalPicNum3-picLocalList3.size();
            canSelectPicNum=canSelectPicNum3;
            picLocalList=picLocalList3;
        }
        else if(index==5)
        {
            canSelectPicNum4=totalPicNum4-picLocalList4.size();
            canSelectPicNum=canSelectPicNum4;
            picLocalList=picLocalList4;
        }

        // Without storage permission only the request is made. Nothing opens, and the user must
        // tap again after granting.
        if (!EasyPermissions.hasPermissions(this,PERMISSIONS_All_NEED)) {
            EasyPermissions.requestPermissions(this,
                    "程序运行需要权限", 0, PERMISSIONS_All_NEED);
        }
        else {
            // The add tile is always the last position, so position size()-1 opens the selector
            // and any other position, being a picture, opens the pager.
            if (position == picLocalList.size()-1) {
                Intent intent = new Intent(CommitRenovationActivity.this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, canSelectPicNum);
                // 选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                // index doubles as the request code, so onActivityResult knows which gallery to
                // fill.
                startActivityForResult(intent, index);
            } else {
                Intent intent = new Intent(CommitRenovationActivity.this, ImagePagerActivity.class);
                intent.putExtra("isLocal", true);
                intent.putExtra("picindex", position);

                intent.putExtra("isDeleteAdd",true);
                intent.putExtra("piclist", picLocalList);
                // The pager gets the gallery number 1 to 4, matching the gallery numbers that the
                // picIndex branch expects.
                intent.putExtra("gallaryIndex", index - 1);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code 2 to 5 adds the chosen paths to its gallery. Every path becomes a bean
        // whose URL and path are both the local file; it is inserted just before the add tile and
        // uploaded at once. The adapter gets the list after the loop, and a cancelled pick changes
        // nothing.
        if (requestCode ==2) {
            if (resultCode == RESULT_OK) {
                mSelectPath.clear();
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for(int i = 0;i<mSelectPath.size();i++)
                {
                    PictureBean picture= new PictureBean();
                    picture.setUrl(mSelectPath.get(i));
                    picture.setPath(mSelectPath.get(i));
                    // Inserting at size()-1 keeps the null tile last.
                    picLocalList1.add(picLocalList1.size()-1,picture);

                    //上传图片
                    String time = String.valueOf(new Constant().TIME);
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("uploadDecorationImages", "sign",
                            BUildConfigNew.getSignForToken("api=uploadDecorationImages", "time=" + time), "time", time);
                    // size()-2 is the index the new picture just took. For example, [p0, null]
                    // becomes [p0, p1, null] and the upload gets position 1, which the adapter
                    // uses for its progress.
                    upload(mSelectPath.get(i), url,picLocalList1.size() -2,1);
                }
                mGalleryAdapter.setItemList(picLocalList1);
                System.out.println("dwydlog--picLocalList1最后--"+picLocalList1.size());

            }
        }
        else  if (requestCode ==3) {
            if (resultCode == RESULT_OK) {
                mSelectPath.clear();
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for(int i = 0;i<mSelectPath.size();i++) {
                    PictureBean picture = new PictureBean();
                    picture.setUrl(mSelectPath.get(i));
                    picture.setPath(mSelectPath.get(i));
                    picLocalList2.add(picLocalList2.size() - 1, picture);
                    String time = String.valueOf(new Constant().TIME);
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("uploadDecorationImages", "sign",
                            BUildConfigNew.getSignForToken("api=uploadDecorationImages", "time=" + time), "time", time);
                    upload(mSelectPath.get(i), url, picLocalList2.size() -2, 2);

                }
                mGalleryAdapter2.setItemList(picLocalList2);
            }
        }

        else if (requestCode ==4) {
            if (resultCode == RESULT_OK) {
                mSelectPath.clear();
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for(int i = 0;i<mSelectPath.size();i++) {
                    PictureBean picture= new PictureBean();
                    picture.setUrl(mSelectPath.get(i));
                    picture.setPath(mSelectPath.get(i));
                    picLocalList3.add(picLocalList3.size()-1,picture);

                    String time = String.valueOf(new Constant().TIME);
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("uploadDecorationImages", "sign",
                            BUildConfigNew.getSignForToken("api=uploadDecorationImages", "time=" + time), "time", time);
                    upload(mSelectPath.get(i), url,picLocalList3.size() -2, 3);

                }
                mGalleryAdapter3.setItemList(picLocalList3);
            }
        }
        else if (requestCode ==5) {
            if (resultCode == RESULT_OK) {
                mSelectPath.clear();
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for(int i = 0;i<mSelectPath.size();i++) {
                    PictureBean picture= new PictureBean();
                    picture.setUrl(mSelectPath.get(i));
                    picture.setPath(mSelectPath.get(i));
                    picLocalList4.add(picLocalList4.size()-1,picture);

                    String time = String.valueOf(new Constant().TIME);
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("uploadDecorationImages", "sign",
                            BUildConfigNew.getSignForToken("api=uploadDecorationImages", "time=" + time), "time", time);
                    upload(mSelectPath.get(i), url, picLocalList4.size() -2,4);
                }
                mGalleryAdapter4.setItemList(picLocalList4);
            }
        }
    }

    //上传图片，position为图片在所属图库中的位置，index为图库序号
    void upload(final String path, String url, final int position, final int index){
        // Posts one picture as the multipart field "file", with the stored u_sn value in the usn
        // header. Progress, success and failure are shown on the tile at position in gallery index
        // (1 to 4). On success, the returned URL is added to that gallery's URL list together with
        // position and the local path.
        File file = new File(path);
        RequestParams params = new RequestParams(url);
        params.addHeader("usn", SharedPreferencesUtil.getStringValue(DwydApplcation.context, "u_sn"));
        List<KeyValue> bodyParams = new ArrayList<>();
        bodyParams.add(new KeyValue("file", file));
        params.setRequestBody(new MultipartBody(bodyParams, "UTF-8"));
        x.http().post(params, new Callback.ProgressCallback<String>(){
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent of bytes sent, e.g. 512 of 2048 gives 25.
                int progress = (int)(current*1.0/total*100);
                if(index ==1) {
                    mGalleryAdapter.setProgress(progress, position, false);
                }
                else if(index ==2)
                {
                    mGalleryAdapter2.setProgress(progress, position, false);
                }
                else if(index ==3)
                {
                    mGalleryAdapter3.setProgress(progress, position, false);
                }
                else if(index ==4)
                {
                    mGalleryAdapter4.setProgress(progress, position, false);
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    org.json.JSONObject response = new org.json.JSONObject(s);
                    String code = response.optString("code");
                    // The code "0" means success. Only the first entry of data is used as the
                    // remote URL for this one file. Any other code, a parse error or an empty list
                    // marks the tile as failed, as onError does, and the picture never enters
                    // picUrlList.
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        ArrayList<PictureBean> uploadedPics = gson.fromJson(response.optString("data"), new TypeToken<ArrayList<PictureBean>>() {
                        }.getType());
                        // A null list leaves the picture out of the URL list without marking the
                        // tile as failed.
                        if (uploadedPics != null) {
                            if (index ==1) {
                                // The local path is kept so that a later delete can find this
                                // entry by path.
                                PictureBean p=new PictureBean(position,path, uploadedPics.get(0).getUrl());
                                picUrlList1.add(p);
                            }
                            else  if (index ==2) {
                                PictureBean p=new PictureBean(position,path, uploadedPics.get(0).getUrl());
                                picUrlList2.add(p);
                            }
                            else  if (index ==3) {
                                PictureBean p=new PictureBean(position,path, uploadedPics.get(0).getUrl());
                                picUrlList3.add(p);
                            }
                            else  if (index ==4) {
                                PictureBean p=new PictureBean(position,path, uploadedPics.get(0).getUrl());
                                picUrlList4.add(p);
                            }

                        }
                    }
                    else
                        onError(null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A progress of 100 with the last flag set to true marks the tile as failed. The
                // picture stays on screen but is not submitted.
                if(index ==1) {
                    mGalleryAdapter.setProgress(100, position, true);
                }
                else if(index ==2)
                {
                    mGalleryAdapter2.setProgress(100, position, true);
                }
                else if(index ==3)
                {
                    mGalleryAdapter3.setProgress(100, position, true);
                }
                else if(index ==4)
                {
                    mGalleryAdapter4.setProgress(100, position, true);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }



    /**
     * 去除重复数据并保持原有顺序，返回新的列表
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ArrayList removeDuplicateWithOrder(ArrayList al) {
        // Keeps the first occurrence of each element and drops later ones, judged by equals and
        // hashCode through the HashSet; e.g. [a, b, a, c] gives [a, b, c]. The input list is not
        // changed.
        Set set = new HashSet();
        ArrayList newList = new ArrayList();
        for (Iterator iter = al.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }


    /**
     * Asks before leaving, and both the back key and the title's left button come here. Confirming
     * finishes the page with a slide-out-to-the-right animation, and cancelling just closes the
     * dialog.
     */
    void back()
    {
        new android.app.AlertDialog.Builder(CommitRenovationActivity.this)
                .setMessage("确定退出吗？")
                .setNegativeButton("取消", new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(0, R.anim.slide_out_right);
                    }
                })
                .show();
    }


    /**
     * Opens the choice screen for the tapped field with a numeric index and a title, and a view
     * not listed here opens it with neither. It is started without a request code, so no result
     * comes back through onActivityResult.
     */
    public void selectSingleItemDialog(View view) {
        Intent intent = new Intent(CommitRenovationActivity.this, ChoiceActivity.class);
        if(view.getId() == R.id.tvcommunity) {
            intent.putExtra("index", 8);
            intent.putExtra("title", "请选择装修地点");
        }
        else if(view.getId() == R.id.tvtype1) {
            intent.putExtra("index", 20);
            intent.putExtra("title", "请选择装修方式");
        }
        else if(view.getId() == R.id.tvtype2) {
            intent.putExtra("index", 21);
            intent.putExtra("title", "请选择阳台");
        }
        else if(view.getId() == R.id.tvtype3) {
            intent.putExtra("index", 22);
            intent.putExtra("title", "请选择面积");
        }

        startActivity(intent);
    }


    /**
     * Only the begin picker is shown here, and the end picker follows from its select listener.
     */
    public void selectDateTime(View view) {
        timePickerViewBegin.show();
    }




    /**
     * Drives the record button through state. State 0 starts a recording and moves to 1, 1 stops
     * it, 2 plays the file, 3 pauses playback and moves to 4, and 4 resumes and moves back to 3.
     * The move from 1 to 2 happens in the recorPath event, and playComplete returns to 2 when
     * playback ends. State 2 without a recordPath falls through to a new recording.
     */
    void recordOrplay() {
        //播放录音文件
        if (state==2 &&recordPath != null) {
            // The timer counts down remainingTime in one-second ticks. Each tick stores what is
            // left, sets the pause label, moves state to 3 and updates the bar.
            mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long l) {
                    remainingTime=l;
                    btnRecord.setCurrentText("点击暂停播放");
                    state=3;
                    updateTime(l,false);
                }
                @Override
                public void onFinish() {
                    playComplete();
                }
            }.start();

            // Either the timer's finish or the player's completion calls playComplete. Both leave
            // the same state, so running it twice does no harm.
            MediaManager.playSound(recordPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playComplete();
                }
            });


        } else if (state==1) {
            // stopRecord does nothing until the recorder has reported that it is prepared.
            stopRecord();
        } else if  (state==3)//暂停播放
        {
            // Cancelling keeps remainingTime at its last tick, so resuming starts a new timer from
            // that point.
            if(mPlayTimer!=null)
            {
                mPlayTimer.cancel();
            }
            btnRecord.setCurrentText("点击继续播放" );
            state=4;
            MediaManager.pause();
        }
        else if  (state==4)//继续播放播放
        {
            // Here state is set to 3 straight away, unlike first playback, where only the tick
            // sets it.
            mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long l) {
                    remainingTime=l;
                    btnRecord.setCurrentText("点击暂停播放");
                    state=3;
                    updateTime(l,false);
                }
                @Override
                public void onFinish() {
                    playComplete();
                }
            }.start();
            btnRecord.setCurrentText("点击暂停播放");
            state=3;
            MediaManager.resume();
        }
        else //开始录音
        {
            // The label and state change before the permission check, and record() reverts them if
            // a permission is missing.
            btnRecord.setCurrentText("点击结束录音");
            state=1;
            tvRecordTime.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            record();
        }


    }
    // 录音  权限的处理
    void record() {

        // Missing permissions only trigger the request with code 1. The recording does not start,
        // and the user has to tap again.
        if (!EasyPermissions.hasPermissions(this,PERMISSIONS_RECORD_AUDIO_All_NEED)) {
            EasyPermissions.requestPermissions(this,
                    "程序运行需要权限", 1, PERMISSIONS_RECORD_AUDIO_All_NEED);
            btnRecord.setCurrentText("点击开始录音");
            state=0;
        } else {
            //录音文件的保存位置
            showRecordingDialog(Constant.RecordPath);

        }
    }

    //删除录音
    void del(){
        // Only the confirm button drops the recording.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CommitRenovationActivity.this,  AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setMessage("确定要删除该录音吗？");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dropRecord("已删除");
                    }
                });

        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Drops the local path, the uploaded path and the length. btnCommit then no longer waits for an
     * upload or sends file_record.
     */
    void dropRecord(String message) {
        // Stops the playback timer and releases the player before the fields are cleared, so no
        // later tick writes old values back.
        if(mPlayTimer!=null)
        {
            mPlayTimer.cancel();
        }
        MediaManager.release();
        Toast.makeText(CommitRenovationActivity.this, message, Toast.LENGTH_SHORT).show();
        recordUrl = null;
        recordPath = null;
        recordTime = 0;
        btnRecord.setCurrentText("点击开始录音");
        state = 0;
        tvDelete.setVisibility(View.GONE);
        tvRecordTime.setVisibility(View.GONE);
        btnRecord.setState(0);
    }

    /**
     * 上传录音文件
     */
    void uploadRecordFile(final String path, String url) {
        // Posts the recording as the multipart field "file" with the u_sn header, as upload does
        // for pictures, but reports no progress. The result either sets recordUrl or drops the
        // recording.
        File file = new File(path);
        RequestParams params = new RequestParams(url);
        params.addHeader("usn", SharedPreferencesUtil.getStringValue(DwydApplcation.context, "u_sn"));
        List<KeyValue> bodyParams = new ArrayList<>();
        bodyParams.add(new KeyValue("file", file));
        params.setRequestBody(new MultipartBody(bodyParams, "UTF-8"));
        x.http().post(params, new Callback.ProgressCallback<String>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(String s) {
                System.out.println("dwydlog---postFile----"+s);
                try {
                    org.json.JSONObject response = new org.json.JSONObject(s);
                    String code = response.optString("code");
                    if (code.equals("0")) {
                        org.json.JSONObject data = (org.json.JSONObject) response.opt("data");
                        if (data.optString("file_path") != null) {
                            // recordUrl stays null until this succeeds, and btnCommit treats null
                            // as "not yet uploaded". A failed upload drops the recording instead.
                            recordUrl = data.optString("file_path");
                        }
                    }
                    else
                        onError(null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e, false);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The recording is dropped as a delete does, so btnCommit no longer waits for it.
                dropRecord("录音上传失败，请重新录音");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Gets a recorder for dir after clearing the shared instance, registers this activity so that
     * wellPrepared arrives here, and begins recording through start.
     */
    public void showRecordingDialog(String dir) {
        //每次都要new 否则无法更新界面
        AudioManager.mInstance = null;
        mAudioManager = AudioManager. getInstance(dir);
        mAudioManager.setOnAudioStageListener(CommitRenovationActivity.this);
        start(CommitRenovationActivity.this);
    }


    /**
     * Hides the microphone icon and the time label.
     */
    public void tooShort() {
        mVoice.setVisibility(View.GONE);
        tvRecordTime.setVisibility(View.GONE);
    }


    /**
     * Shared by the recording and playback timers. It shows the remaining time and moves the bar,
     * by one step per tick while recording or to the elapsed seconds while playing.
     */
    public void updateTime(long millisUntilFinished,boolean isOverTime){
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(millisUntilFinished));

        btnRecord.setState(1);
        if(isRecord)
        {
            // While recording, the bar advances one step per one-second tick against the
            // canRecordTime maximum set in start.
            btnRecord.setProgressText("点击结束录音", btnRecord.getProgress()+1);
        }
        else
        {
            // Elapsed seconds of playback, e.g. recordTime 4000 with 3000 ms left gives 4 - 3 = 1.
            btnRecord.setProgress((recordTime/1000)-(int)(millisUntilFinished/1000));
        }
    }


    //语音动画
    public void updateVoiceLevel(int level) {
        // Picks the mipmap drawable named p followed by the level, e.g. level 3 gives p3. A name
        // that does not exist gives id 0.
        int resId = getResources().getIdentifier("p" + level, "mipmap", getPackageName());
        mVoice.setImageResource(resId);
    }

    /**
     * Starts a recording. It sets up the optional silence timer and the limit timer that stops
     * recording when it runs out. It pauses any playback, vibrates for 40 ms, then begins the
     * asynchronous prepare whose callback is wellPrepared. The button's maximum progress becomes
     * canRecordTime.
     */
    public void start(Activity context) {
        if(isAutoStop) {
            mRecorLevelTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    System.out.println("dwydlog--mRecorder.onFinish()111--");
                    stopRecord();
                }
            }.start();
        }


        isRecord=true;
        btnRecord.setMaxProgress(canRecordTime);

        // canRecordTime*1000 gives 300000 ms. The limit is in seconds, so changing canRecordTime
        // changes both the timer and the bar maximum.
        mRecordTimer = new CountDownTimer(canRecordTime*1000, 1000) {
            @Override
            public void onTick(long l) {
                updateTime(l,false);
            }
            @Override
            public void onFinish() {
                stopRecord();
            }
        }.start();

        MediaManager.pause();
        VibratorUtil.Vibrate(context, 40);	//震动40ms
        // 已经准备好了
        mReady = true;
        mAudioManager.prepareAudio();
    }


    /**
     * mhandler is created with the activity on the main thread, so the message is handled there
     * whatever thread calls this.
     */
    @Override
    public void wellPrepared() {
        //音频准备完毕
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    /**
     * Handles the prepared and volume messages. Prepared sets isRecording and starts the polling
     * thread. Each volume message updates the microphone image and, when isAutoStop is set,
     * restarts the ten-second silence timer if the amplitude is above 1.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED :
                    // From here stopRecord can act and btnCommit refuses to submit.
                    isRecording = true; 	//录音状态
                    //线程去监听音量的变化
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE :
                    //更新音量
                    updateVoiceLevel( mAudioManager.getVoiceLevel(7));
                    if (isAutoStop) {
                        if (mRecorLevelTimer != null && mAudioManager.getVoiceAmplitude() > 1) {
                            mRecorLevelTimer.cancel();
                            mRecorLevelTimer = new CountDownTimer(10000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    System.out.println("dwydlog--mRecorder.onFinish()2--");
                                    stopRecord();
                                }
                            }.start();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on its own thread while isRecording is true, posting a volume message every 300 ms, and
     * reset ends the loop by clearing the flag. The pass count, not a clock, gives mAllTime, e.g.
     * 10 passes make about 3.0 s.
     */
    private final Runnable mGetVoiceLevelRunnable = new Runnable() {

        @Override
        public void run() {
            while (isRecording) {
                try {
                    //以300ms的时间间隔通知更新音量
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                    mAllTime = mAllTime + 0.3F;//发送一次消息为0.3秒
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Cancels the limit timer, clears isRecording so that the polling thread stops, and zeroes
     * mAllTime for the next recording. stopRecord calls it only after mAllTime has been read into
     * the event.
     */
    private void reset() {
        //恢复标志位
        if(mRecordTimer!=null) {
            mRecordTimer.cancel();
        }
        isRecording = false;
        changeState(STATE_NORMAL);
        mReady = false;
        mAllTime = 0;
    }

    /**
     * Returns the button to state 2 and refills remainingTime, so the next tap plays from the
     * start.
     */
    private void playComplete(){
        btnRecord.setCurrentText( "点击播放录音" );
        state=2;
        remainingTime=recordTime;

        tvRecordTime.setText(DateTimeTool.timeStamp2hms(remainingTime));
        btnRecord.setProgress(0);
        btnRecord.setState(0);
    }
    /**
     * 结束录音并释放资源
     */
    private void stopRecord(){

        // Acts only on a prepared recording. It cancels the silence timer, releases the recorder,
        // and posts recorPath with the file path and the whole seconds.
        if(isRecording) {
            if(mAudioManager!=null){
                if(mRecorLevelTimer!=null)
                    mRecorLevelTimer.cancel();
                mAudioManager.release();
                // The (int) cast drops the fraction, e.g. 4.5 s is sent as 4. The value is read
                // here, before reset sets mAllTime back to 0.
                EventBean b = new EventBean("recorPath", mAudioManager.getCurrentFilePath(),(int)mAllTime+"");
                EventBus.getDefault().post(b);//包含整个录音文件
                // Posting on the main thread runs the recorPath branch before this line, so the
                // upload has already started when the flags are reset.
                reset();
                mVoice.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 改变状态
     * @param state
     */
    private void changeState(int state) {
        // Records the new state only when it differs from the current one.
        if (mCurrentState != state) {
            mCurrentState = state;
            if (state == STATE_RECORDING) {
                if (isRecording) {
                }
            }
        }
    }


    /**
     * The back key opens the same confirm dialog as the title button and is consumed. Other keys
     * go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback is paused when the page leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    /**
     * The shared player is released when the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        MediaManager.release();
    }

    /**
     * initXieyi registers this listener on the agreement links. Each child is compared with the
     * tapped view, and a match opens that agreement's text.
     */
    @Override
    public void onClick(View view) {
        for (int i=0;i<lltv.getChildCount();i++)
        {
            TextView tv = (TextView) lltv.getChildAt(i);
            if (view == tv)
            {
                Intent intent =new Intent(this, YsxyActivity.class);
                intent.putExtra("index",6);
                // Child 0 is the prefix label, so child i shows warrantyBeans entry i-1.
                intent.putExtra("content",warrantyBeans.get(i-1).getContent());
                intent.putExtra("name",warrantyBeans.get(i-1).getName());
                startActivity(intent);
            }
        }
    }

}
