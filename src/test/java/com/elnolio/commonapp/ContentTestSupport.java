package com.elnolio.commonapp;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elnolio.commonapp.utils.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;

import de.greenrobot.event.EventBus;

/**
 * The content screens' tests: each starts clean of the tests before it, and pages lists with a finger.
 */
public abstract class ContentTestSupport extends AppTestSupport {

    /**
     * The screens of the tests before are never destroyed and stay on the default EventBus, where
     * they would answer and post this test's events: a new default bus leaves them behind.
     * CommonUtil's double-click rule keeps its last click in a static field, which may be a test
     * before's on a clock that starts again: a click of its own and a second's pause make the next tap count.
     */
    @Before
    public void startClean() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        CommonUtil.isFastDoubleClick();
        pass(Duration.ofSeconds(1));
    }

    /** Pulls the list down from its top. */
    protected static void pullDown(PullToRefreshListView list) {
        scrollTo(list, 0);
        drag(list, 5, 600);
    }

    /** Pulls the list up from its end. */
    protected static void pullUp(PullToRefreshListView list) {
        scrollTo(list, list.getRefreshableView().getCount() - 2); // the last row; the loading footer takes no selection
        drag(list, list.getHeight() - 5, -600);
    }

    private static void scrollTo(PullToRefreshListView list, int position) {
        ListView inner = list.getRefreshableView();
        inner.setSelection(position);
        inner.measure(View.MeasureSpec.makeMeasureSpec(inner.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(inner.getHeight(), View.MeasureSpec.EXACTLY));
        inner.layout(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
    }

    private static void drag(PullToRefreshListView list, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (float part : new float[]{0.05f, 0.1f, 0.2f, 1f}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * part, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }
}
