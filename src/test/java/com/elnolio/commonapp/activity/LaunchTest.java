/*
 * Tests what the launcher opens at start. answerPrivacy sets up the splash and builds the privacy
 * dialog from the intent the splash started for a result. It taps one of the dialog's buttons and
 * hands the result code back, leaving the splash to act on it. The tests then read which activity,
 * if any, the splash starts next.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The privacy dialog until agreed, the guide pages on a first run with stored guide images, then Main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    /** Runs the privacy dialog the launcher opened, taps agree or disagree, and hands its result back. */
    private SplashActivity answerPrivacy(int button) {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent ysxy = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        // A start for a result is also queued among plain starts. Popping it here leaves the next
        // plain start to be whatever the splash opens after the answer.
        shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(YsxyActivity.class.getName(), ysxy.getComponent().getClassName());
        assertTrue(ysxy.getBooleanExtra("splashPageIn", false));
        YsxyActivity dialog = Robolectric.buildActivity(YsxyActivity.class, ysxy).setup().get();
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog only finishes itself; its result reaches the splash through this call.
        shadowOf(splash.get()).receiveResult(ysxy, shadowOf(dialog).getResultCode(), null);
        return splash.get();
    }

    @Test
    public void disagreeLeavesTheApp() {
        SplashActivity splash = answerPrivacy(R.id.tv_disagree);
        assertTrue(splash.isFinishing());
        // Disagreeing starts nothing, and the splash just finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstRunShowsTheStoredGuideThenMainAndTheNextLaunchGoesStraightToMain() {
        // an earlier start's launch_init stored the start image and three guide images
        CommonRequest.getSplashImagesData(app, "");
        // The start images are requested up front and stored before the splash is built, so this
        // first run finds the guide images.
        await(AppTestSupport::launchImagesStored);

        SplashActivity splash = answerPrivacy(R.id.tv_agree);
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The guide is built only after a u_sn value is stored.
        await(() -> SharedPreferencesUtil.getStringValue(app, "u_sn") != null);

        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.contentPager);
        // There is one page per stored guide image, three here, and the open button is tapped on
        // the last.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // A second of the main looper runs so the page change settles before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.findViewById(R.id.open).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On the second start the splash opens Main directly. No privacy dialog or guide comes
        // before it, or it would be the next plain start.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
