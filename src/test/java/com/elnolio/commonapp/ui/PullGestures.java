package com.elnolio.commonapp.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** A finger pulling a pull-to-refresh list down from its top or up from its end, as the content screens are paged. */
public final class PullGestures {

    public static void pullDown(PullToRefreshListView list) {
        drag(list, 5, 600);
    }

    public static void pullUp(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        inner.setSelection(inner.getCount() - 2); // the last row; the loading footer after it takes no selection
        inner.measure(View.MeasureSpec.makeMeasureSpec(inner.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(inner.getHeight(), View.MeasureSpec.EXACTLY));
        inner.layout(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
        drag(list, list.getHeight() - 5, -600);
    }

    private static void drag(PullToRefreshListView list, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (float part : new float[]{0.05f, 0.1f, 0.2f, 1f}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * part, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    private PullGestures() {
    }
}
