/*
 * Converts the 60 dp limit to pixels once, from the display density, and passes it to each
 * overScrollBy call as the vertical limit in place of the list's own value; the horizontal limit
 * is passed through unchanged.
 */
package com.elnolio.commonapp.widget.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled past its ends by up to MAX_OVERSCROLL_DP and springs back.
 */
public class ElasticListView extends ListView {

    private static final int MAX_OVERSCROLL_DP = 60;
    private final int mMaxOverscroll;

    public ElasticListView(Context context) {
        this(context, null);
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // E.g. at density 2.0 the limit is 120 px; the cast drops any fraction.
        mMaxOverscroll = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscroll, isTouchEvent);
    }
}
