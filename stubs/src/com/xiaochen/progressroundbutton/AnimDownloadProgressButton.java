package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the progressroundbutton library's AnimDownloadProgressButton, written for this
 * app with only the members it calls. A button that shows a text and, in state 1, fills from the
 * left in proportion to progress / max progress. State 0 shows the text alone.
 */
public class AnimDownloadProgressButton extends TextView {

    private int mState;
    private float mProgress;
    private int mMaxProgress = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mPaint.setColor(Color.argb(90, 0x3F, 0x8E, 0xF7));
    }

    public void setCurrentText(CharSequence text) {
        setText(text);
    }

    /** Text size in pixels. */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** 0 shows the text alone, 1 also shows the progress. */
    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgressText(String text, float progress) {
        setText(text);
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == 1 && mMaxProgress > 0) {
            float fraction = Math.max(0f, Math.min(1f, mProgress / mMaxProgress));
            canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), mPaint);
        }
        super.onDraw(canvas);
    }
}
