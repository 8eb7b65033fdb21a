/*
 * Opens the documents screen from the home tab's "more" button and checks its category tabs and
 * paged lists. Twenty-one documents of type 2 and one of type 1 are added first. The intent the
 * main activity records is used to build IndicatorFragmentsActivity, whose title and three tabs
 * are checked. The first tab holds the type 1 document, while the second pages through the 21
 * documents and a tap opens the last. Refilling the community tables then makes the second tab
 * reload from page 1.
 */
package com.elnolio.commonapp.ui.listfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The documents screen the home tab's "more" opens (index 3): a tab per stored category, each a paged list. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsByCategoryTest extends AppTestSupport {

    @Test
    public void aTabPerCategoryEachWithItsPagedDocuments() throws Exception {
        loginWithHouse("13900100006");
        for (int i = 1; i <= 21; i++) {
            operator("document", "id_community", "101", "type", "2", "title", "办事文件" + i);
        }
        operator("document", "id_community", "101", "type", "1", "title", "党建文件");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock moves on before the tap, as before every tap in these tests.
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.tvdangjianmore).performClick();
        // Robolectric only records the started intent, so the screen is built from that intent
        // with its index 3.
        IndicatorFragmentsActivity screen = Robolectric.buildActivity(IndicatorFragmentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("社区公告", ((TextView) screen.findViewById(R.id.title_center)).getText().toString());

        ViewGroup tabs = tabs(screen.getWindow().getDecorView());
        assertEquals(3, tabs.getChildCount());
        String[] names = {"党建动态", "办事指南", "社区文化"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        ViewPager pager = screen.findViewById(R.id.pager);
        ListView first = page(pager, 0).getRefreshableView();
        await(() -> first.getAdapter() != null && first.getAdapter().getCount() > 2);
        // Row 1 is the first document under the loading header.
        assertEquals("党建文件", ((CommonItemsBean) first.getAdapter().getItem(1)).getTitle());

        tabs.getChildAt(1).performClick();
        // Tapping the tab moves the pager to page 1 at once.
        assertEquals(1, pager.getCurrentItem());
        PullToRefreshListView second = page(pager, 1);
        ListView rows = second.getRefreshableView();
        await(() -> count("3notice_data_list2") == 2); // its page's load, then the selected tab's reload
        await(() -> !second.isRefreshing());
        assertEquals(22, rows.getAdapter().getCount()); // 20, the loading header and footer
        pullUp(second);
        await(() -> rows.getAdapter().getCount() > 22);
        // Documents come newest first, so number 21 heads the list and number 1 is the last of 21
        // rows after the second page.
        assertEquals("办事文件21", ((CommonItemsBean) rows.getAdapter().getItem(1)).getTitle());
        assertEquals("办事文件1", ((CommonItemsBean) rows.getAdapter().getItem(21)).getTitle());

        pass(Duration.ofSeconds(1));
        // Position 21 is the 21st document, the oldest.
        rows.performItemClick(null, 21, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("办事文件1", ((CommonItemsBean) opened.getSerializableExtra("notice")).getTitle());

        // after a pull-up, the community's tables filled again (as when it changes) list the tab from page 1
        int loads = count("3notice_data_list2");
        CommonRequest.initSqlData(app);
        // Both conditions must hold: a new request was made and the list is back to one page of
        // 20.
        await(() -> count("3notice_data_list2") > loads && rows.getAdapter().getCount() == 22);
    }

    private static PullToRefreshListView page(ViewPager pager, int index) {
        // This screen's pager uses LaunchParentFragment's adapter, not IndicatorFragment's.
        Fragment page = ((LaunchParentFragment.MyAdapter) pager.getAdapter()).getItem(index);
        return page.getView().findViewById(R.id.pullrefreshview);
    }
}
