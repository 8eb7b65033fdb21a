package com.elnolio.commonapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView at full height inside a scroll view, with a thin grey line between its cells.
 */
public class LineGridView extends GridView {

    private final Paint mPaint = new Paint();

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = Math.max(1, getNumColumns());
        int count = getChildCount();
        int lastRowStart = count - ((count - 1) % columns + 1);
        for (int i = 0; i < count; i++) {
            View c = getChildAt(i);
            if ((i + 1) % columns != 0) { // right edge, except in the last column
                canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), mPaint);
            }
            if (i < lastRowStart) { // bottom edge, except in the last row
                canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), mPaint);
            }
        }
    }
}
