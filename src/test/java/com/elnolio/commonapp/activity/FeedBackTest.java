/*
 * Tests the feedback screen reached from two places: the main screen's user tab and the evaluation
 * button on a renovation detail. submit types the text, lets a second pass and taps send. Success
 * is seen as the screen finishing, along with a toast. The renovation test first creates a record
 * and sets its state to 11 through backend calls. It then reads the stored comment back with its
 * own request.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.renovation.RenovationDetailInfoActivity;
import com.elnolio.commonapp.http.CommonRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** General feedback from the user tab and a renovation review (the repair evaluation runs in RepairDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppTestSupport {

    private void submit(FeedBackActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_feedback)).setText(text);
        pass(Duration.ofSeconds(1));
        screen.findViewById(R.id.bt_feedback).performClick();
    }

    @Test
    public void feedbackFromTheUserTabIsSentWithoutLoginAndEmptyTextKeepsItsMessage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemuser);
        // Runs the tab switch's fragment transaction now, so the user tab's rows exist before one
        // is tapped.
        main.getSupportFragmentManager().executePendingTransactions();
        // Drops what Main started on its own, so the next started activity is the one the feedback
        // row opens.
        shadowOf(main).clearNextStartedActivities();
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.rl_user_feedback).performClick();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Spaces alone count as empty: the message shows and the screen stays open.
        submit(screen, "  ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        submit(screen, "希望增加夜间报修电话");
        await(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renovationReviewFromItsDetailIsStoredAndASecondOneIsRefused() throws Exception {
        loginWithHouse("13900110007");
        // Creates the renovation record directly through the backend and keeps its id. The
        // operator call then sets its state to 11, after which the detail is expected to offer the
        // evaluation button.
        String id = posted("decoration_data_add", "{}", "id", "null", "member_community", house(), "content", "厨房改造",
                "username", "业主", "mobile", "13900110007", "decoration_type", "1", "is_balcony", "1", "renovation_type", "2",
                "renovation_date", "2027-01-01 - 2027-02-01").getString("id");
        operator("deco_state", "id", id, "state", "11");

        RenovationDetailInfoActivity detail = Robolectric.buildActivity(RenovationDetailInfoActivity.class,
                new Intent(app, RenovationDetailInfoActivity.class).putExtra("id", id + ".0")).setup().get();
        // The detail fills in asynchronously, so the test waits for the button before tapping it.
        await(() -> detail.findViewById(R.id.tvop7).isShown());
        pass(Duration.ofSeconds(1));
        detail.findViewById(R.id.tvop7).performClick();
        Intent review = shadowOf(detail).getNextStartedActivity();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, review).setup().get();
        submit(screen, "装修队很负责");
        await(screen::isFinishing);
        // Once the evaluation is stored, the detail hides the button.
        await(() -> !detail.findViewById(R.id.tvop7).isShown());

        // The lock is held while clearing because events is shared with other code that adds to
        // it. Clearing makes the awaited event the reply to this request.
        synchronized (events) {
            events.clear();
        }
        CommonRequest.request(app, url("decoration_data_info", "id_decoration", id), "decoration_data_info");
        assertEquals("装修队很负责", ((JSONObject) awaitEvent("decoration_data_info").getmObject()).getString("comment"));

        // The same intent opens a second evaluation of the same record. The server refuses it with
        // a toast, and the screen stays open.
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class, review).setup().get();
        submit(again, "再评一次");
        await(() -> "已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
