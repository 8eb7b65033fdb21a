/*
 * Checks logging out from the user tab and logging out after the session has already ended
 * elsewhere. After a normal logout, the screen shows the logged-out texts, the stored user is gone
 * and the community and city tables are empty. The test then logs in again and waits for the home
 * lists to load. It ends the session through a direct logout request and taps log out again. This
 * time the app shows the expired-session message, clears the user and starts the login screen.
 */
package com.elnolio.commonapp.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.loginsdk.UserLoginActivityNew;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging out from the user tab clears the user and the local tables; a session ended elsewhere asks for a new login. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest extends AppTestSupport {

    /**
     * The pause keeps this tap from being taken as a repeat, and the positive button of the newest
     * dialog confirms the logout.
     */
    private static void confirmLogOut(MainActivity main) {
        pass(Duration.ofSeconds(1));
        main.findViewById(R.id.rl_login_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logOutClearsTheUserAndTablesAndAnEndedSessionAsksForANewLogin() throws Exception {
        String phone = "13900090005";
        loginWithHouse(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemuser);
        main.getSupportFragmentManager().executePendingTransactions();
        // the tab's view made again for the same fragment, as a pager or the back stack does
        Fragment tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserFragment).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // These views are looked up after the reattach, so the checks read the views the fragment
        // built last.
        TextView name = main.findViewById(R.id.tv_user_login), address = main.findViewById(R.id.tv_user_address);
        assertEquals("用户0005", name.getText().toString());

        confirmLogOut(main);
        // Logout finishes asynchronously, so the address text is polled before the other checks
        // run.
        await(() -> "您还未登录".equals(address.getText().toString()));
        assertEquals(main.getString(R.string.usercenter_login), name.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_login_out).getVisibility());
        assertNull(SharedPreferencesUtil.getStringValue(app, "user"));
        assertTrue(LitePal.findAll(UserCommunitysBean.class).isEmpty());
        assertTrue(LitePal.findAll(CityBean.class).isEmpty());

        pass(Duration.ofSeconds(1));
        // The counts are taken before logging in again, so the wait below can tell that both home
        // lists have gained rows.
        int notices = count("notice_data_listfirst"), documents = count("document_data_list");
        login(phone);
        // the home tab's lists are in before the session ends
        await(() -> "翠苑小区1栋101".equals(address.getText().toString()) && count("notice_data_listfirst") > notices
                && count("document_data_list") > documents);
        // the session ends on the server (logged out elsewhere) before the user taps log out here
        CommonRequest.request(app, url("logout", "apns_token", ""), "elsewhere");
        awaitEvent("elsewhere");
        // Clearing the intents queued so far makes the next started activity the one caused by
        // this logout.
        shadowOf(main).clearNextStartedActivities();
        confirmLogOut(main);
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Even though the server refuses the logout, the stored user is removed and the login
        // screen opens.
        assertNull(SharedPreferencesUtil.getStringValue(app, "user"));
        assertEquals(UserLoginActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
