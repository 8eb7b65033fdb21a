/*
 * Tests NotificationListActivity, reached from the home tab's "more" link. Without a community the
 * screen shows only a prompt. With one, it loads notices a page at a time through pull-up until a
 * "no more data" toast appears, and tapping a row opens NewsDetailsActivity with that notice.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.http.CustomHttpUrlConnection;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The notice list the home tab's "more" opens: pages of 20, "no more" at the end, a tap opens the notice. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest extends AppTestSupport {

    @Test
    public void withoutACommunityTheListAsksForOne() {
        // This account has no house, so there is no community to list notices for.
        login("13900100004");
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        TextView empty = list.findViewById(R.id.result_null);
        assertEquals("请先添加社区", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void homeMoreOpensTheNoticesPagedByTwenty() throws Exception {
        loginWithHouse("13900100005");
        // Twenty-one notices are one more than the first page holds, so at least one pull-up is
        // needed.
        for (int i = 1; i <= 21; i++) {
            operator("notice", "id_community", "101", "title", "列表公告" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second passes so the "more" click is not dropped as a double click.
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.tvmore).performClick();
        NotificationListActivity screen = Robolectric.buildActivity(NotificationListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = screen.findViewById(R.id.pullrefreshview);
        ListView rows = list.getRefreshableView();
        // The count comes from the ListView's own adapter, which includes the pull-to-refresh
        // header and footer, so a full first page gives 22.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 22); // 20 and the loading header and footer
        failedPullUp(list, "notice_data_listerror"); // a failed pull-up ends its indicator, and the next asks for the same page
        // Clearing the toasts lets the loop detect the first toast raised from here on.
        ShadowToast.reset();
        // Each pass pulls up and waits until either rows are added or a toast appears. The loop
        // stops at the first toast, which must be the "no more data" one.
        while (ShadowToast.getTextOfLatestToast() == null) {
            int before = rows.getAdapter().getCount();
            pullUp(list);
            await(() -> rows.getAdapter().getCount() > before || ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("没有数据了", ShadowToast.getTextOfLatestToast());
        // The server's total is read directly with limit 1, because the number of notices in the
        // community depends on what other tests created.
        int total = new JSONObject(CustomHttpUrlConnection.getFromWebByHttpUrlConnection(url("notice_data_list",
                "id_community", "101", "page", "1", "limit", "1"))).getJSONObject("data").getInt("total");
        // Every notice the server holds is now listed, plus the header and footer.
        assertEquals(total + 2, rows.getAdapter().getCount());

        pass(Duration.ofSeconds(1));
        // Position 1 is the first data row, after the header. The newest notice comes first, so it
        // is number 21.
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("列表公告21", ((CommonItemsBean) opened.getSerializableExtra("notice")).getTitle());
    }
}
