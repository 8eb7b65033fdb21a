/*
 * Runs a swipeable guide built from pictures stored in the local LitePal database and named by
 * Constant.guidePics, with a row of dots and one dot that slides to the current page. onCreate
 * reads the tag lists, id, type, template and url extras, stores isFirst through SharePrefsUtil,
 * then init builds the views, the pages, the dots and the page listener. Each page change animates
 * curDot by offset and posts delayed messages to handler, which show the start button on the last
 * page and hide it when leaving it. Tapping a page forwards all extras to MainActivity, while
 * tapping start forwards only the tag lists.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.PictureBeanForSqlLite;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;
import com.elnolio.commonapp.utils.StatusBarUtil;
import com.elnolio.commonapp.utils.StringAndBitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

public class WelcomeGuideActivity extends BaseActivity {


    /**
     * Pages in display order; the adapter holds this same list, so it is cleared and refilled
     * before the adapter is set.
     */
    private final List<View> guides = new ArrayList<View>();

    /** 底部小点的容器 */
    private LinearLayout dotContain;

    /** 移动的imageview */
    private ImageView curDot;

    private ViewPager pager;

    /**
     * Pixel distance between two dot positions, the dot width plus 5dp, set during pre-draw; it is
     * 0 until the first draw, so a move before then does not translate.
     */
    private int offset;

    /**
     * Index of the previously selected page, read by moveCursorTo as the animation start.
     */
    private int curPos = 0; // 当前页卡编号

    private ImageView start;



    /**
     * Number of guide pictures, used for the dot count, the last-page test and the position
     * modulus.
     */
    private int size;

    /** 用来保存所有tag信息的集合 */
    private ArrayList<HashMap<String, String>> taglist, allTagList, videoTagList;

    /**
     * Forwarded to MainActivity only from page taps, which require id and id_type to be non-null.
     */
    String id,id_type,special_template,url;




    /** 跳转至结束标识 */
    private static final int TO_THE_END = 0;
    /** 从结束页离开标识 */
    private static final int LEAVE_FROM_END = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);// 设置UI沉浸式
        setContentView(R.layout.activity_guide);
        Bundle bundle = getIntent().getExtras();
        // A missing key yields null, which is later forwarded unchanged.
        taglist = (ArrayList<HashMap<String, String>>) bundle.get("taglist");
        allTagList = (ArrayList<HashMap<String, String>>) bundle.get("allTagList");
        videoTagList = (ArrayList<HashMap<String, String>>) bundle.get("videoTagList");
        id=bundle.getString("id");
        id_type=bundle.getString("type");
        special_template=bundle.getString("special_template");
        url=bundle.getString("url");
        String isFirst = bundle.getString("isFirst");
        SharePrefsUtil.setWebGuideIsFirst(this, isFirst);
        init();
    }

    /**
     * Takes the first database row whose name matches, decodes its pic string into a bitmap, and
     * leaves the view without an image when no row exists or decoding gives null; the view fills
     * the pager and stretches with FIT_XY.
     */
    private ImageView buildImageView(String name) {
        ImageView iv = new ImageView(this);
        List<PictureBeanForSqlLite> beanList=LitePal.where("name = ?" , name).find(PictureBeanForSqlLite.class);
        Bitmap bitmap = null;
        if (beanList != null && beanList.size() > 0) {
            PictureBeanForSqlLite pictureBeanForSqlLite=beanList.get(0);
            bitmap = StringAndBitmap.stringToBitmap(pictureBeanForSqlLite.getPic());
        }
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }


    private void init() {


        initView();

        //清除之前保存引导页的集合
        guides.clear();


        size = Constant.guidePics.size();

        // A single page is already the last page and cannot be swiped to, so the start button is
        // shown at once.
        if (size==1){
            start.setVisibility(View.VISIBLE);
        }
        // 普通状态加入初始布局
        for (int i = 0; i < size; ++i) {
            ImageView iv = buildImageView(Constant.guidePics.get(i));
            guides.add(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("","fykonClick---引导页---");
                    // Without both id and type extras a tap does nothing.
                    if (id!=null && id_type!=null){
                        Intent intent = new Intent(WelcomeGuideActivity.this,MainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("taglist",taglist);
                        bundle.putSerializable("allTagList",allTagList);
                        bundle.putSerializable("videoTagList",videoTagList);
                        bundle.putString("id",id);
                        bundle.putString("type",id_type);
                        bundle.putString("special_template",special_template);
                        bundle.putString("url",url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }

                }
            });

        }
        // Adds one dot per page to dotContain.
        initDot();
        //设置ImageView的位置
        curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 获取当前图片宽度
                offset = curDot.getWidth() + CommonUtil.dip2px(WelcomeGuideActivity.this, 5);
                return true;
            }
        });

        pager.setAdapter(new GuidePagerAdapter(guides));
        pager.clearAnimation();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // getCount equals size, so this keeps position in the range 0 to size-1.
                position = position % size;
                moveCursorTo(position);
                // With size 3, selecting page 2 posts TO_THE_END after 500 ms to show start; going
                // back to page 1 while curPos is 2 drops that pending message and posts
                // LEAVE_FROM_END after 100 ms to hide it; moving between pages 0 and 1 posts
                // nothing.
                if (position == size - 1) {
                    handler.sendEmptyMessageDelayed(TO_THE_END, 500);
                } else {
                    if (curPos == size - 1) {
                        handler.removeMessages(TO_THE_END);
                        handler.sendEmptyMessageDelayed(LEAVE_FROM_END, 100);
                    }
                }
                // Updated only after moveCursorTo, which needs the old value as its starting
                // point.
                curPos = position;
                super.onPageSelected(position);
            }
        });
    }

    //通过拿到id,直接初始化控件
    private void initView() {
        dotContain = findViewById(R.id.dot_contain);
        pager = findViewById(R.id.contentPager);
        curDot = findViewById(R.id.cur_dot);
        start = findViewById(R.id.open);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes only the three tag lists, finishes, then sets onlyFirstToGuide to true.
                Intent intent = new Intent(WelcomeGuideActivity.this,MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("taglist",taglist);
                bundle.putSerializable("allTagList",allTagList);
                bundle.putSerializable("videoTagList",videoTagList);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                SharePrefsUtil.setValue(WelcomeGuideActivity.this, "onlyFirstToGuide", true);
            }
        });
    }

    /*
     * 初始化底部圆点
     */
    private boolean initDot() {
        // Returns false and adds no dots when there are no pictures.
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.mipmap.guide_unselect);// 圆点样式
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // The 5dp right margin matches the 5dp added to offset, so each step lands on the
                // next dot.
                param.setMargins(0, 0, CommonUtil.dip2px(this, 5), 0);
                img.setLayoutParams(param);
                dotContain.addView(img);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移动光标
     * @param position 对应page的position
     */
    private void moveCursorTo(int position) {
        AnimationSet anim = new AnimationSet(true);
        // With offset 30 px, moving from curPos 0 to position 2 slides from 0 to 60 px over 300
        // ms; fillAfter keeps the dot there, which the next move starts from.
        Animation translateAnimation = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
        anim.addAnimation(translateAnimation);
        anim.setDuration(300);
        anim.setFillAfter(true);
        curDot.startAnimation(anim);
    }

    /**
     * Maps each position to views at position modulo the list size; instantiateItem adds that view
     * to the pager and returns the view itself as the key, so isViewFromObject compares by
     * identity, and no state is saved or restored.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private final List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % views.size()));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.e("tag", "instantiateItem = " + position);
            ((ViewPager) container).addView(views.get(position % views.size()), 0);
            return views.get(position % views.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper.
     */
    public MHandler handler = new MHandler(WelcomeGuideActivity.this);
    static class MHandler extends Handler {
        /**
         * Weak, so delayed messages still queued do not keep the activity in memory.
         */
        WeakReference<Object> mReference;

        MHandler(Object activity) {
            mReference = new WeakReference<>(activity);//一定要用弱引用
        }

        @Override
        public void handleMessage(Message msg) {
            final WelcomeGuideActivity activity= (WelcomeGuideActivity) mReference.get();
            if (msg.what==TO_THE_END){
                activity.start.setVisibility(View.VISIBLE);
            }else if (msg.what==LEAVE_FROM_END){
                activity.start.setVisibility(View.GONE);
            }


        }
    }


    @Override
    protected void onDestroy() {
        // Drops pending TO_THE_END and LEAVE_FROM_END messages so none runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
