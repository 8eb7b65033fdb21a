/*
 * Tests managing a house's sub-users as its owner: adding a tenant through
 * EditVillageOrUserInfoActivity with an end date, changing him to family, seeing the house from
 * his own account, and removing him. The list and form helpers (opened, rows, fields, choose,
 * button, adapter) come from ManageCommunityTest. Because the same screen is kept across two
 * logins, relogin() is needed to move past the tap guard between them.
 */
package com.elnolio.commonapp.activity;

import static com.elnolio.commonapp.activity.ManageCommunityTest.adapter;
import static com.elnolio.commonapp.activity.ManageCommunityTest.button;
import static com.elnolio.commonapp.activity.ManageCommunityTest.choose;
import static com.elnolio.commonapp.activity.ManageCommunityTest.fields;
import static com.elnolio.commonapp.activity.ManageCommunityTest.opened;
import static com.elnolio.commonapp.activity.ManageCommunityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A house's family members and tenants: add one with an end date, edit, remove; the member sees the house. */
@RunWith(RobolectricTestRunner.class)
public class ManageChildUserTest extends AppTestSupport {

    /**
     * Taps the form's add button and waits until the latest toast reads message. The same helper
     * covers refusals and success; it does not check whether the form closed.
     */
    private static void submit(Activity form, String message) {
        tap(form.findViewById(R.id.btnAdd));
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** login() taps at once, so the last tap must lie past the double-click rule. */
    private void relogin(String phone) {
        // One second passes first, so the tap inside login() is not swallowed as a double click of
        // the previous tap.
        pass(Duration.ofSeconds(1));
        login(phone);
    }

    @Test
    public void addATenantMakeHimFamilyAndRemoveHim() throws Exception {
        loginWithHouse("13900130003");
        ManageCommunityActivity houses = Robolectric.buildActivity(ManageCommunityActivity.class).setup().get();
        // loginWithHouse gives the owner exactly one house, so the list must settle on a single
        // row.
        await(() -> rows(houses).size() == 1);
        tap(button(houses, 0, R.id.tvManage));
        ManageChildUserActivity screen = opened(houses, ManageChildUserActivity.class);
        // The adapter is only set once the member list has loaded. Checking for an empty list
        // before that point would pass without the load having happened.
        await(() -> adapter(screen) != null);
        assertEquals(List.of(), rows(screen));

        tap(screen.findViewById(R.id.btnAdd));
        EditVillageOrUserInfoActivity form = opened(screen, EditVillageOrUserInfoActivity.class);
        // The title and the city, community, building and room fields come prefilled from the
        // owner's house and are joined by single spaces.
        assertEquals("子用户信息 南京 翠苑小区 1栋 101", fields(form, R.id.title_center, R.id.tvcity, R.id.tvvillage, R.id.tvloudong, R.id.tvnum));
        // The room field is disabled, so a sub-user is always tied to this one room.
        assertFalse(form.findViewById(R.id.tvnum).isEnabled());
        ((EditText) form.findViewById(R.id.tvname)).setText("王五");
        ((EditText) form.findViewById(R.id.tvphone)).setText("13900130003");
        // Name and phone are filled but no identity is chosen, so the identity check is the first
        // one to fail.
        submit(form, "请选择身份");
        choose(form, R.id.tvtype, "租户");
        tap(form.findViewById(R.id.tvendtime));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = date.getDatePicker();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A date before today is pulled back up. For example, 1 January of last year leaves the
        // picker in the current year.
        picker.updateDate(year - 1, 0, 1);
        assertEquals("an earlier date goes back to today", year, picker.getYear());
        picker.updateDate(year + 1, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // DatePicker months are zero-based, so month 5 is shown as 6. The day and month carry no
        // zero padding, giving "<year+1>-6-30".
        await(() -> fields(form, R.id.tvendtime).equals((year + 1) + "-6-30"));
        // The phone is still the owner's own, and that is refused before anything is sent.
        submit(form, "不能添加自己");
        ((EditText) form.findViewById(R.id.tvphone)).setText("13900130004");
        submit(form, "子用户添加成功");
        // A row reads name, phone, identity and then its edit and delete labels.
        await(() -> rows(screen).equals(List.of("王五 13900130004 租户 编辑 删除")));

        tap(button(screen, 0, R.id.tvManage));
        EditVillageOrUserInfoActivity edit = opened(screen, EditVillageOrUserInfoActivity.class);
        assertEquals("王五 13900130004 租户 " + (year + 1) + "-6-30",
                fields(edit, R.id.tvname, R.id.tvphone, R.id.tvtype, R.id.tvendtime));
        choose(edit, R.id.tvtype, "家属");
        // Choosing family hides the end-date field, so that field no longer takes part in the row
        // text.
        assertEquals(View.GONE, edit.findViewById(R.id.tvendtime).getVisibility());
        // An edit reports the same success toast as an add.
        submit(edit, "子用户添加成功");
        await(() -> rows(screen).equals(List.of("王五 13900130004 家属 编辑 删除")));

        // the family member finds the house among his own, without the owner's buttons
        relogin("13900130004");
        // Kept as a controller so it can be torn down before the owner logs back in and uses the
        // earlier screen again.
        ActivityController<ManageCommunityActivity> his = Robolectric.buildActivity(ManageCommunityActivity.class).setup();
        // The member's row lacks the owner's member-management button.
        await(() -> rows(his.get()).equals(List.of("翠苑小区 常住居所 家属 翠苑小区1栋101 设为常住 删除")));
        his.pause().stop().destroy();

        relogin("13900130003");
        // The screen built under the owner is reused after logging back in, so its delete button
        // acts for the owner.
        tap(button(screen, 0, R.id.tvDelete));
        assertEquals("提醒：是否移除子账户？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(screen).isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }
}
