/*
 * Drives the main activity's documents tab under Robolectric. It selects the tab on the bottom
 * navigation, flushes the fragment transaction, and then reads the tab strip and the pager's page
 * fragments. The logged-out test checks the single placeholder tab and the empty view's login
 * prompt, then logs in without a house. It then rebuilds the fragment's view with a detach and
 * attach. The second test logs in with a house and adds a type 3 document, which is then read from
 * the third tab.
 */
package com.elnolio.commonapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The documents tab of the main screen, a tab per stored category; logged out, one empty tab asking for a login. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTabTest extends AppTestSupport {

    private View documentsTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemarea);
        // Without this flush the tab switch stays queued, and getFragments() would not yet hold
        // the documents fragment at index 1.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static View page(View tab, int index) {
        ViewPager pager = tab.findViewById(R.id.pager);
        // getItem returns the page fragment, whose view stays null until the pager has laid that
        // page out; callers wait for it first.
        return ((IndicatorFragment.MyAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void loggedOutTheTabShowsOneEmptyPageAskingForALoginThenForACommunity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = documentsTab(main);
        assertEquals(1, tabs(tab).getChildCount());
        assertEquals("无数据", ((TextView) tabs(tab).getChildAt(0)).getText().toString());
        // The pager creates its pages after layout, so page 0 can still have no view right after
        // the tab is shown.
        await(() -> page(tab, 0) != null);
        PullToRefreshListView list = page(tab, 0).findViewById(R.id.pullrefreshview);
        TextView empty = (TextView) list.getRefreshableView().getEmptyView();
        assertEquals("请先登录", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        // Robolectric does not start activities itself; the shadow only records the intent, which
        // is read here.
        assertEquals(UserLoginActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13900100009");
        await(() -> "请先添加社区".equals(empty.getText().toString()));
        // Logged in but without a community, a tap must not leave the list spinning, and the
        // prompt stays shown.
        empty.performClick(); // tries again
        assertFalse(list.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // its view built again (as back from the back stack) has a tab for each stored category, once
        Fragment area = main.getSupportFragmentManager().getFragments().get(1);
        // commitNow on both steps destroys and recreates the fragment's view synchronously, so the
        // tab strip below comes from the new view; 3 proves the categories were not added a second
        // time.
        main.getSupportFragmentManager().beginTransaction().detach(area).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(area).commitNow();
        assertEquals(3, tabs(area.getView()).getChildCount());
    }

    @Test
    public void withAHouseTheTabShowsACategoryTabEachWithItsDocuments() throws Exception {
        loginWithHouse("13900100007");
        // Type 3 belongs to the third category, so the document is looked for on page index 2.
        operator("document", "id_community", "101", "type", "3", "title", "文化节通知");
        View tab = documentsTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        String[] names = {"党建动态", "办事指南", "社区文化"};
        assertEquals(names.length, tabs(tab).getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs(tab).getChildAt(i)).getText().toString());
        }
        ListView rows = ((PullToRefreshListView) page(tab, 2).findViewById(R.id.pullrefreshview)).getRefreshableView();
        // More than 2 rows means at least one document besides the loading header and footer; row
        // 1 is the first document.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        assertEquals("文化节通知", ((CommonItemsBean) rows.getAdapter().getItem(1)).getTitle());
    }
}
