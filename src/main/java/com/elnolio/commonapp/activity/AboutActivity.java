/*
 * Shows the installed version name and wires four rows and a back button; onClick sends each row
 * to another page or to an update check. The update check answers through UpdateInterface
 * callbacks. Those callbacks pass results to the static MHandler, so dialog work runs on the
 * handler's thread and only while the activity can still be reached. The activity is registered
 * with EventBus from onCreate until onDestroy, and a posted "installapk" string starts
 * InstallUtil's install.
 */
package com.elnolio.commonapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.update.Update;
import com.elnolio.commonapp.update.UpdateInterface;
import com.elnolio.commonapp.utils.BuildConfig;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.InstallUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout mUpdate, rl_clause, rl_agreement, rl_manage;
    /**
     * Created by MHandler on the first no-update result and reused for later checks; onDestroy
     * cancels and clears it so no window outlives the activity.
     */
    protected AlertDialog updateDialog;
    private ImageView iv_icon;

    /**
     * Progress dialog for the running update check; each tap on the update row replaces it, and
     * either MHandler or the cancel callback dismisses it.
     */
    private ProgressDialog dialog;


    private TextView tvVersionNum;
    private View mCustomView;
    private Button btntitleleft;
    private TextView titleCenterTextView;

    /**
     * Built while the activity's fields are initialized, so the no-argument Handler constructor
     * binds it to the looper of the thread creating the activity, normally the main thread.
     */
    public MHandler h = new MHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_aboutus_jstv);
        EventBus.getDefault().register(this);
        btntitleleft = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        titleCenterTextView.setText("关于");
        mUpdate = findViewById(R.id.rl_update);
        rl_agreement = findViewById(R.id.rl_agreement);
        rl_clause = findViewById(R.id.rl_clause);
        rl_manage = findViewById(R.id.rl_manage);
        tvVersionNum = findViewById(R.id.tvVersionNum);
        tvVersionNum.setText("v" + CommonUtil.getVersionName(this));
        iv_icon = findViewById(R.id.iv_icon);

        rl_clause.setOnClickListener(this);
        rl_manage.setOnClickListener(this);
        rl_agreement.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        btntitleleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
                AboutActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Drops taps that CommonUtil treats as a too-fast repeat, so one double tap cannot open
        // two pages or start two update checks.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_update:
                dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setProgress(0);
                dialog.setTitle("正在检查更新");
                dialog.setMessage("请稍后...");
                dialog.show();
                // This BuildConfig is the utils class, not the generated
                // com.elnolio.commonapp.BuildConfig.
                Update update = new Update(AboutActivity.this, BuildConfig.getUpdateandroid(), "army");
                // Failure and no-update both end in message 1, so the user sees the same no-update
                // alert either way; an available update is left to Update itself, and cancel only
                // closes the progress dialog.
                update.checkVersion(new UpdateInterface() {
                    @Override
                    public void failed() {
                        h.sendEmptyMessage(1);
                    }

                    @Override
                    public void noUpdate() {
                        h.sendEmptyMessage(1);
                    }

                    @Override
                    public void cancel() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.rl_clause:
                Intent intent = new Intent(AboutActivity.this, YsxyActivity.class);
                // The index extra tells YsxyActivity which page to show: 1 for the clause row, 2
                // for the agreement row.
                intent.putExtra("index", 1);
                startActivity(intent);
                break;
            case R.id.rl_agreement:
                Intent intent2 = new Intent(AboutActivity.this, YsxyActivity.class);
                intent2.putExtra("index", 2);
                startActivity(intent2);
                break;
            case R.id.rl_manage:
                Intent intent3 = new Intent(AboutActivity.this, ManageYinsiActivity.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * reachable.
     */
    @SuppressLint("HandlerLeak")
    static class MHandler extends Handler {
        WeakReference<Object> mReference;

        MHandler(Object object) {
            mReference = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = (AboutActivity) mReference.get();
            // the activity may already be gone when the update check answers
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.dialog.dismiss();
                    if (activity.updateDialog == null) {
                        //版本更新提示
                        activity.updateDialog = new AlertDialog.Builder(activity, ProgressDialog.THEME_HOLO_LIGHT).create();
                        activity.updateDialog.setCancelable(true);
                        activity.updateDialog.setCanceledOnTouchOutside(true);
                        activity.updateDialog.setTitle("暂无更新");
                        activity.updateDialog.setMessage("已经是最新版本");
                    }
                    if (activity != null) {
                        activity.updateDialog.show();
                    }
                    break;
                case 2:
                    // Message 2 shows msg.obj as a long toast; String.valueOf turns a null obj
                    // into the text "null".
                    String str = String.valueOf(msg.obj);
                    Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    /**
     * EventBus calls this on the main thread for posted String events. Installation starts only
     * when the text is exactly installapk and InstallUtil.mPath is already set; other strings are
     * ignored.
     */
    public void onEventMainThread(final String data) {
        if (data.equals("installapk") && InstallUtil.mPath != null) {
            new InstallUtil(this).install();
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (updateDialog != null) {
            updateDialog.cancel();
            updateDialog = null;
        }
        super.onDestroy();
    }
}
