/*
 * Draws the normal image, then, while either flag is set, a translucent black circle with a white
 * right-pointing triangle at the view's centre. Each setter calls invalidate so the change shows
 * on the next draw.
 */
package com.elnolio.commonapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that can draw a play mark (a dark disc with a white triangle) centred over its image,
 * large for setCenterImgShow and small for setCenterImgShowSmall.
 */
public class CenterImage extends ImageView {

    private boolean mShow, mShowSmall;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();

    public CenterImage(Context context) {
        super(context);
    }

    public CenterImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterImgShow(boolean show) {
        mShow = show;
        invalidate();
    }

    public void setCenterImgShowSmall(boolean show) {
        mShowSmall = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShow && !mShowSmall) {
            return;
        }
        // The large mark wins when both flags are set. Its radius is a fifth of the shorter side,
        // otherwise an eighth; e.g. 200x100 gives 20 or 12.5.
        float r = Math.min(getWidth(), getHeight()) / (mShow ? 5f : 8f);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setColor(Color.argb(150, 0, 0, 0));
        canvas.drawCircle(cx, cy, r, mPaint);
        // The path is reused across draws, so reset clears the previous triangle.
        mTriangle.reset();
        mTriangle.moveTo(cx - r * 0.35f, cy - r * 0.5f);
        mTriangle.lineTo(cx + r * 0.55f, cy);
        mTriangle.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        mTriangle.close();
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mTriangle, mPaint);
    }
}
