/*
 * Takes one piece of text and posts it in a signed request. The api name fixed in onCreate decides
 * both the request's parameters and the event keys this screen reacts to.
 */
package com.elnolio.commonapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.BUildConfigNew;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.elnolio.commonapp.widget.NoDoubleClickListener;

import java.net.URLEncoder;

/**
 * Feedback screen titled "意见反馈". Without extras it sends general feedback (feedback_add); with
 * isfeedback=false it evaluates the repair "repairid" (repairs_comment) or reviews the renovation
 * "id_decoration" (submitOrderReview). The lists and details listen for the api's key.
 */
public class FeedBackActivity extends BaseEventActivity {

    private Button mBtnSubmit;
    private EditText mEditFeedBack;
    private String content;
    private InputMethodManager imm;
    private TextView titleCenterTextView;
    private Button titleLeftButton;
    /**
     * Defaults to true when the extra is absent, which makes general feedback the default mode.
     */
    private boolean isfeedback;
    /**
     * api is set in onCreate before any listener exists. It doubles as the request name and the
     * event key.
     */
    private String repairid, id_decoration, api;

    /**
     * The answer to this screen's request: success closes it, a refusal shows the server's message.
     */
    @Override
    public void onEventMainThread(EventBean evenbean) {
        // Matching on api ignores replies meant for other screens. The failure key is api with
        // "error" appended.
        if (evenbean.getKey().equals(api)) {
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (evenbean.getKey().equals(api + "error")) {
            Toast.makeText(this, evenbean.getValue(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_feedback);
        isfeedback = getIntent().getBooleanExtra("isfeedback", true);
        repairid = getIntent().getStringExtra("repairid");
        id_decoration = getIntent().getStringExtra("id_decoration");
        // repairid takes precedence: with isfeedback false and repairid null, the api is
        // submitOrderReview even when id_decoration is also null.
        api = isfeedback ? "feedback_add" : repairid != null ? "repairs_comment" : "submitOrderReview";
        initview();
        initListener();
    }


    private void initListener() {
        mBtnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The text is trimmed first, so whitespace-only input counts as empty and shows
                // no_feedback instead of sending.
                content = mEditFeedBack.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.no_feedback), Toast.LENGTH_SHORT).show();
                } else {
                    send();
                }

            }
        });

    }

    /**
     * Signs the raw text and sends it URL-encoded, as the repair form does with its content.
     * General feedback goes without a token when nobody is logged in.
     */
    private void send() {
        String time = String.valueOf(new Constant().TIME);
        String url;
        if (!isfeedback) {
            // Uses the same repairid test as api, so repairs_comment gets id_repairs and
            // submitOrderReview gets id_decoration.
            String idKey = repairid != null ? "id_repairs" : "id_decoration";
            String id = repairid != null ? repairid : id_decoration;
            url = BUildConfigNew.getDynimicRequestUrlsForToken(api, "sign", BUildConfigNew.getSignForToken("api=" + api, "time=" + time,
                    idKey + "=" + id, "content=" + content), "time", time, idKey, id, "content", URLEncoder.encode(content));
        } else if (SharedPreferencesUtil.getStringValue(this, "user") != null) {
            url = BUildConfigNew.getDynimicRequestUrlsForToken(api, "sign", BUildConfigNew.getSignForToken("api=" + api, "time=" + time,
                    "content=" + content), "time", time, "content", URLEncoder.encode(content));
        } else {
            url = BUildConfigNew.getDynimicRequestUrls(api, "sign", BUildConfigNew.getSign("api=" + api, "time=" + time,
                    "content=" + content), "time", time, "content", URLEncoder.encode(content));
        }
        // api is passed as the tag so the reply returns under api or api+"error".
        CommonRequest.request(this, url, api);
    }

    private void initview() {
        mEditFeedBack = findViewById(R.id.edit_feedback);
        mBtnSubmit = findViewById(R.id.bt_feedback);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleLeftButton = findViewById(R.id.btn_title_left);
        titleCenterTextView = findViewById(R.id.title_center);
        titleCenterTextView.setText("意见反馈");
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
    }
}
