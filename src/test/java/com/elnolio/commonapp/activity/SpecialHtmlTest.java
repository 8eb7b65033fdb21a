/*
 * Builds the web screen with a url extra and checks, through Robolectric's shadow WebView, the url
 * it loads and the web-from header sent with it. It checks the title copied when the page
 * finishes, and how the screen's WebViewClient routes links. News and picture links open native
 * screens with the number from the path as the id extra. The registration link opens
 * UserRegistActivity with no id, and any other page loads in the same WebView.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.loginsdk.UserRegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web page loads its url with its title; its news, picture and registration links open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class SpecialHtmlTest extends AppTestSupport {

    @Test
    public void thePageShowsItsTitleAndItsLinksOpenTheNativeScreens() {
        String page = "https://interface.tv-test.example/news/n_3.shtml";
        SpecialHtmlActivity html = Robolectric.buildActivity(SpecialHtmlActivity.class,
                new Intent(app, SpecialHtmlActivity.class).putExtra("url", page)).setup().get();
        WebView web = html.findViewById(R.id.main_web);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals("js7tv_APP", shadow.getLastAdditionalHttpHeaders().get("web-from"));

        WebViewClient client = shadow.getWebViewClient();
        // Robolectric's WebView does not fetch pages, so the finish callback is called by hand to
        // make the screen copy the title.
        client.onPageFinished(web, page);
        assertEquals(web.getTitle(), ((TextView) html.findViewById(R.id.title_center)).getText().toString());

        // Each row holds a link, the screen it must open and the expected id; n_12.shtml gives
        // NewsDetailsActivity with id "12", and p_7.shtml gives ImagePagerActivity with "7".
        String[][] links = {{"https://interface.tv-test.example/news/n_12.shtml", NewsDetailsActivity.class.getName(), "12"},
                {"https://interface.tv-test.example/pic/p_7.shtml", ImagePagerActivity.class.getName(), "7"},
                {"https://interface.tv-test.example/reg/index.html", UserRegistActivity.class.getName(), null}};
        for (String[] link : links) {
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent opened = shadowOf(html).getNextStartedActivity();
            assertEquals(link[1], opened.getComponent().getClassName());
            assertEquals(link[2], opened.getStringExtra("id"));
        }
        // Urls matching none of these patterns are still claimed by the client, which returns
        // true, and are loaded into the same WebView.
        for (String other : new String[]{"https://interface.tv-test.example/news.html", "https://interface.tv-test.example/news/list_all"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, other));
            assertEquals(other, shadow.getLastLoadedUrl());
        }

        // The title's left button finishes the screen.
        html.findViewById(R.id.btn_title_left).performClick();
        assertTrue(html.isFinishing());
    }
}
