package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, written for this app with only the members it calls.
 * A full-window layer over the activity (attachToActivity) that holds the menu view at the
 * right edge (mode RIGHT; left otherwise), as wide as the window less the behind offset, over
 * the screen dimmed by the fade degree. It is hidden until showMenu or toggle; while the menu
 * shows, in TOUCHMODE_FULLSCREEN behind, a tap on the dimmed part closes it. No swipe gestures:
 * the above touch mode is kept but has no effect.
 */
public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;

    private int mMode;
    private int mTouchModeAbove, mTouchModeBehind;
    private int mBehindOffset;
    private View mMenu;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        setClickable(true); // the layer takes the touches meant for the screen below
        setFadeDegree(0.33f);
    }

    public void setMode(int mode) {
        mMode = mode;
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).gravity = gravity();
            requestLayout();
        }
    }

    private int gravity() {
        return mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        mTouchModeBehind = mode;
    }

    /** Width of the screen left uncovered next to the menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb((int) (255 * Math.max(0f, Math.min(1f, degree))), 0, 0, 0));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        menu.setClickable(true); // taps on the menu's background don't reach the dimmed layer
        addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity()));
    }

    /** Puts the menu layer over the activity's whole window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setFitsSystemWindows(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu(boolean animate) {
        setVisibility(VISIBLE);
        bringToFront();
    }

    private void showContent() {
        setVisibility(GONE);
    }

    private boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMenu != null) {
            mMenu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mTouchModeBehind == TOUCHMODE_FULLSCREEN) {
            showContent();
        }
        return true;
    }
}
