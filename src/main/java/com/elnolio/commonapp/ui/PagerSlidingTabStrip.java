package com.elnolio.commonapp.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one per page titled by getPageTitle, with an indicator bar under
 * the current tab that follows the swipe. Tapping a tab shows its page. The tabs are rebuilt when
 * the pager's adapter reports a change. Sizes set here are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private int mCurrentPosition;
    private float mCurrentOffset;

    private boolean mShouldExpand;
    private int mIndicatorColor = Color.RED, mUnderlineColor = 0x1A000000, mDividerColor = 0x1A000000;
    private int mIndicatorHeight, mUnderlineHeight, mDividerPadding;
    private int mTextSize, mTextColor = Color.DKGRAY, mSelectedTextColor = Color.RED;
    private int mTabBackgroundResId, mTabPadding;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mDividerPadding = (int) (12 * density);
        mTabPadding = (int) (16 * density);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        adapter.registerDataSetObserver(mObserver);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToTab(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab);
        }
        mCurrentPosition = count == 0 ? 0 : Math.min(mPager.getCurrentItem(), count - 1);
        mCurrentOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        int selected = mPager == null ? -1 : mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setLayoutParams(mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setBackgroundResource(mTabBackgroundResId);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == selected ? mSelectedTextColor : mTextColor);
        }
        invalidate();
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mPaint);

        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft(), right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentOffset > 0f && next != null) {
            left = left + mCurrentOffset * (next.getLeft() - left);
            right = right + mCurrentOffset * (next.getRight() - right);
        }
        mPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);

        mPaint.setColor(mDividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), mDividerPadding, tab.getRight() + 1, height - mDividerPadding, mPaint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        mUnderlineHeight = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        mIndicatorHeight = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setTextSize(int px) {
        mTextSize = px;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    /** Background drawable of each tab; 0 for none. */
    public void setTabBackground(int resId) {
        mTabBackgroundResId = resId;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int px) {
        mTabPadding = px;
        updateTabStyles();
    }
}
