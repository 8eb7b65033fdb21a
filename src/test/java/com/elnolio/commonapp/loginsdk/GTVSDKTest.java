/*
 * Tests GTVSDK as a caller uses it. logIn opens the SDK's login screen, and the callback records
 * each outcome as a line in heard, which the tests poll to wait for asynchronous answers. One test
 * registers, fails one login and passes the next, then checks that a stored login time older than
 * 30 days makes isLoggedIn false. The other resets a password by SMS code, logs in with it,
 * changes it from the settings screen and logs in again. next builds each later screen from the
 * intent its predecessor started.
 */
package com.elnolio.commonapp.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.SettingActivity;
import com.elnolio.commonapp.utils.Constant;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A caller of the login SDK registers, logs in and resets a password; the password changed from the settings. */
@RunWith(RobolectricTestRunner.class)
public class GTVSDKTest extends AppTestSupport {
    /**
     * Synchronized because the callbacks and the polling test thread both use the list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback adds one line: "login" or "register" with the account, or "error" with the
     * message.
     */
    private final GTVSDKInterface callback = new GTVSDKInterface() {
        @Override
        public void GTVDidLogIn(GTVSDK sdk) {
            heard.add("login " + sdk.getAccount());
        }

        @Override
        public void GTVDidRegister(GTVSDK sdk) {
            heard.add("register " + sdk.getAccount());
        }

        @Override
        public void GTVSDKrequestDidFailWithError(GTVSDK sdk, String error) {
            heard.add("error " + error);
        }
    };

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The cast is unchecked, so the next assertion is what catches an intent that named
        // another screen.
        T started = (T) Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(screen, started.getClass());
        return started;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The caller's logIn: the SDK's login screen. */
    private UserLoginActivity logIn(Activity caller) {
        GTVSDK.initGTVSDK(caller).logIn(callback);
        return next(caller, UserLoginActivity.class);
    }

    private void logInWith(UserLoginActivity login, String phone, String password, String outcome) {
        // The size before the click lets the wait and the check look only at the line this login
        // adds.
        int before = heard.size();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_code, password);
        login.findViewById(R.id.bt_load).performClick();
        await(() -> heard.size() > before);
        assertEquals(outcome, heard.get(before));
        assertTrue(login.isFinishing());
    }

    @Test
    public void callerHearsRegistrationAndLoginAndTheLoginExpiresAfter30Days() {
        String phone = "13900090003";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserLoginActivity login = logIn(caller);
        pass(Duration.ofSeconds(1));
        login.findViewById(R.id.btn_title_right).performClick();
        UserRegistActivity regist = next(login, UserRegistActivity.class);
        type(regist, R.id.et_user, phone);
        regist.findViewById(R.id.btnCode).performClick();
        type(regist, R.id.et_code, "pass1234");
        // btnCode asked for a code; smsTo reads it back from the server.
        type(regist, R.id.etCode, SmsLoginTest.smsTo(phone));
        regist.findViewById(R.id.bt_regist).performClick();
        await(() -> !heard.isEmpty());
        assertEquals("register " + phone, heard.get(0));
        // Registration leaves result code 20 on the register screen.
        assertEquals(20, shadowOf(regist).getResultCode());
        assertFalse(caller.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().containsValue("pass1234"));

        login = logIn(caller);
        type(login, R.id.et_user, phone);
        type(login, R.id.et_code, "pass4321");
        login.findViewById(R.id.bt_load).performClick();
        // After the refusal the same login screen stays usable and is reused for the right
        // password.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(caller.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().containsValue("pass4321"));
        logInWith(login, phone, "pass1234", "login " + phone);

        // the SDK keeps the server's login time; a new start drops a login older than 30 days
        assertTrue(GTVSDK.initGTVSDK(regist).isLoggedIn());
        SharedPreferences stored = caller.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertFalse(stored.getAll().containsValue("pass1234")); // no password kept in plain text
        // The stored time is set 31 × 24 × 3600 = 2,678,400 seconds before Constant's TIME, past
        // the 30-day limit, so a fresh initGTVSDK reports no login.
        stored.edit().putString("time", String.valueOf(new Constant().TIME - 31 * 24 * 3600)).commit();
        assertFalse(GTVSDK.initGTVSDK(login).isLoggedIn());
        // no answer leaves its request thread blocked in the SDK
        await(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> List.of(s).toString().contains("GTVSDK.")));
    }

    @Test
    public void passwordResetLogsInAndTheSettingsRowChangesIt() {
        String phone = "13900090004";
        // login creates the account on the server first, so the reset has a user to change.
        login(phone);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserLoginActivity login = logIn(caller);
        login.findViewById(R.id.bt_find_pwd).performClick();
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        type(forget, R.id.etMobile, phone);
        type(forget, R.id.etNewPwd, "reset123");
        // The code is requested after phone and new password are filled in, then read back with
        // smsTo.
        forget.findViewById(R.id.btnCode).performClick();
        type(forget, R.id.etCode, SmsLoginTest.smsTo(phone));
        forget.findViewById(R.id.btnOK).performClick();
        await(forget::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        logInWith(login, phone, "reset123", "login " + phone);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pass(Duration.ofSeconds(1));
        settings.findViewById(R.id.rlModifyPwd).performClick();
        ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
        // A wrong old password is refused and the screen stays open; only the old password is
        // retyped, and the new and confirm fields are kept.
        type(modify, R.id.etOldPwd, "wrong123");
        type(modify, R.id.etNewPwd, "changed1");
        type(modify, R.id.etConfirmPwd, "changed1");
        modify.findViewById(R.id.btnOK).performClick();
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.etOldPwd, "reset123");
        modify.findViewById(R.id.btnOK).performClick();
        await(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A fresh logIn shows that the changed password now works.
        logInWith(logIn(caller), phone, "changed1", "login " + phone);
    }
}
