/*
 * Tests the renovation detail screen. The first test walks one application through building,
 * acceptance, a failed check and recheck, a refund objection, the refund and completion. At each
 * step it checks which numbered actions are visible and what they start. The second test covers a
 * failed payment, the payment-result message and rejected objection reasons. Server state changes
 * come through operator calls, and open then rebuilds the detail so it reloads; screen and detail
 * always hold the latest instance.
 */
package com.elnolio.commonapp.activity.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.ImagePagerActivity;
import com.elnolio.commonapp.widget.record.MediaManager;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The detail's data, photos and timeline, and the actions each step offers, which move it on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RenovationDetailTest extends RenovationTestSupport {

    /**
     * Action views in display order; in actions() a view's number is its index plus one, so tvop6
     * is "6".
     */
    private static final int[] OPS = {R.id.tvop1, R.id.tvop2, R.id.tvop3, R.id.tvop4, R.id.tvop5, R.id.tvop6,
            R.id.tvop7, R.id.tvop8, R.id.tvop9, R.id.tvop10};
    /**
     * Kept so lifecycle calls such as pause and resume can be driven on the current detail.
     */
    private ActivityController<RenovationDetailInfoActivity> screen;
    private RenovationDetailInfoActivity detail;

    /** Opens the detail as the list does and waits until it shows the state. */
    private void open(String id, String state) {
        // setup runs the activity up to resumed, so the load has started before awaitState polls.
        screen = Robolectric.buildActivity(RenovationDetailInfoActivity.class, new Intent().putExtra("id", id + ".0")).setup();
        detail = screen.get();
        awaitState(state);
    }

    private void awaitState(String state) {
        // A matching state label is the sign that the detail's data has arrived.
        await(() -> state.equals(text(R.id.repairstate)));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The numbers of the actions shown, e.g. "1 2". */
    private String actions() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < OPS.length; i++) {
            if (detail.findViewById(OPS[i]).getVisibility() == View.VISIBLE) {
                // A space goes only before the second and later numbers, so no visible action
                // gives "" and tvop1 with tvop2 gives "1 2".
                shown.append(shown.length() > 0 ? " " : "").append(i + 1);
            }
        }
        return shown.toString();
    }

    /** Confirms the open dialog, after typing a reason into it when one is given. */
    private void confirm(String reason) {
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null reason leaves the dialog's text as it is, for confirmations that need no reason.
        if (reason != null) {
            ((TextView) dialog.findViewById(R.id.edittext)).setText(reason);
        }
        pass(Duration.ofSeconds(1));
        dialog.findViewById(R.id.btncommit).performClick();
    }

    @Test
    public void detailShowsTheApplicationAndEachStepsActionsMoveIt() throws Exception {
        ownerWithLookups("13900120021");
        // The extra pairs give the application a voice recording and its length, which makes the
        // recording row visible later.
        String id = apply("客厅改造", "file_record", "https://interface.property-test.example/files/voice.amr", "file_record_time", "5");
        operator("deco_review", "id", id, "pass", "1");
        chargeFees(id);
        // State 4 shows as 装修中 with actions 1 and 2.
        operator("deco_state", "id", id, "state", "4");
        open(id, "装修中");
        assertEquals(id, text(R.id.repairid));
        assertEquals("普通装修", text(R.id.renovationType));
        assertEquals("封阳台", text(R.id.renovationOther));
        assertEquals("全屋装修", text(R.id.renovationArea));
        assertEquals("客厅改造", text(R.id.repaircontent));
        assertEquals("2030-01-01 - 2030-02-01", text(R.id.renovationtime));
        assertEquals("房屋平面图", text(R.id.tvpic));
        assertEquals(3, ((ListView) detail.findViewById(R.id.lvrepairpoint)).getAdapter().getCount());
        RecyclerView photos = detail.findViewById(R.id.horizon_listview);
        assertEquals(1, photos.getAdapter().getItemCount());
        tap(detail, R.id.tvExpand);
        // Expanding and letting a second pass lays out the photo list, so child 0 exists to click;
        // the click opens the picture viewer.
        pass(Duration.ofSeconds(1));
        photos.getChildAt(0).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        tap(detail, R.id.tvExpand); // 收起, then 查看更多 again
        tap(detail, R.id.tvExpand);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llrecord).getVisibility());
        // The static player is released first, so the later check sees a player created by the tap
        // and not one left over.
        MediaManager.release();
        screen.pause().resume(); // back from the picture viewer, nothing played: the tap plays the recording
        tap(detail, R.id.repairrecord);
        // A non-null static player in MediaManager shows that the tap started playback.
        assertNotNull(ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer"));

        assertEquals("1 2", actions());
        assertEquals("申请竣工验收", text(R.id.tvop2));
        // Action 1 moves 装修中 to 验收中, where no action is offered.
        tap(detail, R.id.tvop1);
        awaitState("验收中");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", actions());
        operator("deco_check", "id", id, "pass", "1");
        // After a passing check the detail is back at 装修中, and action 2 asks for acceptance again.
        open(id, "装修中");
        tap(detail, R.id.tvop2);
        awaitState("验收中");
        // A failing check with a reason gives 验收未通过, which offers only action 4, a request for a
        // recheck.
        operator("deco_check", "id", id, "pass", "0", "reason", "阳台防水不合格");
        open(id, "验收未通过");
        assertEquals("4", actions());
        assertEquals("申请复验", text(R.id.tvop4));
        tap(detail, R.id.tvop4);
        awaitState("验收中");
        operator("deco_check", "id", id, "pass", "1");

        // Once the recheck passes, the detail shows 待确认退费 with actions 8, 9 and 10.
        open(id, "待确认退费");
        assertEquals("8 9 10", actions());
        // Action 10 raises an objection with a typed reason; the state becomes 退费有异议 and only
        // action 8 remains.
        tap(detail, R.id.tvop10);
        confirm("押金扣得太多");
        awaitState("退费有异议");
        assertEquals("8", actions());
        // State 7 restores 待确认退费, and action 9 then confirms without a reason, giving 待退费.
        operator("deco_state", "id", id, "state", "7");
        open(id, "待确认退费");
        tap(detail, R.id.tvop9);
        confirm(null);
        awaitState("待退费");
        assertEquals("6", actions());
        tap(detail, R.id.tvop6);
        Intent refund = shadowOf(detail).getNextStartedActivity();
        assertEquals(MoneyDetaiilActivity.class.getName(), refund.getComponent().getClassName());
        // Action 6 opens the fee screen with index 4.
        assertEquals(4, refund.getIntExtra("index", 0));

        // State 11 shows as 已完成 with actions 7 and 8; action 7 opens the feedback screen with the
        // id in its ".0" form.
        operator("deco_state", "id", id, "state", "11");
        open(id, "已完成");
        assertEquals("7 8", actions());
        tap(detail, R.id.tvop7);
        Intent review = shadowOf(detail).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(id + ".0", review.getStringExtra("id_decoration"));
    }

    @Test
    public void payingAnswersUnpaidOrReportsAPaidResultOnceAndARefusedRejectionIsShown() throws Exception {
        ownerWithLookups("13900120022");
        String id = apply("卫生间翻新");
        operator("deco_review", "id", id, "pass", "1");
        chargeFees(id);
        open(id, "待缴费");
        assertEquals(View.GONE, detail.findViewById(R.id.llrecord).getVisibility()); // no recording
        assertEquals("3 5", actions());
        // Action 5 pays; here the payment fails with a toast and the state and actions stay as
        // they were.
        tap(detail, R.id.tvop5);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3 5", actions());
        assertEquals("待缴费", data("decoration_data_info", "id_decoration", id).getString("decoration_state"));
        // The load count is taken before the message, so the wait can tell a fresh reload from
        // earlier loads.
        int loads = count("decoration_data_info");
        Map<String, String> paid = Collections.singletonMap("resultStatus", "9000"); // as the billing SDK answers a payment
        ((Handler) ReflectionHelpers.getField(detail, "mHandler")).obtainMessage(1, paid).sendToTarget();
        // A new decoration_data_info request shows the detail reloaded after reporting the result.
        await(() -> count("decoration_data_info") > loads);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast()); // the result is reported, not paid again

        operator("deco_state", "id", id, "state", "7");
        open(id, "待确认退费");
        tap(detail, R.id.tvop10);
        // A reason of one space counts as empty and is refused locally, leaving the dialog open
        // for the next confirm.
        confirm(" ");
        assertEquals("请输入理由", ShadowToast.getTextOfLatestToast());
        // The state moves to 9 before the second confirm, so the server refuses the objection and
        // names the current state.
        operator("deco_state", "id", id, "state", "9");
        confirm("金额不对");
        await(() -> "当前状态为待退费，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
    }
}
