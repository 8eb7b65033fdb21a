/*
 * Shows that a click listener counts a tap, drops a second tap 300 ms later, and counts a third
 * tap 2.3 s after the first. The clock is moved by hand, so the timings are exact.
 */
package com.elnolio.commonapp.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.elnolio.commonapp.utils.CommonUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Every button of the app goes through this: a second tap within the interval is dropped. */
@RunWith(RobolectricTestRunner.class)
public class NoDoubleClickListenerTest {

    @Test
    public void secondTapWithinTheIntervalIsIgnoredAndALaterOneCounts() {
        // A one-element array lets the anonymous listener increment a counter the test can read.
        int[] clicks = new int[1];
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                clicks[0]++;
            }
        });
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", -800L); // a test before may have tapped
        // Five seconds past the stored time puts the first tap far from any earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        button.performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        // This tap comes 300 ms after the counted one, so it must be dropped.
        button.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // This tap comes 2.3 s after the counted tap, so it counts.
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
