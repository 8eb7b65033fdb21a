/*
 * Tests the "my communities" list and the add/modify form, and provides static helpers that
 * ManageChildUserTest also imports. opened() turns the next started intent into a running
 * activity. text(), rows() and fields() flatten views into space-joined strings for comparison.
 * choose() drives the city, community, building and room pickers, and button() finds a control
 * inside a list row. The tests change a house's state on the backend through operator() and then
 * pull or reopen so the screen reloads.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CommunityBuildBean;
import com.elnolio.commonapp.bean.CommunityBuildUnitBean;
import com.elnolio.commonapp.bean.CommunityListItemBean;
import com.elnolio.commonapp.bean.UserCommunitysBean;
import com.elnolio.commonapp.http.CommonRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** My communities, their states, adding a house through the pickers, default, delete, modify. */
@RunWith(RobolectricTestRunner.class)
public class ManageCommunityTest extends AppTestSupport {

    /** The screen the activity started last, run. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Consumes the next started intent, so successive calls handle navigations in the order
        // they happened. The class is checked before building, so a wrong navigation fails with a
        // class mismatch.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A TextView (including its subclasses) gives its text only when VISIBLE; an INVISIBLE or GONE
     * one gives "". A ViewGroup joins its children's non-empty texts with single spaces, and any
     * other view gives "". For example, visible "A", gone "B" and visible "C" yield "A C".
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check in the loop condition makes a plain non-group view skip the loop
        // and return "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            sb.append(sb.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return sb.toString();
    }

    static String fields(Activity form, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Unlike text(), this ignores visibility and keeps empty fields. An empty field after
            // the first still adds a separator, so "A", "", "C" gives "A  C". Every id must be a
            // TextView, or the cast throws.
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) form.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** Taps the field, and in the picker it opens the row that shows name (a building or room once its list came). */
    static void choose(Activity form, int field, String name) {
        // The building and room pickers list what has been stored locally. The test therefore
        // waits until a stored building or room carries the name; the sum of the two counts is
        // non-zero if either table has a match.
        if (field == R.id.tvloudong || field == R.id.tvnum) {
            await(() -> LitePal.where("build_name=?", name).find(CommunityBuildBean.class).size()
                    + LitePal.where("room_num=?", name).find(CommunityBuildUnitBean.class).size() > 0);
        }
        tap(form.findViewById(field));
        // City and community use the alphabetical picker, while building and room use the plain
        // one.
        Class<? extends Activity> type = field == R.id.tvcity || field == R.id.tvvillage ? ChoiceOrderByCharActivity.class : ChoiceActivity.class;
        Activity picker = opened(form, type);
        ListView list = picker.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The name only has to end the row's visible text, so any label shown before it in the
            // row does not stop the match.
            if (text(row).endsWith(name)) {
                // One second passes before the click so it is not dropped as a double click.
                pass(Duration.ofSeconds(1));
                list.performItemClick(row, i, i);
                // Picking a row must close the picker, which hands the choice back to the form.
                assertTrue(picker.isFinishing());
                return;
            }
        }
        // Reached only when no row of the picker's adapter ends with the name.
        throw new AssertionError(name + " not offered");
    }

    static ListAdapter adapter(Activity screen) {
        // PullToRefreshListView wraps a ListView. Once that ListView has header or footer views,
        // its adapter is a HeaderViewListAdapter, which is unwrapped here so counts and positions
        // cover data rows only. The result is null before any adapter is set.
        ListAdapter a = ((PullToRefreshListView) screen.findViewById(R.id.pullrefreshview)).getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Each row of the list as its texts: state tag, name, identity, address, buttons. */
    static List<String> rows(Activity screen) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = adapter(screen);
        // A null adapter yields an empty list, so await() on rows() can poll safely before the
        // data arrives.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each row is built fresh with no recycled view and no parent, so it shows the
            // adapter's current data.
            rows.add(text(a.getView(i, null, null)));
        }
        return rows;
    }

    static View button(Activity screen, int row, int id) {
        // Returns the control from a freshly built copy of the row, not from the row on screen.
        return adapter(screen).getView(row, null, null).findViewById(id);
    }

    private String defaultCommunity() {
        // Returns the community name only when exactly one stored community is flagged default.
        // With none or several it returns null, so comparing with it also checks that the default
        // is unique.
        List<UserCommunitysBean> d = LitePal.where("is_default like ?", "1").find(UserCommunitysBean.class);
        return d.size() == 1 ? d.get(0).getCommunity_name() : null;
    }

    @Test
    public void addAHouseThroughThePickersMakeItTheDefaultAndDeleteTheOldOne() throws Exception {
        loginWithHouse("13900130001");
        TextView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tvmyvillage);
        assertEquals("翠苑小区", home.getText().toString());
        ManageCommunityActivity screen = Robolectric.buildActivity(ManageCommunityActivity.class).setup().get();
        // An owner's default house shows the resident tag along with the set-default,
        // member-management and delete buttons.
        await(() -> rows(screen).equals(List.of("翠苑小区 常住居所 业主 翠苑小区1栋101 设为常住 成员管理 删除")));

        tap(screen.findViewById(R.id.btnAdd));
        EditVillageOrUserInfoActivity form = opened(screen, EditVillageOrUserInfoActivity.class);
        // The phone field comes prefilled with the logged-in number.
        assertEquals("13900130001", ((TextView) form.findViewById(R.id.tvphone)).getText().toString());
        // The pickers are filled in order, because each one needs the choice before it.
        choose(form, R.id.tvcity, "苏州");
        choose(form, R.id.tvvillage, "湖畔家园");
        choose(form, R.id.tvloudong, "3栋");
        choose(form, R.id.tvnum, "301");
        ((EditText) form.findViewById(R.id.tvname)).setText("张三");
        tap(form.findViewById(R.id.btnAdd));
        await(form::isFinishing);
        assertEquals("小区添加成功", ShadowToast.getTextOfLatestToast());
        // The new house is appended as the second row, showing as pending with only modify and
        // delete buttons.
        await(() -> rows(screen).size() == 2);
        assertEquals("湖畔家园 认证中 业主 湖畔家园3栋301 修改 删除", rows(screen).get(1));

        // The backend approves the binding of the new item's id; the screen only sees this after
        // the pull-down that follows.
        operator("bind", "id", ((CommunityListItemBean) adapter(screen).getItem(1)).getId(), "pass", "1");
        pullDown(screen.findViewById(R.id.pullrefreshview));
        await(() -> rows(screen).get(1).startsWith("湖畔家园 其他居所"));
        tap(button(screen, 1, R.id.tvChagnzhu));
        // Once the new house is made the default, it moves to row 0.
        await(() -> rows(screen).get(0).startsWith("湖畔家园 常住居所"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The home label belongs to the MainActivity built at the start, so it must update to the
        // new default without being rebuilt.
        await(() -> "湖畔家园".equals(defaultCommunity()) && "湖畔家园".equals(home.getText().toString()));

        // After the reorder, row 1 is the old house, which is the one deleted here.
        tap(button(screen, 1, R.id.tvDelete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted house disappears from both the list and the local store, leaving one of
        // each.
        await(() -> rows(screen).size() == 1 && LitePal.findAll(UserCommunitysBean.class).size() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("湖畔家园", defaultCommunity());

        PullToRefreshListView list = screen.findViewById(R.id.pullrefreshview);
        // With the backend down the pull fails; finally restarts the backend even if waiting for
        // the error fails.
        BackendServer.stop(); // a pull that fails stops spinning too
        try {
            pullDown(list);
            // Waits until the list request's error has been counted at least once.
            await(() -> count("community_data_listerror") > 0);
        } finally {
            BackendServer.start();
        }
        // After a second the failed pull must have stopped its refresh indicator.
        pass(Duration.ofSeconds(1));
        assertFalse(list.isRefreshing());
    }

    /**
     * Like submit() in ManageChildUserTest, but also asserts that a refused form stays open.
     */
    private void submitFails(Activity form, String message) {
        tap(form.findViewById(R.id.btnAdd));
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void theFormsChecksAndARejectedHouseModifiedBackToPending() throws Exception {
        login("13900130002");
        // a house asked for earlier, which the staff rejects
        CommonRequest.request(app, url("community_data_add", "id_community", "102", "id_build_config", "1021",
                "id_build", "50021", "username", "李四", "mobile", "13900130002", "type", "0"), "community_data_add");
        // The response for that tag carries the new record's id, which the backend then rejects
        // with a reason.
        String id = ((JSONObject) awaitEvent("community_data_add").getmObject()).optString("id");
        operator("bind", "id", id, "pass", "0", "reason", "房产证明不符");
        ManageCommunityActivity screen = Robolectric.buildActivity(ManageCommunityActivity.class).setup().get();
        await(() -> rows(screen).equals(List.of("金陵花园 认证未通过 业主 金陵花园A座1801 修改 删除")));
        // Tapping the rejected state tag shows the rejection reason in a dialog.
        tap(button(screen, 0, R.id.tvtag));
        assertEquals("房产证明不符", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        tap(button(screen, 0, R.id.tvModify));
        EditVillageOrUserInfoActivity form = opened(screen, EditVillageOrUserInfoActivity.class);
        // The modify form reopens with all seven fields taken from the rejected request.
        assertEquals("南京 金陵花园 A座 1801 业主 李四 13900130002", fields(form, R.id.tvcity, R.id.tvvillage, R.id.tvloudong, R.id.tvnum, R.id.tvtype, R.id.tvname, R.id.tvphone));
        choose(form, R.id.tvnum, "1802");
        tap(form.findViewById(R.id.btnAdd));
        await(form::isFinishing);
        await(() -> rows(screen).equals(List.of("金陵花园 认证中 业主 金陵花园A座1802 修改 删除")));
        // Neither the rejected house nor its modified version is written to the local community
        // store.
        assertTrue(LitePal.findAll(UserCommunitysBean.class).isEmpty());

        tap(screen.findViewById(R.id.btnAdd));
        form = opened(screen, EditVillageOrUserInfoActivity.class);
        // Submitting an empty form must fail on the city first, and later calls show that the
        // checks run city, community, building, room, name and then duplicate.
        submitFails(form, "请选择城市");
        int[] pickers = {R.id.tvvillage, R.id.tvloudong, R.id.tvnum};
        String[] first = {"请先选择城市", "请先选择社区", "请先选择楼栋"};
        for (int i = 0; i < pickers.length; i++) {
            // Tapping a picker before the one it depends on is refused with a toast, before any
            // picker opens.
            tap(form.findViewById(pickers[i]));
            assertEquals(first[i], ShadowToast.getTextOfLatestToast());
        }
        choose(form, R.id.tvcity, "苏州");
        submitFails(form, "请选择社区");
        choose(form, R.id.tvvillage, "湖畔家园");
        submitFails(form, "请选择楼栋");
        choose(form, R.id.tvloudong, "3栋");
        submitFails(form, "请选择门牌号");
        choose(form, R.id.tvnum, "301");
        // a new city clears the community, building and room
        choose(form, R.id.tvcity, "南京");
        submitFails(form, "请选择社区");
        choose(form, R.id.tvvillage, "金陵花园");
        choose(form, R.id.tvloudong, "A座");
        choose(form, R.id.tvnum, "1802");
        submitFails(form, "请输入姓名");
        ((EditText) form.findViewById(R.id.tvname)).setText("李四");
        // This is the same room the modified request now holds, so the form refuses it as already
        // added.
        submitFails(form, "该房屋已添加");
    }
}
