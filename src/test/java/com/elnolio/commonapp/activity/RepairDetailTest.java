/*
 * Tests RepairDetailInfoActivity against repairs created with report() and moved along their steps
 * through operator(). Each staff step is followed by open(), which closes the previous screen and
 * loads the repair again. The tests check the state text and the buttons drawn in the current
 * timeline row, the evaluation handed to FeedBackActivity, the photo viewer, the recording's
 * playback, a refused tap on an outdated row, and a failed swipe refresh.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.PictureBean;
import com.elnolio.commonapp.widget.record.MediaManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The repair detail, its photos and recording, and each step's actions on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepairDetailTest extends AppTestSupport {

    /**
     * Base address for the photo and recording links sent with each repair.
     */
    private static final String FILES = "https://interface.property-test.example/files/";

    /** A repair with a photo and a 3 s recording, sent as the form does; returns its id. */
    private static String report(String phone) throws Exception {
        // The images field is a JSON array with one url object. The recording is sent with its
        // length in seconds, which the screen later shows as 00:03.
        return report(phone, "阳台门变形", "[{\"url\":\"" + FILES + "door.png\"}]", "repairs_type", "2",
                "file_record", FILES + "voice.m4a", "file_record_time", "3");
    }

    /**
     * The detail screen currently open; open() destroys it before building the next, so only one
     * is live at a time.
     */
    private ActivityController<RepairDetailInfoActivity> shown;

    /** Opens the detail as the user does again after a staff step; the screen before is closed. */
    private RepairDetailInfoActivity open(String id) {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(RepairDetailInfoActivity.class,
                new Intent(app, RepairDetailInfoActivity.class).putExtra("id", id + ".0")).setup();
        RepairDetailInfoActivity detail = shown.get();
        // The repair id text stays empty until the detail has loaded, so its non-empty length
        // marks the load as done.
        await(() -> ((TextView) detail.findViewById(R.id.repairid)).length() > 0);
        return detail;
    }

    /** The timeline's current step (row 0) as drawn now. */
    private View current(RepairDetailInfoActivity detail) {
        ListView steps = detail.findViewById(R.id.lvrepairpoint);
        // Builds row 0 afresh on each call, so it reflects the latest data. A view kept from an
        // earlier call stays as it was drawn, which the stale-step check relies on.
        return steps.getAdapter().getView(0, null, steps);
    }

    private String state(RepairDetailInfoActivity detail) {
        return ((TextView) detail.findViewById(R.id.repairstate)).getText().toString();
    }

    /** Taps a button of the current step and waits for the reloaded state. */
    private void tap(RepairDetailInfoActivity detail, int button, String label, String state) {
        // The button must be visible and carry the expected label before it is tapped.
        TextView b = current(detail).findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(label, b.getText().toString());
        // A second passes first, so the tap clears the double-click guard.
        pass(Duration.ofSeconds(1));
        b.performClick();
        await(() -> state.equals(state(detail)));
    }

    @Test
    public void eachStepsActionChangesTheRepairAndTheScreenReloads() throws Exception {
        loginWithHouse("13900110005");
        String id = report("13900110005");
        operator("repair_accept", "id", id);
        // An accepted repair with a quote of 120 waits for the user to confirm the price.
        operator("repair_quote", "id", id, "price", "120");
        RepairDetailInfoActivity detail = open(id);
        assertEquals(id, ((TextView) detail.findViewById(R.id.repairid)).getText().toString());
        assertEquals("阳台门变形", ((TextView) detail.findViewById(R.id.repaircontent)).getText().toString());
        assertEquals("待确认报价", state(detail));
        tap(detail, R.id.tvoperate2, "拒绝", "处理中");
        // Once the quote is rejected, the confirm button is gone from the current step.
        assertEquals(View.GONE, current(detail).findViewById(R.id.tvoperate).getVisibility());

        // A new quote of 100 needs a reopen before the screen can show it.
        operator("repair_quote", "id", id, "price", "100");
        detail = open(id);
        tap(detail, R.id.tvoperate, "确认", "处理中");
        operator("repair_done", "id", id);
        detail = open(id);
        assertEquals("待确认完成", state(detail));
        // Each tap reloads the screen, so the next step's button can be tapped straight away.
        tap(detail, R.id.tvoperate, "已完成", "待付款");
        tap(detail, R.id.tvoperate, "已支付", "待评价");

        // Clears earlier navigations, so the next read is the one this tap starts.
        shadowOf(detail).clearNextStartedActivities();
        pass(Duration.ofSeconds(1));
        current(detail).findViewById(R.id.tvoperate).performClick();
        Intent evaluate = shadowOf(detail).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), evaluate.getComponent().getClassName());
        // The extra defaults to true here, so reading false proves the screen set it to false
        // explicitly.
        assertEquals(false, evaluate.getBooleanExtra("isfeedback", true));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, evaluate).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("师傅很专业");
        pass(Duration.ofSeconds(1));
        feedback.findViewById(R.id.bt_feedback).performClick();
        // An effectively final copy, so the waiting lambda can refer to the screen.
        RepairDetailInfoActivity evaluated = detail;
        await(() -> "已完成".equals(state(evaluated)));

        operator("repair_visit", "id", id);
        detail = open(id);
        ListView steps = detail.findViewById(R.id.lvrepairpoint); // a later row drawn in the top row's reused view
        assertEquals(View.GONE, steps.getAdapter().getView(1, current(detail), steps).findViewById(R.id.tvoperate3).getVisibility());
        tap(detail, R.id.tvoperate3, "不接受", "已完成");
        // The current step's title records the owner's refusal.
        assertEquals("业主回复：不接受", ((TextView) current(detail).findViewById(R.id.tvtitle)).getText().toString());
    }

    @Test
    public void photosOpenTheViewerTheRecordingPlaysAndAStaleStepIsRefused() throws Exception {
        loginWithHouse("13900110006");
        String id = report("13900110006");
        operator("repair_accept", "id", id);
        operator("repair_done", "id", id);
        RepairDetailInfoActivity detail = open(id);

        RecyclerView photos = detail.findViewById(R.id.horizon_listview);
        // The photo's view holder exists only after the strip has bound its first item.
        await(() -> photos.findViewHolderForAdapterPosition(0) != null);
        pass(Duration.ofSeconds(1));
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FILES + "door.png", viewer.getStringExtra("picurl"));
        assertEquals(0, viewer.getIntExtra("picindex", -1));
        // One photo was reported, so the viewer receives a list of exactly one.
        assertEquals(1, ((List<PictureBean>) viewer.getSerializableExtra("piclist")).size());

        TextView play = detail.findViewById(R.id.repairrecord);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llrecord).getVisibility());
        assertEquals("00:03", ((TextView) detail.findViewById(R.id.tvRecordTime)).getText().toString());
        shown.pause().resume(); // the viewer covered the screen before anything played
        // Releasing the player first means a non-null player after the click can only have come
        // from this play.
        MediaManager.release();
        pass(Duration.ofSeconds(1));
        play.performClick();
        assertNotNull(ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer")); // played from the start
        assertEquals("暂停", play.getText().toString());
        // Four seconds is longer than the 3 s recording, so playback has ended and the button
        // offers to play again.
        pass(Duration.ofSeconds(4));
        assertEquals("重新播放", play.getText().toString());

        // A copy of the current row drawn before the next step, whose button then belongs to a
        // step that is over.
        View stale = current(detail);
        tap(detail, R.id.tvoperate2, "未完成", "处理中");
        pass(Duration.ofSeconds(1));
        // Tapping the outdated button sends an action the repair no longer takes, so the backend
        // refuses it and the state stays the same.
        stale.findViewById(R.id.tvoperate).performClick();
        await(() -> "该报修当前无需此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("处理中", state(detail));

        BackendServer.stop(); // a swipe refresh that fails ends its spinner
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // setRefreshing(true) does not notify the refresh listener, so it is called directly to
        // start the reload that is meant to fail.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> !swipe.isRefreshing());
        BackendServer.start();
    }
}
