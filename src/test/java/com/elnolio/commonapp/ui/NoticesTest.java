/*
 * Covers the notices tab of the main activity. Logged out, the tab's empty view asks for a login;
 * after a login without a community it asks for one. With a house, 21 notices are added and read
 * back in pages of 20 through pull-ups, ending on the no-more-data toast. A pull-down then returns
 * the list to page 1, and a tap opens the detail screen with the notice as a serializable extra.
 * Last, refilling the community tables makes the list reload from page 1.
 */
package com.elnolio.commonapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.http.CustomHttpUrlConnection;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The notices tab, paged by 20, its empty view when logged out or without a community, a tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest extends AppTestSupport {

    private View noticeTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemservice);
        main.getSupportFragmentManager().executePendingTransactions();
        // Index 1 is the fragment of the selected tab, once the pending transaction has been
        // flushed.
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @Test
    public void loggedOutTheTabAsksForALoginAndWithoutACommunityForOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView empty = noticeTab(main).findViewById(R.id.result_null);
        assertEquals("请先登录", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        pass(Duration.ofSeconds(1));
        empty.performClick();
        assertEquals(UserLoginActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13900100002");
        await(() -> "请先添加社区".equals(empty.getText().toString()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick(); // tries again
        assertFalse(((PullToRefreshListView) noticeTab(main).findViewById(R.id.pullrefreshview)).isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void theTabPagesByTwentyUpAndDownAndATapOpensTheNotice() throws Exception {
        loginWithHouse("13900100003");
        for (int i = 1; i <= 21; i++) {
            operator("notice", "id_community", "101", "title", "分页公告" + i);
        }
        // The total is asked of the server with a page size of 1 rather than taken as 21, so
        // notices already stored for community 101 are counted too.
        int total = new JSONObject(CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url("notice_data_list",
                "id_community", "101", "page", "1", "limit", "1"))).getJSONObject("data").getInt("total");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = noticeTab(main).findViewById(R.id.pullrefreshview);
        ListView rows = list.getRefreshableView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        assertEquals(20 + 2, rows.getAdapter().getCount()); // with the list's loading header and footer
        failedPullUp(list, "noticedatalisterror"); // a failed pull-up ends its indicator, and the next asks for the same page

        int shown = 20;
        // Each pull-up adds up to 20 rows; with a total of 21, shown goes from 20 to 21 and the
        // list expects 23 rows after one pass.
        while (shown < total) {
            pullUp(list);
            shown = Math.min(total, shown + 20);
            int expected = shown + 2;
            await(() -> rows.getAdapter().getCount() == expected);
        }
        // Clearing earlier toasts makes the wait below match only the toast raised by this last
        // pull-up.
        ShadowToast.reset();
        pullUp(list);
        await(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The pull-up past the end adds no rows.
        assertEquals(total + 2, rows.getAdapter().getCount());

        pullDown(list);
        // The pull-down reloads only the first page, so the list drops back to 20 notices and the
        // two loading rows.
        await(() -> rows.getAdapter().getCount() == 22);
        pass(Duration.ofSeconds(1));
        // Position 1 is the first notice under the header; the newest one, number 21, is listed
        // first.
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("分页公告21", ((CommonItemsBean) opened.getSerializableExtra("notice")).getTitle());

        // after a pull-up, the community's tables filled again (as when it changes) list it from page 1
        pullUp(list);
        // The pull-up first brings the list past page 1, so its drop back to 22 rows below can
        // only come from a fresh load.
        await(() -> rows.getAdapter().getCount() > 22);
        // The load count is taken before the tables are refilled, so the wait needs a new request
        // and not just the earlier ones.
        int loads = count("noticedatalist");
        CommonRequest.initSqlData(app);
        await(() -> count("noticedatalist") > loads && rows.getAdapter().getCount() == 22);
    }
}
