/*
 * Tests NewsDetailsActivity as opened from the home tab's latest notice. The screen must show the
 * notice's title, community and time and load its HTML content. Its WebViewClient must route news
 * links either to a new detail screen or let the WebView load them, and with no notice at all the
 * screen shows its empty view.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail of the notice tapped on the home tab: title, community, time and its HTML, its news links; without one, the empty view. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest extends AppTestSupport {

    private static String text(NewsDetailsActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void theTappedNoticeShowsItsTitleCommunityTimeAndContent() throws Exception {
        loginWithHouse("13900100008");
        // operator() returns the created notice, whose datetime_add is the exact text the time
        // field must show.
        JSONObject notice = operator("notice", "id_community", "101", "title", "详情公告", "content", "<p>详情<b>正文</b></p>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab shows the newest notice's title once its list has loaded.
        await(() -> "详情公告".equals(((TextView) main.findViewById(R.id.tvtitle)).getText().toString()));
        // A second passes so the click is not ignored as a double click.
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.rlnotifyinfo).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        NewsDetailsActivity detail = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();

        assertEquals("详情公告", text(detail, R.id.tvtitle));
        assertEquals("翠苑小区", text(detail, R.id.tvcommunity));
        assertEquals(notice.getString("datetime_add"), text(detail, R.id.tvtime));
        assertEquals("<p>详情<b>正文</b></p>",
                shadowOf((WebView) detail.findViewById(R.id.details_news)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, detail.findViewById(R.id.result_null).getVisibility());

        // a news link in the article opens its page; one without the data it expects is loaded in place
        WebView web = detail.findViewById(R.id.details_news);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = "https://interface.tv-test.example/news/n_3.shtml";
        // A link carrying the full query (including sp) returns true, meaning it is handled by
        // starting another detail screen. That screen loads the page without the query string.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?id_type=1&data=3&sp=0"));
        NewsDetailsActivity linked = Robolectric.buildActivity(NewsDetailsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf((WebView) linked.findViewById(R.id.details_news)).getLastLoadedUrl());
        // Without sp the client returns false, leaving the WebView to load the link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "?id_type=1&data=3"));

        // Built without any extras, the screen has no notice to show and makes its empty view
        // visible.
        NewsDetailsActivity none = Robolectric.buildActivity(NewsDetailsActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.result_null).getVisibility());
    }
}
