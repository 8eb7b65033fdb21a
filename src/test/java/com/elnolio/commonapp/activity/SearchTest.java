/*
 * Exercises the search screen. It covers hot keys read from shared preferences, paged results from
 * the test backend, and opening a result in the web screen. It also covers the history kept
 * between screens, and the refusal of blank and overlong keys. Results reach the screen only after
 * a delay, so waits go through ticking, which moves the clock on with every poll. The last test
 * stops the backend and restarts it in a finally block, so later tests find it running again.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Search from a hot key, results paged and opened, an empty result; the history kept, expanded and cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /** The screen shows answers 800 ms after they come: the condition is tested with the clock running on. */
    private static BooleanSupplier ticking(BooleanSupplier condition) {
        // At 200 ms per poll the 800 ms display delay has passed after four polls.
        return () -> {
            pass(Duration.ofMillis(200));
            return condition.getAsBoolean();
        };
    }

    @Test
    public void hotKeySearchPagesOpensAResultAndANewSearchReplacesTheList() throws Exception {
        // Eleven matching articles give a first page of 10, a second page of 1, and then an empty
        // third page.
        for (int i = 1; i <= 11; i++) {
            operator("article", "title", "分页搜索" + i, "id_type", "1");
        }
        // nothing in the app stores hot keys; they are read from here
        SharedPreferencesUtil.setValue(app, "hot_keys", "[{\"name\":\"分页搜索\"},{\"name\":\"社区\"}]");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView hot = search.findViewById(R.id.pull_refresh_grid);
        // Two hot keys are stored; the history layout stays hidden because nothing has been
        // searched yet.
        assertEquals(2, hot.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.layout_history).getVisibility());
        pass(Duration.ofSeconds(1));
        // Tapping hot key 0 copies it into the search box and starts the search.
        hot.performItemClick(null, 0, 0);
        assertEquals("分页搜索", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());

        PullToRefreshListView list = search.findViewById(R.id.listview_search_result);
        ListView rows = list.getRefreshableView();
        await(ticking(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 12)); // 10 and the loading rows
        // Once results come, their layout replaces the hot words.
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_hotresult).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.layout_hotword).getVisibility());
        pullUp(list);
        // 13 is the 11 results plus the two loading rows.
        await(ticking(() -> rows.getAdapter().getCount() == 13));
        pullUp(list);
        // The third page comes back empty, which gives the toast and leaves the count at 13.
        await(ticking(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(13, rows.getAdapter().getCount());

        pullDown(list);
        TextView updated = list.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
        // The pull-down's last-updated text must carry a real time rather than one from a zero
        // timestamp, which would read 1970.
        assertFalse(updated.getText().toString(), updated.getText().toString().contains("1970"));
        // A pull-down reloads page 1 only, so the count goes back to 12.
        await(ticking(() -> rows.getAdapter().getCount() == 12));

        pass(Duration.ofSeconds(1));
        // Position 1 is the first result after the loading row; it opens SpecialHtmlActivity with
        // an https news page url ending in n_<digits>.shtml.
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SpecialHtmlActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url"), opened.getStringExtra("url").matches("https://.*/news/n_\\d+\\.shtml"));

        // after paging, another search shows its own answer: here none
        pullUp(list);
        await(ticking(() -> rows.getAdapter().getCount() == 13));
        ((EditText) search.findViewById(R.id.edit_search)).setText("没有这个词");
        search.findViewById(R.id.btn_title_right).performClick();
        // A count of 2 is the loading rows alone, and result_null is shown in their place.
        await(ticking(() -> rows.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_null).getVisibility());
        pullDown(list); // an empty answer to a pull-down ends its indicator too
        // The indicator is on right after the pull-down and must go off once the empty answer
        // arrives.
        assertTrue(list.isRefreshing());
        await(ticking(() -> !list.isRefreshing()));
    }

    @Test
    public void historyIsKeptNewestFirstExpandedAndCleared() {
        // Six searches with 三 twice: the repeat adds no entry and keeps 三 in its first place, so
        // the stored order, newest first, is 五 四 三 二 一.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        for (String key : new String[]{"一", "二", "三", "四", "五", "三"}) {
            edit.setText(key);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Waiting for the last search's results lets it finish before a new screen reads the
        // stored history.
        await(ticking(() -> search.findViewById(R.id.layout_hotresult).getVisibility() == View.VISIBLE));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView history = again.findViewById(R.id.pull_refresh_grid_history);
        // Collapsed, the grid shows 4 of the 5 keys with tvMore visible; expanding it shows all 5,
        // ending with 一.
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("五", history.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvMore).getVisibility());
        again.findViewById(R.id.tvMore).performClick();
        assertEquals(5, history.getAdapter().getCount());
        assertEquals("一", history.getAdapter().getItem(4));
        pass(Duration.ofSeconds(1));
        // Position 2 of the expanded grid is 三, and tapping it fills the search box.
        history.performItemClick(null, 2, 0);
        assertEquals("三", ((EditText) again.findViewById(R.id.edit_search)).getText().toString());

        ArrayList<View> clear = new ArrayList<>();
        // The clear control is looked up by its text 清空 in the window's view tree.
        again.getWindow().getDecorView().findViewsWithText(clear, "清空", View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_history).getVisibility());
        // Clearing removes the stored history key, and a freshly built screen keeps the history
        // layout hidden.
        assertNull(SharedPreferencesUtil.getStringValue(app, "history"));
        View emptied = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.layout_history);
        assertEquals(View.GONE, emptied.getVisibility());
    }

    @Test
    public void emptyOrLongKeysAreRefusedAndAnUnreachableServerIsToldOf() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        // Two spaces count as no key at all; 21 characters (two runs of ten plus one) count as too
        // long.
        String[][] refused = {{"  ", "请输入搜索关键词"}, {"一二三四五六七八九十一二三四五六七八九十一", "搜索关键词太长"}};
        for (String[] key : refused) {
            edit.setText(key[0]);
            search.findViewById(R.id.btn_title_right).performClick();
            assertEquals(key[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused key is written to the history.
        assertNull(SharedPreferencesUtil.getStringValue(app, "history"));

        BackendServer.stop();
        try {
            edit.setText("社区");
            search.findViewById(R.id.btn_title_right).performClick();
            // With the server stopped, the empty-result view shows and the toast says the network
            // is not connected.
            await(ticking(() -> search.findViewById(R.id.result_null).getVisibility() == View.VISIBLE));
            assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start();
        }
    }
}
