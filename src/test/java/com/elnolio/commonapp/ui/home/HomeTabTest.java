/*
 * Sets up a user with a house and files two repair reports through the app's request path, waiting
 * on each event. One report is accepted, and a notice and two documents are added. The test then
 * builds the main activity and waits for the home fragment's asynchronous loads. It checks the
 * community name, the notice, the badge counts and the documents list. A pull-to-refresh then
 * brings in a new document, and each button's tap is checked for the activity and extras it
 * starts. The title bar's menu is opened and closed through the application's static menu view.
 */
package com.elnolio.commonapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.CommitRepairActivity;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.activity.ManageCommunityActivity;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.activity.NotificationListActivity;
import com.elnolio.commonapp.activity.RepairListActivity;
import com.elnolio.commonapp.activity.renovation.CommitRenovationActivity;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.http.CustomHttpUrlConnection;
import com.elnolio.commonapp.ui.listfragment.IndicatorFragmentsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab of a user with a house, its refresh and its buttons; the 分类 menu of the title bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTestSupport {

    /** The pull-to-refresh gesture ends in the layout's listener, once its spinner animation ends, which needs drawing. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is kept in a private field of SwipeRefreshLayout; it is read by reflection
        // so the fragment's refresh runs without the gesture and its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, so a caller can wait for isRefreshing to turn false when the
        // fragment's load ends.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private Intent click(MainActivity main, View root, int id) {
        // The clock moves on a second before each tap, as in the other tests. The method returns
        // whatever intent the tap recorded, or null if it started nothing.
        pass(Duration.ofSeconds(1));
        root.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsCountsCommunityNoticeAndDocumentsAndItsButtonsOpenTheirScreens() throws Exception {
        loginWithHouse("13900100001");
        // The first stored house's id is the one the repair form posts as id_m_community.
        String house = LitePal.findAll(UserCommunitysBean.class).get(0).getSelfid();
        for (String content : new String[]{"水管漏水", "门锁坏了"}) {
            CommonRequest.requestPost(app, url("repairs_data_add", "id_m_community", house, "repairs_type", "1",
                    "content", content, "username", "业主", "mobile", "13900100001"), "repairs_data_add", "[]");
            // Clearing the events after each wait keeps the second report's wait from matching the
            // first report's event.
            awaitEvent("repairs_data_add");
            events.clear();
        }
        JSONObject list = new JSONObject(CustomHttpUrlConnection.getFromWebByHttpUrlConnection(
                url("repairs_data_list", "page", "1", "limit", "20")));
        // Accepting the newest listed report puts the two reports in different states, each
        // counted as 1 on the badges checked below.
        operator("repair_accept", "id", list.getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("id"));
        String notice = operator("notice", "id_community", "101", "title", "最新公告", "summary", "最新摘要").getString("title");
        operator("document", "id_community", "101", "type", "1", "title", "首页文件一");
        operator("document", "id_community", "101", "type", "2", "title", "首页文件二");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getSupportFragmentManager().getFragments().get(0).getView();
        TextView title = root.findViewById(R.id.tvtitle);
        ListView documents = root.findViewById(R.id.lvdangjian);
        // The notice, the documents and the badges load on their own, so all three are awaited
        // before any check.
        await(() -> notice.equals(title.getText().toString()) && documents.getAdapter() != null
                && ((TextView) root.findViewById(R.id.dot3)).getText().length() > 0);
        assertEquals("翠苑小区", ((TextView) root.findViewById(R.id.tvmyvillage)).getText().toString());
        assertEquals("最新摘要", ((TextView) root.findViewById(R.id.tvcontent)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.dot2)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.dot3)).getText().toString());
        assertEquals(5, documents.getAdapter().getCount());
        // The type 2 document, added last, comes first in the list.
        assertEquals("首页文件二", ((CommonItemsBean) documents.getAdapter().getItem(0)).getTitle());

        // pull to refresh brings a new document in
        operator("document", "id_community", "101", "type", "3", "title", "刷新后的文件");
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        await(() -> !swipe.isRefreshing());
        // The refreshed list puts the just-added document at the top.
        assertEquals("刷新后的文件", ((CommonItemsBean) documents.getAdapter().getItem(0)).getTitle());

        Intent opened = click(main, root, R.id.rlnotifyinfo);
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(notice, ((CommonItemsBean) opened.getSerializableExtra("notice")).getTitle());
        pass(Duration.ofSeconds(1));
        // This list has no loading header, so position 0 is the first document.
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals("刷新后的文件", ((CommonItemsBean) opened.getSerializableExtra("notice")).getTitle());
        opened = click(main, root, R.id.tvmore);
        assertEquals(NotificationListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("id_community"));
        opened = click(main, root, R.id.tvdangjianmore);
        assertEquals(IndicatorFragmentsActivity.class.getName(), opened.getComponent().getClassName());
        // Index 3 tells IndicatorFragmentsActivity to show the documents by category.
        assertEquals(3, opened.getIntExtra("index", 0));
        assertEquals(ManageCommunityActivity.class.getName(), click(main, root, R.id.tvmyvillage).getComponent().getClassName());
        assertEquals(CommitRepairActivity.class.getName(), click(main, root, R.id.llrepair).getComponent().getClassName());
        assertEquals(CommitRenovationActivity.class.getName(), click(main, root, R.id.llzhuangxiu).getComponent().getClassName());
        int[] lists = {R.id.llrepairwaiting, R.id.llrepairing, R.id.llrepaired};
        // The three repair-state buttons open the same activity, each with index equal to its
        // place: 0, 1 and 2.
        for (int i = 0; i < lists.length; i++) {
            opened = click(main, root, lists[i]);
            assertEquals(RepairListActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(i, opened.getIntExtra("index", -1));
        }

        // the title bar's 分类 opens the quick-find menu
        ArrayList<View> found = new ArrayList<>();
        // The title bar's button is found by its text, since the test does not look it up by id.
        main.getWindow().getDecorView().findViewsWithText(found, "分类", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(DwydApplcation.menu.isShown());
        // title_right inside the menu hides it again.
        DwydApplcation.menu.findViewById(R.id.title_right).performClick();
        assertFalse(DwydApplcation.menu.isShown());
    }
}
