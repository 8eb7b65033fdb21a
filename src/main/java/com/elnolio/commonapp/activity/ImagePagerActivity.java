package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.adapter.ImageDetailPagerAdapter;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.PictureBean;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Pages through the pictures of "piclist" from "picindex", or shows the one picture "picurl".
 * Local lists (isLocal) end with the null add tile, which is left out. With isDeleteAdd a delete
 * button removes the current picture and posts "picIndex" with it, its index and "gallaryIndex",
 * as the callers expect.
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager mPager;
    private TextView tvPage;
    private final ArrayList<PictureBean> mList = new ArrayList<>();
    private boolean isLocal;
    private int gallaryIndex;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        Intent intent = getIntent();
        isLocal = intent.getBooleanExtra("isLocal", false);
        gallaryIndex = intent.getIntExtra("gallaryIndex", 0);
        ArrayList<PictureBean> piclist = (ArrayList<PictureBean>) intent.getSerializableExtra("piclist");
        if (piclist != null) {
            // A copy, so the caller's list changes only through the "picIndex" event.
            for (PictureBean picture : piclist) {
                if (picture != null) {
                    mList.add(picture);
                }
            }
        } else if (intent.getStringExtra("picurl") != null) {
            mList.add(new PictureBean(0, null, intent.getStringExtra("picurl")));
        }

        mPager = findViewById(R.id.pager);
        tvPage = findViewById(R.id.tv_page);
        Button btnDelete = findViewById(R.id.btn_delete);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage();
            }
        });
        if (isLocal && intent.getBooleanExtra("isDeleteAdd", false)) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }
        setPages(intent.getIntExtra("picindex", 0));
    }

    /**
     * A new adapter, because the state pager adapter keeps the old pages on notifyDataSetChanged.
     */
    private void setPages(int index) {
        ImageDetailPagerAdapter adapter = new ImageDetailPagerAdapter(getSupportFragmentManager(), isLocal);
        adapter.setList(mList);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(index);
        showPage();
    }

    private void showPage() {
        tvPage.setText(mList.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mList.size());
    }

    private void delete() {
        int index = mPager.getCurrentItem();
        PictureBean picture = mList.remove(index);
        EventBus.getDefault().post(new EventBean("picIndex", picture, index, gallaryIndex));
        if (mList.isEmpty()) {
            finish();
        } else {
            setPages(Math.min(index, mList.size() - 1));
        }
    }
}
