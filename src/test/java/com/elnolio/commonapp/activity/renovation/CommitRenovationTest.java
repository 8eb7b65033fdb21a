/*
 * Fills the renovation application form and checks what the test backend stores from it. Values
 * come from ChoiceActivity pickers through pick, and the date range from two dialogs in turn
 * through pickDate. Photos come from a result handed back as if from the multi-image selector, and
 * the recording goes through AudioManager. The form's private fields are read by reflection to see
 * uploads land. Each test calls ownerWithLookups and then open, and submitting ends in submitted,
 * which expects the form to finish and start ResultActivity with index 2.
 */
package com.elnolio.commonapp.activity.renovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.activity.ChoiceActivity;
import com.elnolio.commonapp.activity.ResultActivity;
import com.elnolio.commonapp.bean.DecorationTypeBean;
import com.elnolio.commonapp.bean.EventBean;
import com.elnolio.commonapp.bean.WarrantyBean;
import com.elnolio.commonapp.widget.record.AudioManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** A renovation application from the form's pickers, dates, text, photos and recording; its checks; editing one. */
@RunWith(RobolectricTestRunner.class)
public class CommitRenovationTest extends RenovationTestSupport {

    /**
     * The form under test; open sets it for each test.
     */
    private CommitRenovationActivity form;

    @Before
    public void grant() {
        // Storage and recording permissions are granted before each test, so photo picking and
        // recording can run.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void open(Intent intent) {
        // Drains the started-activity queue, so the later getNextStartedActivity calls see only
        // what the form starts.
        while (shadowOf((Application) app).getNextStartedActivity() != null) {
            // the screens opened before this one
        }
        form = Robolectric.buildActivity(CommitRenovationActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    /** Opens the picker the view starts and taps one of its rows. */
    private void pick(int view, int row) {
        tap(form, view);
        // The tap started ChoiceActivity; building it from that intent and clicking a row makes
        // the pick.
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ((ListView) choice.findViewById(R.id.listview)).performItemClick(null, row, row);
    }

    /** Sets the open date picker to today plus days and confirms it. */
    private void pickDate(int days) {
        // Only the latest dialog is used, so calling this twice reaches first the start picker and
        // then the end picker.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        find(picker, DatePicker.class, null).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        find(picker, Button.class, "确定").performClick();
    }

    /**
     * Formats today plus days as yyyy-MM-dd, the form the date label uses, for example "day(1) -
     * day(10)".
     */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Reflection failures become an AssertionError, so a renamed field fails the test at once.
     */
    private Object field(String name) {
        try {
            Field f = CommitRenovationActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private RecyclerView gallery(int group) {
        // Groups are numbered 1 to 4; any other number falls outside the array.
        int[] ids = {R.id.horizon_listview, R.id.horizon_listview2, R.id.horizon_listview3, R.id.horizon_listview4};
        return form.findViewById(ids[group - 1]);
    }

    /** Taps the add tile of a photo group and picks n new pictures, which upload; returns the picker's limit. */
    private int addPhotos(int group, int n) throws Exception {
        pass(Duration.ofSeconds(1));
        RecyclerView tiles = gallery(group);
        // The last tile of a group is its add tile.
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        // The picker is started for a result; the next call takes the same start off the plain
        // queue, so later checks don't see it.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File photo = File.createTempFile("photo", ".png");
            // Each picked file gets a few bytes, so it is not empty; the empty file picked later
            // is the one whose upload fails.
            Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            paths.add(photo.getPath());
        }
        // The group's uploaded list should grow by n, so its size is taken before the result is
        // handed back.
        int before = ((List<?>) field("picUrlList" + group)).size();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        await(() -> ((List<?>) field("picUrlList" + group)).size() == before + n);
        // The limit the picker was opened with shrinks as photos land: group 3 offers 4, then 2
        // after two photos, and group 4 offers 1.
        return picker.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, -1);
    }

    private JSONObject latest() throws Exception {
        // The first item of page 1 across state -1 is taken as the application just submitted.
        String id = data("decoration_data_list", "page", "1", "state", "-1", "limit", "20")
                .getJSONArray("items").getJSONObject(0).getString("id");
        return data("decoration_data_info", "id_decoration", id);
    }

    private void submitted() {
        await(() -> form.isFinishing());
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("index", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void applicationGoesInWithThePickedValuesDatesPhotosAndRecording() throws Exception {
        ownerWithLookups("13900120001");
        open(new Intent());
        // Picking the community must trigger another initRenovationData load, awaited by its count
        // rising.
        int loaded = count("initRenovationData");
        pick(R.id.tvcommunity, 0);
        assertEquals("翠苑小区", text(R.id.tvcommunity));
        await(() -> count("initRenovationData") > loaded);
        pick(R.id.tvtype1, 0);
        assertEquals("普通装修", text(R.id.tvtype1));
        // Type 0 names 施工方案 for the second photo group and hides the third.
        assertEquals("施工方案", text(R.id.tvdecoration2));
        assertEquals(View.GONE, form.findViewById(R.id.lldecoration3).getVisibility());
        // Child 0 of lltv is the label and child 1 the agreement link, whose click passes the
        // agreement's name.
        TextView agreement = (TextView) ((ViewGroup) form.findViewById(R.id.lltv)).getChildAt(1);
        assertEquals("《装修管理协议》", agreement.getText());
        agreement.performClick();
        assertEquals("装修管理协议", shadowOf(form).getNextStartedActivity().getStringExtra("name"));
        LitePal.deleteAll(WarrantyBean.class); // lookups that name no agreement for 局部改造: no links left from 普通装修
        pick(R.id.tvtype1, 1);
        assertEquals(View.GONE, form.findViewById(R.id.llxy).getVisibility());
        pick(R.id.tvtype1, 0);
        pick(R.id.tvtype2, 1);
        pick(R.id.tvtype3, 2);
        assertEquals("墙面翻新", text(R.id.tvtype3));
        // The start date is picked as tomorrow and the end date ten days on.
        tap(form, R.id.tvSelectDate);
        pickDate(1);
        pickDate(10);
        assertEquals(day(1) + " - " + day(10), text(R.id.tvSelectDate));
        type(R.id.tvcontent, "客厅吊顶 & 墙面刷白");
        type(R.id.tvrepairusername2, "王工");
        type(R.id.tvrepairuserphone2, "13900129999");
        addPhotos(2, 1);

        // The first tap starts recording; the file gets 256 bytes, and 1.3 s of real time passes
        // before the second tap stops it, giving file_record_time of at least 1.
        tap(form, R.id.btnRecord);
        await(() -> AudioManager.mInstance.getCurrentFilePath() != null);
        Files.write(Paths.get(AudioManager.mInstance.getCurrentFilePath()), new byte[256]);
        Thread.sleep(1300);
        tap(form, R.id.btnRecord);
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the looper keeps the recording's upload unanswered
        // Submitting while the recording upload is still pending only shows the toast and opens no
        // dialog; the upload is awaited and the form is sent again.
        form.findViewById(R.id.btnAdd).performClick();
        assertEquals("正在上传录音文件...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> field("recordUrl") != null);
        tap(form, R.id.btnAdd);
        submitted();

        JSONObject saved = latest();
        assertEquals("客厅吊顶 & 墙面刷白", saved.getString("content"));
        assertEquals("王工", saved.getString("decorator"));
        // Each picked row is stored as its index plus one: tvtype1 row 0 gives "1", tvtype2 row 1
        // gives "2", and tvtype3 row 2 gives "3".
        assertEquals("1", saved.getString("decoration_type"));
        assertEquals("2", saved.getString("is_balcony"));
        assertEquals("3", saved.getString("renovation_type"));
        assertEquals(day(1) + " - " + day(10), saved.getString("renovation_date"));
        // Only group 2 got a photo, so group 1 is stored empty.
        assertEquals(0, saved.getJSONObject("decoration_data").getJSONArray("decoration_data_1").length());
        assertEquals(1, saved.getJSONObject("decoration_data").getJSONArray("decoration_data_2").length());
        assertTrue(saved.getString("file_record").contains("/files/"));
        assertTrue(saved.getInt("file_record_time") >= 1);
    }

    @Test
    public void formChecksTheDateRangeOrderAndEachGroupsPhotoLimit() throws Exception {
        ownerWithLookups("13900120002");
        open(new Intent());
        // The checks come in a fixed order, and each toast names the first missing item:
        // agreement, description, person in charge, then type.
        tap(form, R.id.btnAdd);
        assertEquals("请同意相关协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        tap(form, R.id.btnAdd);
        assertEquals("请详细描述装修方案", ShadowToast.getTextOfLatestToast());
        type(R.id.tvcontent, "厨房改造");
        tap(form, R.id.btnAdd);
        assertEquals("请输入负责人姓名", ShadowToast.getTextOfLatestToast());
        type(R.id.tvrepairusername2, "李工");
        type(R.id.tvrepairuserphone2, "13900129998");
        tap(form, R.id.btnAdd);
        assertEquals("请选择装修方式", ShadowToast.getTextOfLatestToast());

        // Type 1 names 邻居意见 for the fourth photo group, whose limit is one picture.
        pick(R.id.tvtype1, 1);
        assertEquals("邻居意见", text(R.id.tvdecoration4));
        assertEquals(4, addPhotos(3, 2));
        assertEquals(2, addPhotos(3, 1));
        assertEquals(1, addPhotos(4, 1));
        pick(R.id.tvtype2, 0);
        pick(R.id.tvtype3, 0);
        tap(form, R.id.btnAdd);
        // With the type and options set, the missing date is what the form reports next.
        assertEquals("请选择装修日期", ShadowToast.getTextOfLatestToast());

        tap(form, R.id.tvSelectDate);
        Dialog begin = ShadowDialog.getLatestDialog();
        // A start date two days back is refused and its dialog stays open; three days on is
        // accepted and closes it.
        pickDate(-2);
        assertEquals("开始时间不能是过去时间", ShadowToast.getTextOfLatestToast());
        assertTrue(begin.isShowing());
        pickDate(3);
        assertFalse(begin.isShowing());
        // An end date before the start clears the label; an end one day after the start is
        // accepted.
        pickDate(2);
        assertEquals("间隔时间段太短，请重设", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tvSelectDate));
        pickDate(4);
        assertEquals(day(3) + " - " + day(4), text(R.id.tvSelectDate));

        pass(Duration.ofSeconds(1)); // an empty picture, which the stand-in refuses: its tile says so
        // Group 1 has no photos yet, so child 0 is its add tile.
        gallery(1).getChildAt(0).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(List.of(File.createTempFile("empty", ".png").getPath()))));
        await(() -> "失败".equals(((TextView) gallery(1).getChildAt(0).findViewById(R.id.tvprogress)).getText().toString()));
        tap(form, R.id.btnRecord); // a recording whose upload fails is dropped with a message, and the form goes in
        await(() -> AudioManager.mInstance.getCurrentFilePath() != null);
        Thread.sleep(1300);
        tap(form, R.id.btnRecord);
        await(() -> "录音上传失败，请重新录音".equals(ShadowToast.getTextOfLatestToast()));
        // The failed tile and the dropped recording do not stop the form from going in.
        tap(form, R.id.btnAdd);
        submitted();
    }

    @Test
    public void editingOpensTheApplicationWithItsTypeAndPhotosAndSavesItInPlace() throws Exception {
        ownerWithLookups("13900120003");
        // apply stores an application with the given description.
        String id = apply("原方案");
        open(new Intent().putExtra("renovationId", id + ".0"));
        // The type label filling in marks the application as loaded.
        await(() -> "普通装修".equals(text(R.id.tvtype1)));
        assertEquals("原方案", text(R.id.tvcontent));
        assertEquals("封阳台", text(R.id.tvtype2));
        assertEquals("全屋装修", text(R.id.tvtype3));
        assertEquals("2030-01-01 - 2030-02-01", text(R.id.tvSelectDate));
        assertEquals("王工", text(R.id.tvrepairusername2));
        assertEquals("施工方案", text(R.id.tvdecoration2));
        // the label and the type's one agreement, though the lookups were stored twice
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.lltv)).getChildCount());
        // Each group shows one photo plus its add tile.
        assertEquals(2, gallery(1).getAdapter().getItemCount());
        assertEquals(2, gallery(2).getAdapter().getItemCount());

        pass(Duration.ofSeconds(1));
        // Deleting group 2's photo leaves only its add tile, so the saved data has one picture in
        // group 1 and none in group 2.
        gallery(2).getChildAt(0).findViewById(R.id.ivdelete).performClick();
        assertEquals(1, gallery(2).getAdapter().getItemCount());
        type(R.id.tvcontent, "新方案");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        tap(form, R.id.btnAdd);
        submitted();

        JSONObject saved = data("decoration_data_info", "id_decoration", id);
        assertEquals("新方案", saved.getString("content"));
        assertEquals(1, saved.getJSONObject("decoration_data").getJSONArray("decoration_data_1").length());
        assertEquals(0, saved.getJSONObject("decoration_data").getJSONArray("decoration_data_2").length());
        // Still only one application is listed, so the edit replaced it instead of adding a new
        // one.
        assertEquals(1, data("decoration_data_list", "page", "1", "state", "-1", "limit", "20").getJSONArray("items").length());
    }

    @Test
    public void editingAnApplicationOfATypeTheLookupsNoLongerNameShowsItsPhotos() throws Exception {
        ownerWithLookups("13900120004");
        String id = apply("原方案");
        // Registered with priority 1 so it runs ahead of the form's own handler for the same
        // event.
        EventBus.getDefault().register(new TypesDropped(), 1);
        open(new Intent().putExtra("renovationId", id + ".0"));
        await(() -> "原方案".equals(text(R.id.tvcontent)));
        // The application's type is gone from the lookups, yet group 1 still shows its photo and
        // add tile.
        assertEquals(2, gallery(1).getAdapter().getItemCount());
    }

    /** Drops the stored decoration types once the form's lookups are stored, before it loads the application. */
    public static class TypesDropped {
        /**
         * EventBus finds this handler by its onEvent name and calls it for every posted EventBean.
         */
        public void onEvent(EventBean event) {
            if (event.getKey().equals("initRenovationData")) {
                LitePal.deleteAll(DecorationTypeBean.class);
            }
        }
    }
}
