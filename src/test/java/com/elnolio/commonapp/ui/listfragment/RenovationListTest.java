/*
 * Checks the renovation application list screen: which buttons each row shows by state, where
 * edit, evaluate and row clicks lead, and cancelling and reloading. `tab` finds a tab's list by
 * the "id" argument its fragment carries. `rows` polls until that list holds a given number of
 * data rows. `tap` clicks a row button and returns the activity it started. The test seeds one new
 * application and one moved to state "11", then opens the list through the result screen's history
 * link.
 */
package com.elnolio.commonapp.ui.listfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.FeedBackActivity;
import com.elnolio.commonapp.activity.ResultActivity;
import com.elnolio.commonapp.activity.renovation.CommitRenovationActivity;
import com.elnolio.commonapp.activity.renovation.RenovationDetailInfoActivity;
import com.elnolio.commonapp.activity.renovation.RenovationTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The renovation lists by the stored tabs; each row's edit, cancel and evaluate, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class RenovationListTest extends RenovationTestSupport {

    private IndicatorFragmentsActivity screen;

    /** The list of the tab with this state filter. */
    private ListView tab(int id) {
        // Tabs are child fragments of the screen's top-level fragments; -1 selects the tab listing
        // every state.
        for (Fragment parent : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (f.getArguments().getInt("id") == id) {
                    // The ListView sits inside the pull-to-refresh wrapper, and its adapter also
                    // counts header and footer rows.
                    return ((PullToRefreshListView) f.getView().findViewById(R.id.pullrefreshview)).getRefreshableView();
                }
            }
        }
        throw new AssertionError("no tab " + id);
    }

    /** Waits until the list shows n rows (its answer is shown 800 ms after it arrives). */
    private ListView rows(int id, int n) {
        // The list is looked up again on each poll and once more after the wait, so the caller
        // gets the current view, not one held from before.
        await(() -> {
            pass(Duration.ofMillis(200));
            ListView list = tab(id);
            // Only data rows are counted: one header, one footer and two applications give an
            // adapter count of 4, and 4 - 1 - 1 = 2.
            return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
        });
        return tab(id);
    }

    private View row(ListView list, int i) {
        // Offsetting by the header count makes i = 0 the first data row, and passing no view to
        // reuse has the adapter build the row anew.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private Intent tap(View row, int button) {
        // The one-second pause keeps each tap apart from the previous one, so it is not dropped as
        // a repeated click.
        pass(Duration.ofSeconds(1));
        row.findViewById(button).performClick();
        // This is null when the click started no activity.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowsOfferEditCancelAndEvaluateByStateAndOpenTheDetail() throws Exception {
        ownerWithLookups("13900120011");
        String done = apply("已完工的装修");
        operator("deco_state", "id", done, "state", "11");
        String fresh = apply("新申请");
        while (shadowOf((Application) app).getNextStartedActivity() != null) {
            // the screens opened before this one
        }
        // Replaying the intent that the history link started gives the list screen the same extras
        // the app passes.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("index", 2)).setup().get();
        pass(Duration.ofSeconds(1));
        result.findViewById(R.id.tvhistory).performClick();
        screen = Robolectric.buildActivity(IndicatorFragmentsActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals("装修申请", ((TextView) screen.findViewById(R.id.title_center)).getText());
        rows(1, 1); // 审核中: the new application only

        // The newest application comes first, as the row checks below show.
        ListView all = rows(-1, 2);
        View first = row(all, 0);
        assertEquals("装修单号：" + fresh, ((TextView) first.findViewById(R.id.tvnum)).getText());
        assertEquals("已提交", ((TextView) first.findViewById(R.id.tvstatus)).getText());
        // A submitted application offers no evaluate button, and the finished one offers neither
        // edit nor cancel.
        assertEquals(View.GONE, first.findViewById(R.id.tvPingjia).getVisibility());
        View second = row(all, 1);
        assertEquals(View.GONE, second.findViewById(R.id.tvcuicu).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tvchexiao).getVisibility());

        Intent edit = tap(first, R.id.tvcuicu);
        assertEquals(CommitRenovationActivity.class.getName(), edit.getComponent().getClassName());
        // The id arrives with ".0" appended: for an application id "5" the intent carries "5.0".
        assertEquals(fresh + ".0", edit.getStringExtra("renovationId"));
        Intent evaluate = tap(second, R.id.tvPingjia);
        assertEquals(FeedBackActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(done + ".0", evaluate.getStringExtra("id_decoration"));
        FeedBackActivity review = Robolectric.buildActivity(FeedBackActivity.class, evaluate).setup().get();
        ((EditText) review.findViewById(R.id.edit_feedback)).setText("施工规范");
        tap(review, R.id.bt_feedback);
        // After the feedback is saved, the list must reload before the finished row hides its
        // evaluate button.
        await(() -> {
            pass(Duration.ofMillis(200));
            return row(tab(-1), 1).findViewById(R.id.tvPingjia).getVisibility() == View.GONE;
        });
        pass(Duration.ofSeconds(1));
        // The item position counts headers, so the header count is the position of the first data
        // row.
        all.performItemClick(first, all.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(RenovationDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(fresh + ".0", detail.getStringExtra("id"));

        tap(first, R.id.tvchexiao);
        pass(Duration.ofSeconds(1));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btncommit).performClick();
        await(() -> {
            pass(Duration.ofMillis(200));
            return "已取消".equals(((TextView) row(tab(-1), 0).findViewById(R.id.tvstatus)).getText());
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Once cancelled, a row no longer offers cancel, and the stored record agrees with the
        // shown status.
        assertEquals(View.GONE, row(tab(-1), 0).findViewById(R.id.tvchexiao).getVisibility());
        assertEquals("已取消", data("decoration_data_info", "id_decoration", fresh).getString("decoration_state"));

        tabs(screen.getWindow().getDecorView()).getChildAt(1).performClick();
        // The cancelled application leaves the pending tab empty.
        rows(1, 0); // 审核中 reloads when shown
        apply("重新申请");
        // Tapping the empty view reloads the tab, which picks up the application just made.
        tab(1).getEmptyView().performClick();
        rows(1, 1);
    }
}
