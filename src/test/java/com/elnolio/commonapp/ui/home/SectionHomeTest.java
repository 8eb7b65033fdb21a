/*
 * Hosts HomeFragment the way a caller would, in a bare activity whose intent carries a "taglist"
 * of maps with id, name and template_app. The test checks one tab per tag and that the page of tag
 * 32, with template 2, is a plain text view. It pages tag 31's eleven articles by 10 through
 * pull-ups, and a row tap opens SpecialHtmlActivity with an https page url. It then chooses the
 * third tab and pulls it down for one new article. List answers show only after a delay, so waits
 * run the clock on through ticking.
 */
package com.elnolio.commonapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.SpecialHtmlActivity;
import com.elnolio.commonapp.ui.IndicatorFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The section home, hosted as a caller would host it: a tab per tag of "taglist", each list paged from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SectionHomeTest extends AppTestSupport {

    /** A caller of the section home: an activity holding only it. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes the container id so that the add below finds it; commitNow gives the
            // fragment its view before setup returns.
            frame.setId(R.id.ll_frameLayout);
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_frameLayout, new HomeFragment()).commitNow();
        }
    }

    /** The list shows answers 800 ms after they come: the condition is tested with the clock running on. */
    private static BooleanSupplier ticking(BooleanSupplier condition) {
        // Each poll moves the clock 200 ms, so an 800 ms delay has passed after about four polls.
        return () -> {
            pass(Duration.ofMillis(200));
            return condition.getAsBoolean();
        };
    }

    private static HashMap<String, Object> tag(String id, String name, String template) {
        // Each tag carries the three keys the section home reads from "taglist".
        HashMap<String, Object> tag = new HashMap<>();
        tag.put("id", id);
        tag.put("name", name);
        tag.put("template_app", template);
        return tag;
    }

    private static PullToRefreshListView list(ViewPager pager, int index) {
        // These lists use pull_refresh_listview, not the pullrefreshview id of the other screens.
        return ((IndicatorFragment.MyAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.pull_refresh_listview);
    }

    @Test
    public void tagTabsPageTheirListsAndARowOpensItsPage() throws Exception {
        // With eleven articles under tag 31, page 1 shows 10; one pull-up adds the 11th, and the
        // next finds nothing.
        for (int i = 1; i <= 11; i++) {
            operator("article", "title", "栏目文章" + i, "tag", "31");
        }
        operator("article", "title", "另一栏目文章", "tag", "33");
        ArrayList<HashMap<String, Object>> taglist = new ArrayList<>();
        taglist.add(tag("31", "社区新闻", "1"));
        taglist.add(tag("32", "其他", "2"));
        taglist.add(tag("33", "便民", "0"));
        Host host = Robolectric.buildActivity(Host.class, new Intent().putExtra("taglist", taglist)).setup().get();

        ViewGroup tabs = tabs(host.getWindow().getDecorView());
        assertEquals(3, tabs.getChildCount());
        assertEquals("社区新闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        ViewPager pager = host.findViewById(R.id.pager);
        // Waiting for three pager children ensures each tab's page has a view before
        // getItem(...).getView() is read.
        await(() -> pager.getChildCount() == 3);
        // The tag with template 2 gets a page that is only a text view showing the tag's name.
        assertEquals("其他", ((TextView) ((IndicatorFragment.MyAdapter) pager.getAdapter()).getItem(1).getView()).getText().toString());

        PullToRefreshListView news = list(pager, 0);
        ListView rows = news.getRefreshableView();
        await(ticking(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12)); // 10 and the loading rows
        pullUp(news);
        await(ticking(() -> rows.getAdapter().getCount() == 13));
        pullUp(news);
        await(ticking(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(13, rows.getAdapter().getCount());

        // Position 1 is the first article under the loading header.
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SpecialHtmlActivity.class.getName(), opened.getComponent().getClassName());
        // Only the url's form is checked: https, a news path and a numeric page name.
        assertTrue(opened.getStringExtra("url").matches("https://.*/news/n_\\d+\\.shtml"));

        // the third tab, chosen, loads again and can be pulled for what is new
        tabs.getChildAt(2).performClick();
        PullToRefreshListView other = list(pager, 2);
        ListView otherRows = other.getRefreshableView();
        await(ticking(() -> !other.isRefreshing() && otherRows.getAdapter() != null));
        // Three rows: the one tag 33 article and the two loading rows.
        assertEquals(3, otherRows.getAdapter().getCount());
        operator("article", "title", "新到的文章", "tag", "33");
        pullDown(other);
        await(ticking(() -> otherRows.getAdapter().getCount() == 4));
        // The toast reports how many items the pull-down brought in, here 1.
        assertEquals("为您更新了1条内容", ShadowToast.getTextOfLatestToast());
    }
}
