/*
 * Tests CommonRequest against the backend server run by the tests. A signed request posts its data
 * as an event under its tag, while a refused one posts an event under the tag with "error" added.
 * An answer that asks for a new login clears the stored user, finishes the screen and starts the
 * login screen. A data init that fails while the server is stopped leaves the stored tables in
 * place.
 */
package com.elnolio.commonapp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.activity.YsxyActivity;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommonRequestTest extends AppTestSupport {

    @Test
    public void signedRequestPostsTheApisDataAndARefusedOnePostsItsError() throws Exception {
        listen();
        CommonRequest.request(app, url("sms_code", "mobile", "13900000001"), "smscode");
        JSONObject sms = (JSONObject) awaitEvent("smscode").getmObject();
        assertFalse(sms.optString("sms_code").isEmpty());

        // The "x" prefix makes the code wrong, so login is refused and its event arrives as
        // "loginerror" with a non-empty message.
        CommonRequest.request(app, url("login", "mobile", "13900000001", "sms_code", "x" + sms.optString("sms_code"),
                "sms_sn", sms.optString("sms_sn"), "apns_token", ""), "login");
        EventBean refused = awaitEvent("loginerror");
        assertFalse(refused.getValue().isEmpty());
    }

    @Test
    public void reloginAnswerClearsTheUserClosesTheScreensAndOpensTheLoginScreen() {
        // A stored user with a revoked token makes the server answer that the login must be
        // renewed.
        SharedPreferencesUtil.setValue(app, "user", "{\"token\":\"revoked\",\"tokenkey\":\"revoked\"}");
        Activity screen = Robolectric.buildActivity(YsxyActivity.class).setup().get();
        listen();
        CommonRequest.request(screen, url("community_data_list"), "community_data_list");
        awaitEvent("community_data_listerror");
        // The login screen may start after the error event, so the test waits for it before
        // checking the cleared user.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertNull(SharedPreferencesUtil.getStringValue(app, "user"));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserLoginActivityNew.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDataInitThatFailsKeepsTheStoredTables() throws Exception {
        login("13900000002");
        BackendServer.stop();
        try {
            // Threads alive before the init are recorded, so the loop joins only the ones the init
            // started.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            CommonRequest.initSqlData(app);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) {
                    t.join(20000); // the request's own thread
                }
            }
        } finally {
            // The server is restarted in finally, so later tests have it even if the init throws.
            BackendServer.start();
        }
        // The CityBean rows stored at login are still there after the failed init.
        assertFalse(LitePal.findAll(CityBean.class).isEmpty());
    }
}
