/*
 * Tests the SMS login and registration screens. Input checks refuse a short number, an unchecked
 * agreement, and an empty or wrong code before anything is stored. A correct code stores the user,
 * fills the city and house tables, finishes the screen and starts Main. userTab builds that Main
 * from the started intent, switches it to the user tab and reads the name and address shown there.
 * smsTo reads a sent code back through the operator helper, retrying until one is available.
 */
package com.elnolio.commonapp.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.MainActivity;
import com.elnolio.commonapp.bean.CityBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.utils.SharedPreferencesUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;



import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SMS login and registration: the user stored, the local tables filled, Main's user tab showing them. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest extends AppTestSupport {

    /** Main, started by the finished login, on its user tab: the name and the default house's address. */
    private String[] userTab(Intent main) {
        // The intent is checked to name Main before it is built, so a wrong target fails here and
        // not inside setup.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((BottomNavigationView) shell.findViewById(R.id.nav_view)).setSelectedItemId(R.id.itemuser);
        // Pending fragment transactions run now, so the user tab's views exist when they are
        // looked up.
        shell.getSupportFragmentManager().executePendingTransactions();
        return new String[]{((TextView) shell.findViewById(R.id.tv_user_login)).getText().toString(),
                ((TextView) shell.findViewById(R.id.tv_user_address)).getText().toString()};
    }

    @Test
    public void smsLoginStoresTheUserFillsTheTablesAndMainShowsThem() throws Exception {
        String phone = "13900090001";
        // loginWithHouse gives the account a house on the server, and that house supplies the
        // address read later.
        loginWithHouse(phone);
        // the same account on a fresh install: nothing stored yet
        SharedPreferencesUtil.setValue(app, "user", null);
        LitePal.deleteAll(UserCommunitysBean.class);
        LitePal.deleteAll(CityBean.class);

        UserLoginActivityNew screen = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
        EditText user = screen.findViewById(R.id.et_user), code = screen.findViewById(R.id.et_code);
        tap(screen, R.id.btshowpwd); // the shown password stays a text field
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) screen.findViewById(R.id.etpwd)).getInputType());
        // Seven digits fail the phone format check when a code is requested.
        user.setText("1390009");
        tap(screen, R.id.bt_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        user.setText(phone);
        // With a valid number, loading first checks the agreement and then the code.
        tap(screen, R.id.bt_load);
        assertEquals("*请选择同意服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(R.id.cbysxy)).setChecked(true);
        tap(screen, R.id.bt_load);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        tap(screen, R.id.bt_code);
        // The sent code fills the code field on its own; the test waits for it and reads it.
        await(() -> code.length() > 0);
        String sent = code.getText().toString();
        // One extra digit makes the code wrong, and no user gets stored.
        code.setText(sent + "9");
        tap(screen, R.id.bt_load);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesUtil.getStringValue(app, "user"));

        // The updateUserCommunitys count before the correct login lets the wait detect the table
        // refresh that this login triggers.
        int before = count("updateUserCommunitys");
        code.setText(sent);
        tap(screen, R.id.bt_load);
        await(() -> count("updateUserCommunitys") > before);
        JSONObject stored = new JSONObject(SharedPreferencesUtil.getStringValue(app, "user"));
        assertEquals(phone, stored.getString("mobile"));
        assertFalse(stored.getString("token").isEmpty());
        assertFalse(LitePal.findAll(CityBean.class).isEmpty());
        assertEquals("翠苑小区1栋101", LitePal.findAll(UserCommunitysBean.class).get(0).getAddress());
        assertTrue(screen.isFinishing());

        String[] shown = userTab(shadowOf(screen).getNextStartedActivity());
        // In both tests the name shown ends with the phone's last four digits, here 0001.
        assertEquals("用户0001", shown[0]);
        assertEquals("翠苑小区1栋101", shown[1]);
    }

    @Test
    public void registrationMakesTheAccountWithTheCodeSentAndLogsIn() throws Exception {
        String phone = "13900090002";
        listen();
        UserLoginActivityNew login = Robolectric.buildActivity(UserLoginActivityNew.class).setup().get();
        TextView toRegister = login.findViewById(R.id.tvregist);
        ((android.text.Spanned) toRegister.getText()).getSpans(0, toRegister.length(), android.text.style.ClickableSpan.class)[0].onClick(toRegister);
        Intent first = shadowOf(login).getNextStartedActivity();
        UserRegistActivityNew step1 = Robolectric.buildActivity(UserRegistActivityNew.class, first).setup().get();
        ((EditText) step1.findViewById(R.id.et_user)).setText(phone);
        step1.findViewById(R.id.btnCode).performClick();
        ((EditText) step1.findViewById(R.id.et_code)).setText(smsTo(phone));
        ((CheckBox) step1.findViewById(R.id.cbysxy)).setChecked(true);
        step1.findViewById(R.id.bt_regist).performClick();

        // Step one starts the second step, whose finish button completes the registration.
        Intent next = shadowOf(step1).getNextStartedActivity();
        UserRegistNextActivity step2 = Robolectric.buildActivity(UserRegistNextActivity.class, next).setup().get();
        int before = count("updateUserCommunitys");
        tap(step2, R.id.btn_finish);
        await(() -> count("updateUserCommunitys") > before);
        assertEquals(phone, new JSONObject(SharedPreferencesUtil.getStringValue(app, "user")).getString("mobile"));
        assertFalse(LitePal.findAll(CityBean.class).isEmpty());
        String[] shown = userTab(shadowOf(step2).getNextStartedActivity());
        assertEquals("用户0002", shown[0]);
        // A new account has no house, so the address row asks for one to be set.
        assertEquals("请设置常用地址", shown[1]);
    }

    /** The code get_code sent, as the user reads it from the SMS. */
    static String smsTo(String phone) {
        // A one-element array lets the lambda hand the code out.
        String[] code = new String[1];
        // Retries until operator answers with a code; any exception or failed assertion, such as
        // no code sent yet, counts as not ready.
        await(() -> {
            try {
                code[0] = operator("sms", "phone", phone).getString("code");
                return true;
            } catch (Exception | AssertionError e) {
                return false;
            }
        });
        return code[0];
    }
}
