/*
 * Drives the repair list screen against the test backend. It files twenty-one reports for one
 * owner and takes one of them through accept, done and the owner's confirmation. It then checks
 * the list opened with a state index, and the default list opened with no extra. The views taken
 * from the default list's first load are clicked again after later reloads, so the evaluate,
 * cancel and detail steps all act on that one screen.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The repair list by state and by page, its rows' cancel and evaluate buttons, and a row opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class RepairListTest extends AppTestSupport {

    /**
     * Returns the list's inner ListView once its adapter holds count repair rows plus two loading
     * rows, so 20 repairs means 22 items and the first repair sits at position 1.
     */
    private ListView rows(RepairListActivity list, int count) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullrefreshview)).getRefreshableView();
        await(() -> {
            pass(Duration.ofMillis(50));
            // Each poll first advances the clock 50 ms, which lets the screen's posted answer
            // reach the adapter.
            return rows.getAdapter() != null && rows.getAdapter().getCount() == count + 2;
        });
        return rows;
    }

    @Test
    public void listByStateAndPageShowsCancelAndEvaluateOnTheirRowsAndOpensTheDetail() throws Exception {
        loginWithHouse("13900110003");
        // Nineteen old reports plus the two below make 21, one more than the 20 that rows(list,
        // 20) expects on the first page.
        for (int i = 0; i < 19; i++) {
            report("13900110003", "旧报修" + i, "[]");
        }
        String waiting = report("13900110003", "楼道灯不亮", "[]");
        String finished = report("13900110003", "门锁坏了", "[]");
        // Accepting, finishing and then confirming with is_sure 1 puts this report in the state
        // that index 3 lists under the title 待评价.
        operator("repair_accept", "id", finished);
        operator("repair_done", "id", finished);
        data("order_repairs_success_confim", "id_repairs", finished, "is_sure", "1");

        // With index 3 only the finished report is listed, at position 1 after the loading row.
        ActivityController<RepairListActivity> byState = Robolectric.buildActivity(RepairListActivity.class,
                new Intent(app, RepairListActivity.class).putExtra("index", 3)).setup();
        assertEquals("待评价", ((TextView) byState.get().findViewById(R.id.title_center)).getText().toString());
        assertEquals("门锁坏了", ((TextView) rows(byState.get(), 1).getAdapter().getView(1, null, null).findViewById(R.id.tvcontent)).getText().toString());
        byState.destroy();

        // With no index every state is listed, and the later report comes first: position 1 is the
        // finished one, position 2 the waiting one.
        RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class).setup().get();
        ListView rows = rows(list, 20);
        View done = rows.getAdapter().getView(1, null, rows);
        View open = rows.getAdapter().getView(2, null, rows);
        assertEquals("报修单号：" + finished, ((TextView) done.findViewById(R.id.tvnum)).getText().toString());
        // tvchexiao shows only on the waiting row, and tvPingjia is hidden there.
        assertEquals(View.GONE, done.findViewById(R.id.tvchexiao).getVisibility());
        assertEquals(View.VISIBLE, open.findViewById(R.id.tvchexiao).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.tvPingjia).getVisibility());
        failedPullUp(list.findViewById(R.id.pullrefreshview), "repairs_data_listerror"); // it ends its spinner, and the next one asks for the same page
        pullUp(list.findViewById(R.id.pullrefreshview));
        rows(list, 21); // the reloads below start again at page 1

        pass(Duration.ofSeconds(1));
        done.findViewById(R.id.tvPingjia).performClick();
        Intent evaluate = shadowOf(list).getNextStartedActivity();
        // The repair id goes out as the report id followed by ".0".
        assertEquals(finished + ".0", evaluate.getStringExtra("repairid"));
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, evaluate).setup().get();
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("修得很快");
        pass(Duration.ofSeconds(1));
        feedback.findViewById(R.id.bt_feedback).performClick();
        // Sending the feedback reloads from page 1, so the count drops from 21 back to 20; the
        // status text is then awaited on its own.
        rows(list, 20);
        await(() -> "已完成".contentEquals(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvstatus)).getText()));
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvPingjia).getVisibility());

        pass(Duration.ofSeconds(1));
        // The cancel click uses the row view taken before the reloads, and the result shows both
        // as the toast and as 已取消 on position 2.
        open.findViewById(R.id.tvchexiao).performClick();
        await(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> "已取消".contentEquals(((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tvstatus)).getText()));
        assertEquals(View.GONE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.tvchexiao).getVisibility());

        pass(Duration.ofSeconds(1));
        // Clicking position 2 opens RepairDetailInfoActivity with the waiting report's id plus
        // ".0".
        shadowOf(rows).performItemClick(2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(RepairDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(waiting + ".0", detail.getStringExtra("id"));

    }
}
