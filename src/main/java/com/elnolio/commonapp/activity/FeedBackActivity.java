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
import com.elnolio.commonapp.widget.NoDoubleClickListener;

/**
 * Feedback screen titled "意见反馈".
 */
public class FeedBackActivity extends BaseEventActivity {

    private Button mBtnSubmit;
    private EditText mEditFeedBack;
    private String content;
    private InputMethodManager imm;
    private TextView titleCenterTextView;
    private Button titleLeftButton;

    /**
     * Left empty. This screen reacts to no bus events.
     */
    @Override
    public void onEventMainThread(EventBean evenbean) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_feedback);
        initview();
        initListener();
    }


    private void initListener() {
        mBtnSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // "no_feedback" message.
                content = mEditFeedBack.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.no_feedback), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void initview() {
        mEditFeedBack = (EditText) findViewById(R.id.edit_feedback);
        mBtnSubmit = (Button) findViewById(R.id.bt_feedback);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleLeftButton = (Button) findViewById(R.id.btn_title_left);
        titleCenterTextView = (TextView) findViewById(R.id.title_center);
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
