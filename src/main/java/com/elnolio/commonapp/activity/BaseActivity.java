/*
 * Gives subclasses common activity setup. onCreate applies a slide-in transition, fixes portrait
 * orientation, switches the status bar to dark text and registers the activity with AppManager.
 * onResume calls Network.isConnected each time the activity returns to the foreground. A subclass
 * must call super.onCreate to get this setup.
 */
package com.elnolio.commonapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.AppManager;
import com.elnolio.commonapp.utils.Network;
import com.elnolio.commonapp.utils.StatusBarUtil;

public abstract class BaseActivity extends AppCompatActivity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置左滑动动画
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        //禁用横屏，只用竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //文字颜色变为黑色,状态栏变为白色
        StatusBarUtil.setStatusBarDarkTheme(this, true);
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


    }

}
