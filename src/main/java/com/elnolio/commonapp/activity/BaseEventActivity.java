/*
 * Does the same setup as BaseActivity and also registers with EventBus: onCreate registers the
 * activity and onDestroy unregisters it after super.onDestroy, so each subclass receives EventBean
 * events for its whole lifetime.
 */
package com.elnolio.commonapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.utils.AppManager;
import com.elnolio.commonapp.utils.Network;
import com.elnolio.commonapp.utils.StatusBarUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseEventActivity extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        //禁用横屏，只用竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        EventBus.getDefault().register(this);
        AppManager.getAppManager().addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Network.isConnected(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Abstract so that every subclass declares the onEventMainThread(EventBean) method, which
     * EventBus looks up on register and calls on the main thread for each posted EventBean.
     */
    public abstract void onEventMainThread(EventBean event);
}
