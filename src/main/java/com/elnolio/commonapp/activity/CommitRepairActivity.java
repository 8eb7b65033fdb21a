/*
 * A screen for filing a repair report. The user picks a community and a repair type, types a
 * description, attaches up to nine pictures and can add one voice recording; then everything is
 * posted in one signed request. Each picture and the recording is uploaded as soon as it is chosen
 * or finished. The returned server URLs are collected in picUrls and recordUrl, and btnCommit
 * refuses to send while any upload is still pending. Picker choices, the finished recording and
 * the submit outcome all come back as keyed EventBean events handled in onEventMainThread. One
 * integer, state, drives the record/play button: 0 idle, 1 recording, 2 recorded, 3 playing and 4
 * paused.
 */
package com.elnolio.commonapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.GalleryAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DateTimeTool;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.ClearEditText;
import com.elnolio.commonapp.widget.NoDoubleClickListener;
import com.elnolio.commonapp.widget.ProgressBarWidget;
import com.elnolio.commonapp.widget.record.AudioManager;
import com.elnolio.commonapp.widget.record.MediaManager;
import com.elnolio.commonapp.widget.record.VibratorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wildma.pictureselector.PictureSelector;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission callbacks so EasyPermissions can report results here, and
 * AudioStageListener so the audio manager can call wellPrepared once recording has really begun.
 */
public class CommitRepairActivity extends BaseEventActivity implements EasyPermissions.PermissionCallbacks, AudioManager.AudioStageListener {

    /**
     * Request code for the multi-image selector; the single-picture path uses request code 21
     * instead.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_CODE_TAKE_VIDEO = 8;


    RecyclerView mRecyclerView;
    private AnimDownloadProgressButton btnRecord;
    private ImageView mVoice;
    private TextView tvDelete, tvRecordTime;

    private Button titleLeftButton;
    private TextView tvrepairtype, tvcommunity, tvaddress, tvWordNum, tvrepairusername, tvrepairuserphone, titleCenterTextView, tvendtime;
    ClearEditText tvcontent;

    /**
     * Storage permissions checked before any picture picker is opened; they are requested with
     * request code 0.
     */
    private final String[] PERMISSIONS_All_NEED = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The storage permissions plus microphone access, checked before recording and requested with
     * request code 1.
     */
    private final String[] PERMISSIONS_RECORD_AUDIO_All_NEED = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"};
    /**
     * With false, tapping the add slot opens MultiImageSelectorActivity; true would switch to
     * PictureSelector and the request-code-21 branch of onActivityResult.
     */
    boolean singleChoice = false;

    String type, id_m_community, address, mobile, username;
    /**
     * Default description sent when the text box is blank, so a voice-only report still carries
     * non-empty content.
     */
    String content = "语音报修";
    /**
     * Gallery items. setPicData appends a trailing null, and every later insertion goes at size -
     * 1, so the last position is the add slot and never a real picture.
     */
    private final ArrayList<PictureBean> picLocalList = new ArrayList<>();
    /**
     * Server-side URLs of pictures whose upload succeeded, each paired with its local path and
     * position; this list is serialized to JSON for submission.
     */
    private final ArrayList<PictureBean> picUrls = new ArrayList<>();
    /**
     * Recomputed on every gallery tap as 10 - picLocalList.size(); the 10 accounts for the null
     * slot. For example, 3 pictures plus the slot give size 4, so 6 more may be picked, for 9 in
     * all.
     */
    int canSelectPicNum = 9;
    private GalleryAdapter mGalleryAdapter;

    private Button btnAdd;
    private ProgressBarWidget mProgressBarWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before setPicData, because setPicData attaches the adapter to
        // mRecyclerView, which initview looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_commit_repair);
        initview();
        setPicData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing is resumed on grant, so the user must tap the picture slot or the record button
     * again after allowing access.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Any refusal shows a toast and a dialog leading to the app settings screen, whichever request
     * code was refused.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "请开启相关权限", Toast.LENGTH_SHORT).show();
        AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
        builder.setTitle("请开启存储权限");
        builder.setRationale("没有获取到请求的权限，此应用无法正常工作，请打开应用设置以修改应用权限");
        builder.build().show();
    }


    /**
     * True from start() until a finished recording is reported. While it is set, updateTime
     * advances the button progress by one step per tick instead of deriving it from playback time.
     */
    boolean isRecord;

    @Override
    public void onEventMainThread(EventBean mEventBean) {
        // Posted by stopRecord: value is the file path and value2 the length in whole seconds. For
        // example, value2 "12" gives 12000 ms, the button maximum becomes 12, state becomes 2
        // (ready to play), and the file is uploaded at once.
        if (mEventBean.getKey().equals("recorPath")) {
            isRecord = false;
            recordPath = mEventBean.getValue();
            long time = (Integer.valueOf(mEventBean.getValue2())) * 1000;
            recordTime = time;
            remainingTime=time;
            state = 2;
            btnRecord.setMaxProgress((int) (time / 1000));
            btnRecord.setCurrentText("点击播放录音");
            tvRecordTime.setText(DateTimeTool.timeStamp2hms(recordTime));
            tvDelete.setVisibility(View.VISIBLE);
            tvRecordTime.setVisibility(View.VISIBLE);

            // The upload URL carries time and a sign computed over the same api and time pairs
            // that are sent as query values.
            String time_str = String.valueOf(new Constant().TIME);
            String url = BUildConfigNew.getDynimicRequestUrlsForToken("upload_file_recording", "sign", BUildConfigNew.getSignForToken("api=upload_file_recording"
                    , "time=" + time_str
            ), "time", time_str);
            uploadRecordFile(recordPath, url);
        }
        // A picture removed from the preview. Uploaded entries matching its path or URL are
        // dropped from picUrls, so they are not submitted, and the local item at the given index
        // is removed from the gallery.
        if (mEventBean.getKey().equals("picIndex")) {
            PictureBean mPictureBean = (PictureBean) mEventBean.getmObject();
            int index = mEventBean.getPicIndex();
            for (int i = 0; i < picUrls.size(); i++) {
                if ((picUrls.get(i).getPath().equals(mPictureBean.getPath())) || picUrls.get(i).getUrl().equals(mPictureBean.getUrl())) {
                    picUrls.remove(i);
                }
            }
            picLocalList.remove(index);
            mGalleryAdapter.notifyDataSetChanged();
        }
        // Community chosen in ChoiceActivity. It refills the address and contact views and keeps
        // the id that btnCommit sends as id_m_community.
        if (mEventBean.getKey().equals("id_community")) {
            UserCommunitysBean bean = (UserCommunitysBean) mEventBean.getmObject();
            tvcommunity.setText(bean.getCommunity_name());
            tvaddress.setText(bean.getAddress());
            tvrepairusername.setText(bean.getUsername());
            tvrepairuserphone.setText(bean.getMobile());
            id_m_community = bean.getSelfid();
        }
        // Repair type chosen: value is the id sent as repairs_type, and value2 is the label shown,
        // which btnCommit also checks for emptiness.
        if (mEventBean.getKey().equals("id_repairtype")) {
            type = mEventBean.getValue();
            tvrepairtype.setText(mEventBean.getValue2());
        }
        // Submit succeeded: the progress dialog is closed, ResultActivity opens with index 1, and
        // this screen finishes. The error branch only closes the dialog and shows the returned
        // message.
        if (mEventBean.getKey().equals("repairs_data_add")) {
            recordTime = 0;
            hideProgressDialog();
            Toast.makeText(this, "报修提交成功", Toast.LENGTH_SHORT).show();
            Intent mIntent = new Intent(this, ResultActivity.class);
            mIntent.putExtra("index", 1);
            startActivity(mIntent);
            finish();
        } else if (mEventBean.getKey().equals("repairs_data_adderror")) {
            hideProgressDialog();
            Toast.makeText(this, mEventBean.getValue(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initview() {
        mRecyclerView = findViewById(R.id.horizon_listview);
        // Pictures are laid out in a three-column grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        btnAdd = findViewById(R.id.btnAdd);
        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setCurrentText("点击开始录音");
        btnRecord.setTextSize(45);
        // The button starts idle, in state 0, so the first tap starts a recording.
        state = 0;
        mVoice = findViewById(R.id.voice);
        tvDelete = findViewById(R.id.tvDelete);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        titleLeftButton = findViewById(R.id.btn_title_left);
        tvrepairtype = findViewById(R.id.tvrepairtype);
        tvcommunity = findViewById(R.id.tvcommunity);
        tvaddress = findViewById(R.id.tvaddress);
        tvWordNum = findViewById(R.id.tvWordNum);
        tvcontent = findViewById(R.id.tvcontent);
        tvrepairusername = findViewById(R.id.tvrepairusername);
        tvrepairuserphone = findViewById(R.id.tvrepairuserphone);
        titleCenterTextView = findViewById(R.id.title_center);
        tvendtime = findViewById(R.id.tvendtime);

        titleCenterTextView.setText("报事报修");

        // Prefills the form from the first locally stored community whose is_default is "1". If
        // none exists, the fields stay empty and the validation in btnCommit asks for them.
        List<UserCommunitysBean> listUserCommunitysBean = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
        if (listUserCommunitysBean != null && listUserCommunitysBean.size() > 0) {
            id_m_community = listUserCommunitysBean.get(0).getSelfid();
            tvcommunity.setText(listUserCommunitysBean.get(0).getCommunity_name());
            address = listUserCommunitysBean.get(0).getAddress();
            tvaddress.setText(address);
            username = listUserCommunitysBean.get(0).getUsername();
            tvrepairusername.setText(username);
            mobile = listUserCommunitysBean.get(0).getMobile();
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
                // Shows the running character count against 500; the count is only displayed here,
                // not enforced.
                tvWordNum.setText(s.length() + " / 500");
            }
        });
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // NoDoubleClickListener filters rapid repeat taps so one report is not submitted twice.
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
        // Every tap on the record button goes through recordOrplay, which decides from state
        // whether to record, stop, play, pause or resume.
        btnRecord.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                recordOrplay();
            }
        });
    }

    /**
     * The dialog is created on first use and reused afterwards; hideProgressDialog is a no-op if
     * it was never shown.
     */
    private void showProgressDialog() {
        if (mProgressBarWidget == null) {
            mProgressBarWidget = new ProgressBarWidget(CommitRepairActivity.this, "提交中...");
        }
        mProgressBarWidget.show();
    }

    private void hideProgressDialog() {
        if (mProgressBarWidget != null) {
            mProgressBarWidget.dismiss();
        }
    }

    /**
     * Validates the form and posts the report. Each check shows a toast and returns on the first
     * failure, so nothing is sent until all of them pass.
     */
    private void btnCommit() {
        // Stops any playback before submitting.
        MediaManager.pause();
        if (isRecording) {
            Toast.makeText(this, "请先结束录音", Toast.LENGTH_SHORT).show();
            return;
        }
        // The community name is sent as shown but is not required to be non-empty.
        String community_name = tvcommunity.getText().toString();
        if (tvaddress.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvcontent.getText().toString().trim().length() == 0 && recordUrl == null) {
            Toast.makeText(this, "请输入问题描述或录音", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvrepairusername.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvrepairuserphone.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvrepairtype.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请选择维修类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // Values are read back from the views, so any edits to prefilled fields are what gets
        // sent.
        address = tvaddress.getText().toString();
        content = tvcontent.getText().toString();
        username = tvrepairusername.getText().toString();
        mobile = tvrepairuserphone.getText().toString();
        if (content.trim().length() == 0) {
            content = "语音报修";
        }
        // A recording exists but its upload has not produced recordUrl yet, so the report is not
        // sent and the user has to submit again, or delete and record again if the upload failed.
        if (recordTime > 0 && recordUrl == null) {
            // recordFailed picks the message: a failed upload asks the user to delete and record
            // again, otherwise the upload is still in progress.
            Toast.makeText(this, recordFailed ? "录音上传失败，请删除后重新录音" : "正在上传录音文件...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Pictures still uploading would be missing from the report.
        if (picUploading > 0) {
            Toast.makeText(this, "正在上传图片...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog appears only after every check has passed; the success or error event hides
        // it.
        showProgressDialog();
        Gson gson = new Gson();
        // The uploaded picture list travels as the JSON body of the request, not in the signed
        // query.
        String jsonpics = gson.toJson(picUrls);
        System.out.println("dwydlog---jsonpics---" + jsonpics);
        String time_str = String.valueOf(new Constant().TIME);
        String url = null;
        // Two URL forms: without a recording, or with file_record and file_record_time added. The
        // sign is computed over the raw content while the query carries the URL-encoded content.
        // Seconds are recordTime / 1000, so 12000 ms sends 12.
        if (recordUrl == null || recordUrl.trim().length() <= 0) {
            url = BUildConfigNew.getDynimicRequestUrlsForToken("repairs_data_add", "sign", BUildConfigNew.getSignForToken("api=repairs_data_add"
                            , "time=" + time_str
                            , "id_m_community=" + id_m_community
                            , "address=" + address
                            , "repairs_type=" + type
                            , "content=" + content
                            , "username=" + username
                            , "mobile=" + mobile
                            , "community_name=" + community_name
                    )
                    , "time", time_str, "id_m_community", id_m_community
                    , "address", address
                    , "repairs_type", type
                    , "content", URLEncoder.encode(content),
                    "username", username,
                    "mobile", mobile,
                    "community_name", community_name
            );
        } else {
            url = BUildConfigNew.getDynimicRequestUrlsForToken("repairs_data_add", "sign", BUildConfigNew.getSignForToken("api=repairs_data_add"
                            , "time=" + time_str
                            , "id_m_community=" + id_m_community
                            , "address=" + address
                            , "repairs_type=" + type
                            , "content=" + content
                            , "file_record=" + recordUrl
                            , "file_record_time=" + recordTime / 1000
                            , "username=" + username
                            , "mobile=" + mobile
                            , "community_name=" + community_name
                    )
                    , "time", time_str, "id_m_community", id_m_community
                    , "address", address
                    , "repairs_type", type
                    , "content", URLEncoder.encode(content),
                    "file_record", recordUrl,
                    "file_record_time", recordTime / 1000 + "",
                    "username", username,
                    "mobile", mobile,
                    "community_name", community_name
            );
        }
        // The outcome returns as a repairs_data_add or repairs_data_adderror event, handled in
        // onEventMainThread.
        CommonRequest.requestPost(CommitRepairActivity.this, url, "repairs_data_add", jsonpics);
    }

    /**
     * Appends the null add slot and creates the adapter only once; a later call just hands over
     * the list again.
     */
    private void setPicData() {
        picLocalList.add(null);
        if (mGalleryAdapter == null) {
            mGalleryAdapter = new GalleryAdapter(this, true);
            mGalleryAdapter.setItemList(picLocalList);
            mRecyclerView.setAdapter(mGalleryAdapter);
        } else {
            mGalleryAdapter.setItemList(picLocalList);
        }
        mGalleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Rapid repeated taps are ignored so a picker or preview is not opened twice.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                canSelectPicNum = 10 - picLocalList.size();
                // Without storage access the tap only requests it, and the user has to tap again
                // after granting.
                if (!EasyPermissions.hasPermissions(CommitRepairActivity.this, PERMISSIONS_All_NEED)) {
                    EasyPermissions.requestPermissions(CommitRepairActivity.this, "程序运行需要权限", 0, PERMISSIONS_All_NEED);
                } else {
                    // The last position is the add slot. Any other position opens
                    // ImagePagerActivity on the whole list, starting at the tapped picture, with
                    // deletion enabled.
                    if (postion == picLocalList.size() - 1) {
                        if (singleChoice) {
                            PictureSelector
                                    .create(CommitRepairActivity.this, 21)
                                    .selectPicture(false);
                        } else if (canSelectPicNum > 0) {
                            Intent intent = new Intent(CommitRepairActivity.this, MultiImageSelectorActivity.class);
                            // 是否显示拍摄图片
                            intent.putExtra("show_camera", true);
                            // 最大可选择图片数量
                            intent.putExtra("max_select_count", canSelectPicNum);
                            // 选择模式
                            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                            startActivityForResult(intent, REQUEST_IMAGE);
                        } else {
                            // Reached when canSelectPicNum is 0 or less, meaning nine pictures are
                            // already attached.
                            Toast.makeText(CommitRepairActivity.this, "最多上传9张图片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent mIntent = new Intent(CommitRepairActivity.this, ImagePagerActivity.class);
                        mIntent.putExtra("isLocal", true);
                        mIntent.putExtra("picindex", postion);
                        mIntent.putExtra("isDeleteAdd",true);
                        mIntent.putExtra("piclist", picLocalList);
                        startActivity(mIntent);
                    }
                }
            }
        });
    }


    private ArrayList<String> mSelectPath = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Single-picture result: the picture is inserted before the null slot and uploaded. Its
        // position is size - 2; for example, [a, null] becomes [a, b, null], and size 3 - 2 gives
        // 1, the index of b.
        if (singleChoice && requestCode == 21) {
            /**
             * 结果回调
             */
            if (data != null) {
                //获取图片路径
                com.wildma.pictureselector.PictureBean picturebean = data.getParcelableExtra("picture_result");
                PictureBean mPictureBean = new PictureBean();
                mPictureBean.setUrl(picturebean.getPath());
                mPictureBean.setPath(picturebean.getPath());
                picLocalList.add(picLocalList.size() - 1, mPictureBean);
                mGalleryAdapter.setItemList(picLocalList);
                //上传图片
                String time_str = String.valueOf(new Constant().TIME);
                // Each picture upload builds a fresh signed URL with the current time.
                String url = BUildConfigNew.getDynimicRequestUrlsForToken("repairs_pic_upload", "sign", BUildConfigNew.getSignForToken("api=repairs_pic_upload", "time=" + time_str), "time", time_str);
                upload(picturebean.getPath(), url, picLocalList.size() - 2);
            }
        } else if (requestCode == REQUEST_IMAGE) {

            // Only a RESULT_OK answer adds pictures; cancelling the selector changes nothing.
            if (resultCode == RESULT_OK) {
                mSelectPath.clear();
                // Get the result list of select image paths
                mSelectPath = data.getStringArrayListExtra("select_result");
                for (int i = 0; i < mSelectPath.size(); i++) {
                    PictureBean mPictureBean = new PictureBean();
                    mPictureBean.setUrl(mSelectPath.get(i));
                    mPictureBean.setPath(mSelectPath.get(i));
                    // Each selected path is inserted before the null slot and uploaded at once,
                    // with its own position so the progress and result go to the right tile.
                    picLocalList.add(picLocalList.size() - 1, mPictureBean);
                    //上传图片
                    String time_str = String.valueOf(new Constant().TIME);
                    String url = BUildConfigNew.getDynimicRequestUrlsForToken("repairs_pic_upload", "sign", BUildConfigNew.getSignForToken("api=repairs_pic_upload", "time=" + time_str), "time", time_str);
                    upload(mSelectPath.get(i), url, picLocalList.size() - 2);
                }
                // The adapter is refreshed once, after all selected pictures have been added.
                mGalleryAdapter.setItemList(picLocalList);
            }
        }


    }

    /**
     * Uploads one picture as a multipart "file" part, with the usn header taken from shared
     * preferences. picUploading goes up here and comes down in onFinished, so btnCommit can tell
     * when every picture upload has ended.
     */
    void upload(String path, String url, int position) {
        picUploading++;
        File file = new File(path);
        RequestParams params = new RequestParams(url);
        params.addHeader("usn", SharedPreferencesUtil.getStringValue(DwydApplcation.context, "u_sn"));
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("file", file));
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percentage of bytes sent: for example, 512 of 2048 gives 0.25, which becomes 25
                // for the tile at this position.
                double p = current * 1.0 / total;
                int process = (int) (p * 100);
                System.out.println("dwydlog---process----" + process);
                mGalleryAdapter.setProgress(process, position, false);
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("dwydlog---postFile----" + response);
                try {
                    JSONObject mJSONObject = new JSONObject(response);
                    // A code of "0" means success; data is read as a list of pictures, and the
                    // first one's URL is stored with this position and local path.
                    if (mJSONObject.optString("code").equals("0")) {
                        Gson gson = new Gson();
                        List<PictureBean> uploadedPics = gson.fromJson(mJSONObject.optString("data"), new TypeToken<ArrayList<PictureBean>>() {
                        }.getType());
                        if (uploadedPics != null) {
                            String url = uploadedPics.get(0).getUrl();
                            // The local path is kept so that deleting the picture later can find
                            // and drop this entry from picUrls.
                            PictureBean pictureBean = new PictureBean(position,path,url);
                            picUrls.add(pictureBean);
                            mGalleryAdapter.setProgress(100, position, false);
                            System.out.println("dwydlog---picUrls.size----"+picUrls.size());
                        }
                    }
                } catch (Exception mE) {
                    mE.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure fills the tile's progress to 100 with the error flag set; nothing is
                // added to picUrls.
                mGalleryAdapter.setProgress(100, position, true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the pending count always comes back down.
                picUploading--;
            }
        });
    }

    /**
     * ArrayList 去除重复数据（保留顺序）
     */
    public static ArrayList removeDuplicateWithOrder(ArrayList list) {
        // Keeps only the first occurrence of each element, by equals and hashCode, because
        // HashSet.add returns false for repeats. For example, [a, b, a, c] gives [a, b, c].
        Set set = new HashSet();
        ArrayList newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }


    /**
     * Opens ChoiceActivity for the clicked view: index 8 chooses the community and index 9 the
     * repair type. The choice comes back through the id_community or id_repairtype event. Any
     * other view starts ChoiceActivity with no index.
     */
    public void selectSingleItemDialog(View v) {
        Intent mIntent = new Intent(this, ChoiceActivity.class);
        if (v.getId() == R.id.tvcommunity) {
            mIntent.putExtra("index", 8);
            mIntent.putExtra("title", "请选择报修地点");
        } else if (v.getId() == R.id.tvrepairtype) {
            mIntent.putExtra("index", 9);
            mIntent.putExtra("title", "请选择报修类型");
        }
        startActivity(mIntent);
    }

    /**
     * Button state machine. From 2 with a file, playback starts from remainingTime. From 1 the
     * recording stops. From 3 playback pauses, and remainingTime keeps the position. From 4 a new
     * countdown resumes from remainingTime. Any other case (0, or 2 with no file) starts
     * recording.
     */
    void recordOrplay() {
        /****录音播放相关****/
        if (state == 2 && recordPath != null) {
            // The countdown mirrors playback second by second; each tick stores the time left,
            // which a pause relies on, and marks the state as playing.
            mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime=millisUntilFinished;
                    btnRecord.setCurrentText("点击暂停播放");
                    state = 3;
                    updateTime(millisUntilFinished, false);
                }

                @Override
                public void onFinish() {
                    playComplete();
                }
            };
            mPlayTimer.start();

            // playComplete is reached either from the media player's completion or from the
            // countdown's end, whichever comes first.
            MediaManager.playSound(recordPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playComplete();
                }
            });
        } else if (state == 1) {
            stopRecord();
        } else if (state == 3) {
            if (mPlayTimer != null) {
                mPlayTimer.cancel();
            }
            // Cancelling the timer freezes remainingTime at the last tick, so resuming in state 4
            // picks up from there.
            btnRecord.setCurrentText("点击继续播放");
            state = 4;
            MediaManager.pause();
        } else if (state == 4) {
            mPlayTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime=millisUntilFinished;
                    btnRecord.setCurrentText("点击暂停播放");
                    state = 3;
                    updateTime(millisUntilFinished, false);
                }

                @Override
                public void onFinish() {
                    playComplete();
                }
            };
            mPlayTimer.start();
            btnRecord.setCurrentText("点击暂停播放");
            state = 3;
            MediaManager.resume();
        } else {
            // State 1 is set before record(), which puts it back to 0 if permissions are missing.
            btnRecord.setCurrentText("点击结束录音");
            state = 1;
            tvRecordTime.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            record();
        }
    }

    /**
     * Recording needs storage and microphone access. If either is missing, they are requested and
     * the button goes back to idle.
     */
    void record() {
        if (!EasyPermissions.hasPermissions(CommitRepairActivity.this, PERMISSIONS_RECORD_AUDIO_All_NEED)) {
            EasyPermissions.requestPermissions(CommitRepairActivity.this, "程序运行需要权限", 1, PERMISSIONS_RECORD_AUDIO_All_NEED);
            btnRecord.setCurrentText("点击开始录音");
            state = 0;
        } else {
            showRecordingDialog(Constant.RecordPath);
        }
    }

    /**
     * After confirmation, stops playback, forgets the recording and returns the button to idle.
     * recordTime of 0 then turns off the pending-upload check in btnCommit, and btnCommit sends no
     * recording fields.
     */
    void del() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("确定要删除该录音吗？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPlayTimer != null) {
                    mPlayTimer.cancel();
                }
                MediaManager.release();
                Toast.makeText(CommitRepairActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                recordUrl = null;
                recordPath = null;
                recordTime = 0;
                btnRecord.setCurrentText("点击开始录音");
                state = 0;
                tvDelete.setVisibility(View.GONE);
                tvRecordTime.setVisibility(View.GONE);
                btnRecord.setState(0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /****录音相关****/

    private static final int STATE_NORMAL = 1;
    /**
     * These recorder states are only ever stored by changeState.
     */
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    private CountDownTimer mRecordTimer;
    private CountDownTimer mPlayTimer;
    private AudioManager mAudioManager;
    private boolean mReady;
    /**
     * Message codes handled by mhandler: audio ready, and a periodic level refresh.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    /**
     * recordTime is the finished recording's length in ms; remainingTime is the ms left in the
     * playback countdown, reset to recordTime when playback completes.
     */
    private long recordTime = 0, remainingTime = 0;

    /**
     * Seconds recorded, summed by the level thread at 0.3 per 300 ms loop and truncated to whole
     * seconds when posted. For example, 41 loops give 12.3, which posts as 12.
     */
    private float mAllTime = 0;
    private CountDownTimer mRecorLevelTimer;
    /**
     * While false, no silence timer is created, so recording ends only by a tap or the 300-second
     * limit.
     */
    private boolean isAutoStop = false;


    /**
     * recordPath is the local file; recordUrl is set only after a successful upload and is the
     * value submitted.
     */
    String recordPath, recordUrl;
    /**
     * Set when the recording's upload ended without recordUrl; picUploading counts picture uploads
     * still running.
     */
    boolean recordFailed;
    /**
     * Count of picture uploads still running.
     */
    int picUploading;
    /**
     * Longest recording in seconds; the record countdown runs 300000 ms and then calls stopRecord.
     */
    int canRecordTime=300;

    /**
     * Clears AudioManager.mInstance before getInstance, registers this activity for wellPrepared,
     * then starts recording.
     */
    public void showRecordingDialog(String path) {
        AudioManager.mInstance = null;
        mAudioManager = AudioManager.getInstance(path);
        mAudioManager.setOnAudioStageListener(this);
        start(CommitRepairActivity.this);
    }

    /**
     * Hides the level image and the time display.
     */
    public void tooShort() {
        mVoice.setVisibility(View.GONE);
        tvRecordTime.setVisibility(View.GONE);
    }


    /**
     * Shows the time left. While recording, the progress moves one step per tick. During playback
     * it equals the elapsed seconds: recordTime 12000 with 9000 ms left gives 12 - 9 = 3.
     */
    public void updateTime(long millisUntilFinished, boolean tooShort) {
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(millisUntilFinished));
        btnRecord.setState(1);
        if(isRecord){
            btnRecord.setProgressText("点击结束录音",btnRecord.getProgress()+1f);
        }else{
            btnRecord.setProgress(recordTime / 1000 - (int) (millisUntilFinished / 1000));
        }
    }

    /**
     * 更新话筒大小
     *
     * @param level
     */
    public void updateVoiceLevel(int level) {
        // Picks the mipmap named "p" plus the level, for example p3 for level 3; the level comes
        // from getVoiceLevel(7).
        int resId = getResources().getIdentifier("p" + level, "mipmap", getPackageName());
        mVoice.setImageResource(resId);
    }

    /**
     * Starts the 300-second countdown, pauses any playback, vibrates for 40 ms and asks the audio
     * manager to prepare. isRecording becomes true only later, when wellPrepared's message reaches
     * mhandler.
     */
    public void start(Activity contxt) {
        if (isAutoStop) {
            mRecorLevelTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    System.out.println("dwydlog--mRecorder.onFinish()111--");
                    stopRecord();
                }
            };
            mRecorLevelTimer.start();
        }
        isRecord=true;
        btnRecord.setMaxProgress(canRecordTime);
        mRecordTimer = new CountDownTimer(canRecordTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTime(millisUntilFinished, false);
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        };
        mRecordTimer.start();
        MediaManager.pause();
        VibratorUtil.Vibrate(contxt, 40);
        mReady = true;
        mAudioManager.prepareAudio();
    }

    /**
     * Goes through mhandler, so the recording flag and the level thread are started from the
     * handler's thread.
     */
    @Override
    public void wellPrepared() {
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }


    /**
     * Clearing isRecording also ends the level thread's loop. mAllTime is zeroed here, so it must
     * be read before reset.
     */
    private void reset() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        isRecording = false;
        changeState(STATE_NORMAL);
        mReady = false;
        mAllTime = 0;
    }

    /**
     * Can be reached twice for one playback, from the timer and from the player; each call only
     * restores the same values: state 2, full remainingTime and empty progress.
     */
    private void playComplete() {
        btnRecord.setCurrentText("点击播放录音");
        state = 2;
        remainingTime=recordTime;
        tvRecordTime.setText(DateTimeTool.timeStamp2hms(recordTime));
        btnRecord.setProgress(0f);
        btnRecord.setState(0);
    }

    /**
     * Acts only while isRecording is set and a manager exists, so a second stop from a timer or a
     * tap after reset does nothing. The length is turned into a string before reset clears
     * mAllTime. The posted event leads onEventMainThread to show and upload the file.
     */
    private void stopRecord() {
        if(isRecording&&mAudioManager!=null){
            if (mRecorLevelTimer != null) {
                mRecorLevelTimer.cancel();
            }
            mAudioManager.release();

            EventBean mEventBean = new EventBean("recorPath", mAudioManager.getCurrentFilePath(),((int) mAllTime)+"");
            EventBus.getDefault().post(mEventBean);
            reset();
            mVoice.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on its own thread while isRecording is set, asking mhandler to refresh the level and
     * adding 0.3 seconds every 300 ms.
     */
    private final Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                    mAllTime += 0.3f;
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    int state;
    /**
     * MSG_AUDIO_PREPARED marks recording as started and launches the level thread.
     * MSG_VOICE_CHANGE redraws the level and, with auto-stop on, restarts the 10-second silence
     * timer whenever the amplitude is above 1.
     */
    private final Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    updateVoiceLevel(mAudioManager.getVoiceLevel(7));
                    if (isAutoStop && mRecorLevelTimer != null && (mAudioManager.getVoiceAmplitude() > 1)) {
                        mRecorLevelTimer.cancel();

                        mRecorLevelTimer = new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                System.out.println("dwydlog--mRecorder.onFinish()2--");
                                stopRecord();
                            }
                        };
                        mRecorLevelTimer.start();
                    }
                    break;
            }
        }
    };

    /**
     * Only records the new recorder state; nothing in this class reads mCurrentState.
     */
    private void changeState(int newState) {
        if (mCurrentState != newState) {
            mCurrentState = newState;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation through back() instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player before stopping recording, the timers and the level thread.
        MediaManager.release();
        // A recording still running is stopped, with its timers and its level thread.
        if (mAudioManager != null) {
            mAudioManager.release();
        }
        reset();
        if (mRecorLevelTimer != null) {
            mRecorLevelTimer.cancel();
        }
        if (mPlayTimer != null) {
            mPlayTimer.cancel();
        }
    }

    /**
     * Asks for confirmation; on "确定" it finishes with a slide-out animation, and cancelling does
     * nothing.
     */
    void back() {
        new AlertDialog.Builder(CommitRepairActivity.this).setMessage("确定退出吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(0, com.elnolio.commonapp.R.anim.slide_out_right);
            }
        }).show();
    }

    /***录音文件上传****/
    void uploadRecordFile(String path, String url) {
        // Clears recordFailed first, so between start and finish btnCommit reports the upload as
        // still in progress. recordUrl is set only for a code of "0" with a data object holding
        // file_path.
        recordFailed = false;
        File file = new File(path);
        RequestParams params = new RequestParams(url);
        params.addHeader("usn", SharedPreferencesUtil.getStringValue(DwydApplcation.context, "u_sn"));
        List<KeyValue> list = new ArrayList<>();
        list.add(new KeyValue("file", file));
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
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
            public void onSuccess(String response) {
                System.out.println("dwydlog---postFile----" + response);
                try {
                    JSONObject mJSONObject = new JSONObject(response);
                    if (mJSONObject.optString("code").equals("0")) {
                        JSONObject dataObj = (JSONObject) mJSONObject.opt("data");
                        if (dataObj.optString("file_path") != null) {
                            recordUrl = dataObj.optString("file_path");
                        }
                    }
                } catch (Exception mE) {
                    mE.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Any failure (network, error code, bad answer) leaves recordUrl null.
                recordFailed = recordUrl == null;
            }
        });
    }

}
