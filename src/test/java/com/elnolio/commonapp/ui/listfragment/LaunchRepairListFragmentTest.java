/*
 * Opens the repair screen from the user tab and builds it from the recorded intent, after filing
 * 21 reports for the user. It finds the list fragments nested in the screen's fragments by their
 * "id" argument and waits for the row count. On the tab with id -1, it checks that cancelling a
 * report accepted after loading gives a refusal toast and that cancelling another succeeds. It
 * then shows the tab with id 0, pulls up until a no-more message is queued, and destroys the
 * activity before that message runs.
 */
package com.elnolio.commonapp.ui.listfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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

/** The repair tabs the user tab opens (IndicatorFragmentsActivity index 1), with cancel and a refused cancel. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRepairListFragmentTest extends AppTestSupport {

    /** The list of the tab whose state filter is id, once it shows that many rows. */
    private PullToRefreshListView tab(IndicatorFragmentsActivity screen, int id, int count) {
        // A one-element array lets the lambda below store the list it finds, since the lambda
        // cannot assign a local variable.
        PullToRefreshListView[] rows = new PullToRefreshListView[1];
        await(() -> {
            pass(Duration.ofMillis(200));
            // The list fragments live in child fragment managers, so each top-level fragment's
            // children are searched; only a fragment with the wanted id and a view counts.
            for (Fragment parent : screen.getSupportFragmentManager().getFragments()) {
                for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                    if (f instanceof LaunchRepairListFragment && f.getArguments().getInt("id") == id && f.getView() != null) {
                        rows[0] = f.getView().findViewById(R.id.pullrefreshview);
                    }
                }
            }
            // count + 2 takes in the loading header and footer.
            return rows[0] != null && rows[0].getRefreshableView().getAdapter() != null
                    && rows[0].getRefreshableView().getAdapter().getCount() == count + 2;
        });
        return rows[0];
    }

    @Test
    public void userTabOpensRepairTabsByStateWhoseRowsCancelOrShowARefusedCancel() throws Exception {
        loginWithHouse("13900110004");
        // 19 old reports and 2 new make 21: one page of 20 and one more after a pull-up.
        for (int i = 0; i < 19; i++) {
            report("13900110004", "旧报修" + i, "[]");
        }
        String first = report("13900110004", "下水道堵了", "[]");
        String second = report("13900110004", "窗户漏风", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemuser);
        main.getSupportFragmentManager().executePendingTransactions();
        // Earlier intents are cleared so that the next started activity is the one from the repair
        // tap.
        shadowOf(main).clearNextStartedActivities();
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.rl_user_baoxiu).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<IndicatorFragmentsActivity> shown = Robolectric.buildActivity(IndicatorFragmentsActivity.class, open).setup();
        IndicatorFragmentsActivity screen = shown.get();
        assertEquals("报事报修", ((TextView) screen.findViewById(R.id.title_center)).getText().toString());

        PullToRefreshListView pages = tab(screen, -1, 20);
        pullUp(pages);
        tab(screen, -1, 21); // the reloads below start again at page 1
        ListView all = pages.getRefreshableView();
        // The newest report is accepted on the server after the list was loaded, so its row still
        // offers a cancel that the server then refuses.
        operator("repair_accept", "id", second);
        // A fresh row view is built from the adapter; position 1 is the newest report.
        View accepted = all.getAdapter().getView(1, null, all);
        pass(Duration.ofSeconds(1));
        accepted.findViewById(R.id.tvchexiao).performClick();
        await(() -> "物业已受理，不能撤销".equals(ShadowToast.getTextOfLatestToast()));

        pass(Duration.ofSeconds(1));
        // Row 2 is the first of the two new reports, which stays unaccepted and can be cancelled.
        all.getAdapter().getView(2, null, all).findViewById(R.id.tvchexiao).performClick();
        await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new status is shown after a delay, so each poll moves the clock 200 ms.
        await(() -> {
            pass(Duration.ofMillis(200));
            return "已取消".contentEquals(((TextView) all.getAdapter().getView(2, null, all).findViewById(R.id.tvstatus)).getText());
        });
        assertEquals("报修单号：" + first, ((TextView) all.getAdapter().getView(2, null, all).findViewById(R.id.tvnum)).getText().toString());
        // The success reloads the tab, so it shows page 1's 20 rows again.
        tab(screen, -1, 20);
        tabs(screen.getWindow().getDecorView()).getChildAt(1).performClick();
        PullToRefreshListView waiting = tab(screen, 0, 19); // 待受理 reloads when shown: one accepted, one cancelled
        pullUp(waiting);
        // findFragment returns the fragment that owns the list's view, giving access to its
        // handler.
        LaunchRepairListFragment last = FragmentManager.findFragment(waiting);
        // The loop waits in real time, up to 20 seconds, for the background answer to post
        // GET_NEWS_DATA_NOMORE.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !last.mHandler.hasMessages(LaunchRepairListFragment.GET_NEWS_DATA_NOMORE); ) {
            Thread.sleep(20); // the answer is queued; the main looper does not run it yet
        }
        assertTrue(last.mHandler.hasMessages(LaunchRepairListFragment.GET_NEWS_DATA_NOMORE));
        shown.pause().stop().destroy(); // left before the answer is shown
        // Moving the clock after destroy lets the queued message run against the destroyed
        // fragment; the test passes if nothing throws.
        pass(Duration.ofSeconds(1));
    }
}
