/*
 * Shows one text document chosen by the index extra: values 1 to 5 load a UTF-8 asset with a fixed
 * title, 6 takes content and name from extras, and any other value leaves both empty. With
 * splashPageIn set, it hides the back button, shows agree and disagree, and resizes its window to
 * part of the screen. agree and disagree store consent flags in SharePrefsUtil and return result 1
 * or 0 before finishing with a slide-out animation.
 */
package com.elnolio.commonapp.activity;

import android.Manifest;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.SharePrefsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class YsxyActivity extends BaseActivity {
    private Button btntitleleft;
    private TextView titleCenterTextView;
    private TextView tvContent;
    private String title = "";
    private TextView agree;
    /**
     * 不同意
     */
    private TextView disagree;

    /**
     * 为应用申请程序所需的所有权限
     */
    private final String[] PERMISSIONS_All_NEED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_ysxy);

        btntitleleft = findViewById(R.id.btn_title_left);

        titleCenterTextView = findViewById(R.id.title_center);

        // Replaced by the chosen title below.
        titleCenterTextView.setText("隐私协议");

        tvContent = findViewById(R.id.tv_content);
        agree = findViewById(R.id.tv_agree);
        disagree = findViewById(R.id.tv_disagree);


        String content = "";
        // Defaults to 0 when absent, which matches no branch.
        int index = getIntent().getIntExtra("index", 0);

        Log.e("", "fyk--index--" + index);

        boolean mInPageDialog = getIntent().getBooleanExtra("splashPageIn", false);
        if (mInPageDialog) {
            btntitleleft.setVisibility(View.GONE);
            agree.setVisibility(View.VISIBLE);
            disagree.setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams p = getWindow().getAttributes();//获取对话框当前的参数值


            // On a 1080 by 1920 display this gives a 1152 px high, 864 px wide window.
            p.height = (int) (dm.heightPixels * 0.6);//高度设置为屏幕的0.6
            p.width = (int) (dm.widthPixels * 0.8);//宽度设置为屏幕的0.8

            getWindow().setAttributes(p);//设置生效
        }


        if (index == 1) {
            content = initAssets("yhxy.txt");
            title = "用户协议";
        } else if (index == 2) {
            content = initAssets("yszc.txt");
            title = "隐私政策";
        } else if (index == 3) {
            content = initAssets("sdklist.txt");
            title = "第三方SDK列表";
        } else if (index == 4) {
            content = initAssets("xinxishouji.txt");
            title = "个人信息收集清单";
        } else if (index == 5) {
            content = initAssets("quanxianshuoming.txt");
            title = "应用权限说明";
        } else if (index == 6) {
            // Either extra may be absent, giving null text.
            content = getIntent().getStringExtra("content");
            title = getIntent().getStringExtra("name");
        }

        tvContent.setText(content);
        titleCenterTextView.setText(title);
        btntitleleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                // Called after finish so the slide-out animation replaces the default exit.
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Returns null if the asset cannot be opened, so the text view then shows nothing.
     */
    public String initAssets(String name) {
        String res = null;
        try {
            InputStream is = getAssets().open(name);
            res = getString(is);
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return res;
    }

    /**
     * Reads line by line and appends a newline after each line, so any line ending becomes a
     * newline and non-empty text always ends with one; an empty stream gives an empty string, and
     * a read error returns what was read up to that point.
     */
    public static String getString(InputStream inputStream) {

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

        BufferedReader reader = new BufferedReader(inputStreamReader);

        StringBuffer sb = new StringBuffer("");

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();

    }

    /**
     * 同意隐私协议
     */
    public void agree(View view) {
        // Agreeing also sets isFirstIN, which disagreeing leaves untouched.
        SharePrefsUtil.setValue(this, "isAgree", true);
        SharePrefsUtil.setValue(this, "isFirstIN", true);
        setResult(1);
        this.finish();
        overridePendingTransition(0, R.anim.slide_out_right);//隐私协议退出动画
    }

    /**
     * 不同意隐私协议
     */
    public void disagree(View view) {
        SharePrefsUtil.setValue(this, "isAgree", false);
        // Result 0 lets the caller tell refusal from the result 1 of agree.
        setResult(0);
        this.finish();
        overridePendingTransition(0, R.anim.slide_out_right);//隐私协议退出动画
    }
}
