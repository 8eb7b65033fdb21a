/*
 * Checks the settings screen against app storage and the test backend. It reads the cache size
 * label before and after clearing, and the mobile-network switch held in Constant.IS3G and in the
 * "setting" preferences. It also follows account deletion by SMS code and its undo. Dialogs are
 * confirmed through confirm, which presses the positive button and idles the main looper so the
 * posted work runs before the next assertion. The deletion date text stored under
 * deleteAccountDate is carried from the deletion screen into a rebuilt settings screen.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;


import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (cache, mobile-network switch, undoing a deletion) and deleting the account by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestSupport {

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void clearingTheCacheShowsTheNewSizeAndTheSwitchIsKept() throws Exception {
        // A 2048-byte file in the cache directory makes the label read 2KB.
        File cached = new File(app.getCacheDir(), "img.cache");
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // In this test nobody logs in, and rlModifyPwd stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.rlModifyPwd).getVisibility());
        assertEquals("清除缓存（2KB）", text(settings, R.id.bt_clearcache));
        pass(Duration.ofSeconds(1));
        settings.findViewById(R.id.bt_clearcache).performClick();
        confirm();
        assertEquals("清除缓存（0KB）", text(settings, R.id.bt_clearcache));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // The label reads 0KB at once, but the file is removed later, so its absence is awaited.
        await(() -> !cached.exists());

        // The isWifi toggle sets Constant.IS3G, shows the allow text and stores is3g as true in
        // the "setting" preferences.
        settings.findViewById(R.id.isWifi).performClick();
        assertTrue(Constant.IS3G);
        assertEquals(settings.getString(R.string.allow_3g_net), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("is3g", false));
        // A rebuilt screen reads is3g back, so its toggle starts checked; clicking it again turns
        // IS3G off and shows the refuse text.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton wifi = again.findViewById(R.id.isWifi);
        assertTrue(wifi.isChecked());
        wifi.performClick();
        assertFalse(Constant.IS3G);
        assertEquals(settings.getString(R.string.refuse_3g_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountDeletionBySmsCodeShowsItsDateAndSettingsUndoIt() {
        login("13900090006");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pass(Duration.ofSeconds(1));
        // The row starts DeleteAccountActivity, which is built here from the intent that the click
        // started.
        settings.findViewById(R.id.rlDeleteAccount).performClick();
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText code = delete.findViewById(R.id.etCode);
        assertEquals("13900090006", ((EditText) delete.findViewById(R.id.etMobile)).getText().toString());
        delete.findViewById(R.id.btnCode).performClick();
        // Asking for a code fills etCode once the backend answers, and that text is kept as the
        // correct code.
        await(() -> code.length() > 0);
        String sent = code.getText().toString();
        // Appending 9 makes a wrong code, and confirming it gives 验证码错误.
        code.setText(sent + "9");
        delete.findViewById(R.id.btnOK).performClick();
        confirm();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sent);
        delete.findViewById(R.id.btnOK).performClick();
        confirm();
        TextView notice = delete.findViewById(R.id.tv_deleteaccount_notice);
        await(() -> notice.getVisibility() == View.VISIBLE);
        // With the right code, the notice shows a yyyy-MM-dd deletion date and the rl layout is
        // hidden.
        assertTrue(notice.getText().toString().matches("您的账号将于\\d{4}-\\d{2}-\\d{2}完成注销.*"));
        assertEquals(View.GONE, delete.findViewById(R.id.rl).getVisibility());
        String date = SharePrefsUtil.getStringValue(app, "deleteAccountDate");
        // The stored text says 该账号 where the notice says 您的账号, so the notice must start with the
        // stored text after that swap.
        assertTrue(notice.getText().toString().startsWith(date.replace("该账号", "您的账号")));

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A rebuilt settings screen offers the undo and shows the stored date under the row.
        assertEquals("撤销注销账号", text(settings, R.id.tvdeleteaccount));
        assertEquals(date, text(settings, R.id.tvdeleteaccountdate));
        pass(Duration.ofSeconds(1));
        settings.findViewById(R.id.rlDeleteAccount).performClick();
        confirm();
        // settings is reassigned above, so the lambda needs this effectively final copy.
        SettingActivity undone = settings;
        await(() -> "注销账号".equals(text(undone, R.id.tvdeleteaccount)));
        assertEquals(View.GONE, settings.findViewById(R.id.tvdeleteaccountdate).getVisibility());
        // Undoing hides the date and removes deleteAccountDate from storage.
        assertNull(SharePrefsUtil.getStringValue(app, "deleteAccountDate"));
    }
}
