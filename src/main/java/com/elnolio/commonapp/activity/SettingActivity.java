/*
 * Runs the settings screen. It reads the stored user JSON and the "setting" preferences, and keeps
 * the cellular-network toggle in step with the shared static flag Constant.IS3G. It clears cached
 * data on a background thread and opens the password and account-deletion screens. When a deletion
 * date is stored, tapping the account row offers to undo the deletion. The undo sends a signed
 * request tagged "backout_member_info", and the result comes back through onEventMainThread as an
 * EventBean with that key or the key plus "error".
 */
package com.elnolio.commonapp.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.UserInfoEntity;
import com.elnolio.commonapp.callback.GetMessageForWebAsyncTask;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.loginsdk.ModifyPwdActivity;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.DataCleanManager;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

/**
 * 设置
 */
public class SettingActivity extends BaseEventActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button cleanDataCache;
    private GetMessageForWebAsyncTask task;
    private GetMessageForWebAsyncTask codeTask;
    private RelativeLayout rlModifyPwd;
    private RelativeLayout rlDeleteAccount;
    private ToggleButton mIsWifi;
    private Button titleRightButton;
    private TextView titleCenterTextView;
    private Button titleLeftButton;
    private SharedPreferences sp;
    private UserInfoEntity user;
    private TextView tvdeleteaccount;
    private TextView tvdeleteaccountdate;
    private View mCustomView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_setting);
        // Gson returns null for a null or empty JSON string, so a missing "user" entry leaves user
        // null, and the account rows are hidden further down.
        String userJson = SharedPreferencesUtil.getStringValue(DwydApplcation.context, "user");
        user = new Gson().fromJson(userJson, UserInfoEntity.class);
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Constant.IS3G is static and read elsewhere, so it is reloaded from the stored "is3g"
        // value before the toggle shows it; the default is false.
        Constant.IS3G = sp.getBoolean("is3g", false);
        cleanDataCache = findViewById(R.id.bt_clearcache);

        titleRightButton = findViewById(R.id.btn_title_right);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        titleRightButton.setVisibility(View.VISIBLE);
        titleCenterTextView.setText("设置");
        mIsWifi = findViewById(R.id.isWifi);
        tvdeleteaccount = findViewById(R.id.tvdeleteaccount);
        tvdeleteaccountdate = findViewById(R.id.tvdeleteaccountdate);

        // The checked state is set before the listener is attached, so restoring the saved value
        // neither writes it back nor shows a toast.
        mIsWifi.setChecked(Constant.IS3G);
        mIsWifi.setOnCheckedChangeListener(this);

        String cache = CommonUtil.getCacheSize(this);
        // The cache size string fills the placeholder in usersetting_clean; it is computed once
        // here and not refreshed after a clear.
        cleanDataCache.setText(String.format(getString(R.string.usersetting_clean), cache));
        cleanDataCache.setOnClickListener(this);
        rlModifyPwd = findViewById(R.id.rlModifyPwd);
        rlDeleteAccount = findViewById(R.id.rlDeleteAccount);


        // With no stored user, both account rows are hidden, but their click listeners are still
        // attached below.
        if (user == null) {
            rlModifyPwd.setVisibility(View.GONE);
            rlDeleteAccount.setVisibility(View.GONE);
        }
        rlModifyPwd.setOnClickListener(this);
        rlDeleteAccount.setOnClickListener(this);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }

    @Override
    protected void onResume() {
        // The undo label and date appear only when the user has a logout time and a deletion date
        // is stored. Running this in onResume refreshes the row on return from
        // DeleteAccountActivity.
        if (user != null && user.getLogout_time() != null && SharePrefsUtil.getStringValue(this, "deleteAccountDate") != null) {
            tvdeleteaccount.setText("撤销注销账号");
            tvdeleteaccountdate.setText(SharePrefsUtil.getStringValue(this, "deleteAccountDate"));
            tvdeleteaccountdate.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onEventMainThread(EventBean event) {
        // The keys match the tag passed to CommonRequest in cancelDeleteAccount. On success the
        // stored date is cleared, so the next tap on the row opens DeleteAccountActivity instead
        // of the undo dialog.
        if (event.getKey().equals("backout_member_info")) {
            tvdeleteaccount.setText("注销账号");
            tvdeleteaccountdate.setVisibility(View.GONE);
            SharePrefsUtil.setValue(this, "deleteAccountDate", null);
        } else if (event.getKey().equals("backout_member_infoerror")) {
            // The error event's value is shown as it arrived, as a short toast.
            Toast.makeText(this, event.getValue(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the undo request. The sign is computed over the api name, the time and the mobile
     * number, and the same time and mobile are then sent in the URL beside it. The tag passed to
     * CommonRequest is the key that onEventMainThread matches.
     */
    private void cancelDeleteAccount() {
        String mobile = SharedPreferencesUtil.getStringValue(this, "phone");
        String time = String.valueOf(new Constant().TIME);
        String sign = BUildConfigNew.getSignForToken("api=backout_member_info", "time=" + time, "mobile=" + mobile);
        String url = BUildConfigNew.getDynimicRequestUrlsForToken("backout_member_info", "sign", sign, "time", time, "mobile", mobile);
        CommonRequest.request(this, url, "backout_member_info");
    }

    public void onClick(View v) {
        // Rapid repeat taps are dropped before any dialog or activity starts, so a double tap
        // cannot open two dialogs.
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_clearcache:

                AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setTitle(getResources().getString(R.string.cache_clean));
                dialog.setCancelable(true);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The data clear runs off the main thread; the label and toast below are
                        // updated at once, without waiting for it to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DataCleanManager.cleanApplicationData(SettingActivity.this);
                            }
                        }).start();
                        cleanDataCache.setText(String.format(getString(R.string.usersetting_clean), "0KB"));
                        Toast.makeText(
                                SettingActivity.this,
                                R.string.clean_data,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.rlModifyPwd:
                intent.setClass(this, ModifyPwdActivity.class);
                startActivity(intent);
                break;
            //注销账号
            case R.id.rlDeleteAccount:
                // The choice between the undo dialog and DeleteAccountActivity depends only on the
                // stored date, not on the user's logout time checked in onResume.
                if (SharePrefsUtil.getStringValue(this, "deleteAccountDate") != null) {
                    AlertDialog.Builder d = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    d.setMessage("确定撤销注销吗？");
                    d.setCancelable(true);
                    d.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            cancelDeleteAccount();
                        }
                    });
                    d.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    d.show();
                } else {

                    intent.setClass(this, DeleteAccountActivity.class);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Scans every running service, with the list limit set to Integer.MAX_VALUE, and returns true
     * at the first one whose class name equals the given string.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("cn.js7tv.jstv.debug.MemoryService".equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.isWifi:
                // Setting the same checked value again does not trigger this listener a second
                // time, because CompoundButton notifies only on an actual change.
                buttonView.setChecked(isChecked);
                // commit() writes synchronously, so the stored value and Constant.IS3G agree
                // before the toast appears.
                sp.edit().putBoolean("is3g", isChecked).commit();
                Constant.IS3G = isChecked;
                if (isChecked) {
                    Toast.makeText(this, getResources().getString(R.string.allow_3g_net), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.refuse_3g_net), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;
        }
    }

    private void restartApplication() {
        // Restarts at the app's launcher activity, with the clear-task flag added to the launch
        // intent.
        final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
