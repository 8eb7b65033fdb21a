/*
 * Runs the repair report form end to end and checks what it refuses, what it sends and what shows
 * afterwards. openForm signs in and opens the form. pickFirst and addPhoto answer the screens the
 * form starts. The form's own fields picUrls and mAllTime are read by reflection to see when an
 * upload or a recording has got far enough. Taps go through click, which first lets a second of
 * clock time pass, and waits go through await, which retries its condition. The second test also
 * sends list and detail requests itself to see what the server stored.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.widget.record.AudioManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Report a repair with place, type, text, photos and a recording; it then shows in the lists. */
@RunWith(RobolectricTestRunner.class)
public class CommitRepairTest extends AppTestSupport {

    /**
     * A PNG image held as base64, written to temporary files so that picked photos are real
     * images.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private CommitRepairActivity openForm(String phone) throws Exception {
        loginWithHouse(phone);
        // Granted up front so the form does not stop to ask for storage or microphone access
        // between the test's taps.
        shadowOf((Application) app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        CommitRepairActivity form = Robolectric.buildActivity(CommitRepairActivity.class).setup().get();
        // Clears what the form started while opening, so each later getNextStartedActivity sees
        // only what a tap started.
        shadowOf(form).clearNextStartedActivities();
        return form;
    }

    private void click(View v) {
        // A second of clock time passes before every tap, so no tap comes right on the heels of
        // the previous one.
        pass(Duration.ofSeconds(1));
        v.performClick();
    }

    /** Opens the picker the view starts and taps its first row. */
    private void pickFirst(Activity form, int view) {
        click(form.findViewById(view));
        // The picker is built from the intent the tap started, and its first row is tapped after a
        // second. The picker finishing shows the choice was taken.
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = choice.findViewById(R.id.listview);
        pass(Duration.ofSeconds(1));
        shadowOf(list).performItemClick(0);
        assertTrue(choice.isFinishing());
    }

    /** Taps the add tile and hands the picker's answer back, one photo at a time. */
    private void addPhoto(CommitRepairActivity form, String path) {
        RecyclerView grid = form.findViewById(R.id.horizon_listview);
        // The add tile is always last. Its holder exists only once the grid has laid it out, so
        // the test waits for that first.
        await(() -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        click(grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries a list with just this one path, in the picker's result extra.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(path))));
    }

    /** Picks a real photo and waits until the form holds its server copy and the tile's label is gone. */
    private void addUploadedPhoto(CommitRepairActivity form) throws Exception {
        File f = File.createTempFile("photo", ".png", app.getCacheDir());
        Files.write(f.toPath(), PNG);
        // The size of picUrls before the pick is the baseline the wait compares against.
        int uploaded = ReflectionHelpers.<List<?>>getField(form, "picUrls").size();
        addPhoto(form, f.getPath());
        // The new photo's tile sits just before the add tile. After a second photo, for example,
        // the grid holds three items and the new tile is at 1.
        int tile = ((RecyclerView) form.findViewById(R.id.horizon_listview)).getAdapter().getItemCount() - 2;
        await(() -> ReflectionHelpers.<List<?>>getField(form, "picUrls").size() > uploaded
                && label(form, tile).getVisibility() == View.GONE);
    }

    /** The tile's upload label, once laid out. */
    private TextView label(CommitRepairActivity form, int tile) {
        // Fifty milliseconds pass first so the grid can lay out the tile before it is looked up.
        pass(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = ((RecyclerView) form.findViewById(R.id.horizon_listview)).findViewHolderForAdapterPosition(tile);
        // A tile not yet laid out yields a fresh TextView, visible and with empty text, so waits
        // on the label keep trying instead of failing on null.
        return holder == null ? new TextView(form) : holder.itemView.findViewById(R.id.tvprogress);
    }

    @Test
    public void reportWithPlaceTypeTextPhotosAndRecordingShowsInTheLists() throws Exception {
        CommitRepairActivity form = openForm("13900110001");
        pickFirst(form, R.id.tvcommunity);
        assertEquals("翠苑小区", ((TextView) form.findViewById(R.id.tvcommunity)).getText().toString());
        pickFirst(form, R.id.tvrepairtype);
        assertFalse(((TextView) form.findViewById(R.id.tvrepairtype)).getText().toString().isEmpty());
        ((TextView) form.findViewById(R.id.tvcontent)).setText("厨房水管漏水");
        addUploadedPhoto(form);
        addUploadedPhoto(form);

        View record = form.findViewById(R.id.btnRecord);
        click(record);
        // The recorder instance exists and names its file only once recording has begun.
        await(() -> AudioManager.mInstance != null && AudioManager.mInstance.getCurrentFilePath() != null);
        // A few bytes go into the recording's file so its upload has content. The second test
        // leaves the file empty, and that upload fails.
        Files.write(new File(AudioManager.mInstance.getCurrentFilePath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The test waits on the form's own mAllTime passing 1.5 rather than on a fixed delay.
        await(() -> ReflectionHelpers.<Float>getField(form, "mAllTime") > 1.5f);
        click(record);
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvDelete).getVisibility());

        // Submit until the recording's upload is through: before that the form says it is still uploading.
        while (shadowOf(form).peekNextStartedActivity() == null) {
            click(form.findViewById(R.id.btnAdd));
            Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> shadowOf(form).peekNextStartedActivity() != null || !progress.isShowing());
        }
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(form.isFinishing());

        ResultActivity done = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        click(done.findViewById(R.id.tvhistory));
        RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class, shadowOf(done).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullrefreshview)).getRefreshableView();
        // More than one row means at least one report besides the header row the pull-to-refresh
        // list adds. That header is also why the row at position 1 is opened.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        pass(Duration.ofSeconds(1));
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        RepairDetailInfoActivity detail = Robolectric.buildActivity(RepairDetailInfoActivity.class, open).setup().get();
        TextView content = detail.findViewById(R.id.repaircontent);
        await(() -> content.length() > 0);
        assertEquals("厨房水管漏水", content.getText().toString());
        // Both uploaded photos and the recording were stored with the report.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.horizon_listview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llrecord).getVisibility());
    }

    @Test
    public void emptyFieldsKeepTheirMessagesAndFailedOrDeletedPhotosAreNotSent() throws Exception {
        CommitRepairActivity form = openForm("13900110002");
        int[] fields = {R.id.tvaddress, R.id.tvcontent, R.id.tvrepairusername, R.id.tvrepairuserphone};
        String[] values = {"翠苑小区1栋101", "阳台门关不上", "业主", "13900110002"};
        // The messages follow the order in which the form checks its fields: the four emptied
        // fields in turn, then the repair type, which was never picked.
        String[] messages = {"请输入详细地址", "请输入问题描述或录音", "请输入联系人姓名", "请输入联系电话", "请选择维修类型"};
        for (int id : fields) {
            ((TextView) form.findViewById(id)).setText("");
        }
        // Each pass submits, expects the message for the first field still empty, then fills that
        // field. The fifth pass has no field to fill, so the type is picked after the loop.
        for (int i = 0; i < messages.length; i++) {
            click(form.findViewById(R.id.btnAdd));
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((TextView) form.findViewById(fields[i])).setText(values[i]);
            }
        }
        pickFirst(form, R.id.tvrepairtype);

        // A path to a file that was never written makes this upload fail, and its tile's label
        // shows the failure text.
        addPhoto(form, new File(app.getCacheDir(), "gone.png").getPath());
        await(() -> "失败".contentEquals(label(form, 0).getText()));
        addUploadedPhoto(form);
        addUploadedPhoto(form);
        // Deletes the first uploaded photo at position 1. The failed tile, the second uploaded
        // photo and the add tile remain: three items.
        click(((RecyclerView) form.findViewById(R.id.horizon_listview)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivdelete));
        assertEquals(3, ((RecyclerView) form.findViewById(R.id.horizon_listview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, label(form, 0).getVisibility()); // the failed tile keeps its label after the others' uploads
        File late = File.createTempFile("photo", ".png", app.getCacheDir());
        Files.write(late.toPath(), PNG);
        addPhoto(form, late.getPath());
        // Setting the last click time back lets the next tap through with no clock time passing.
        // The tap therefore arrives while the photo is still uploading.
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", -800L);
        form.findViewById(R.id.btnAdd).performClick(); // at once, while the photo still uploads
        assertEquals("正在上传图片...", ShadowToast.getTextOfLatestToast());
        await(() -> label(form, 2).getVisibility() == View.GONE);

        View record = form.findViewById(R.id.btnRecord);
        click(record);
        await(() -> ReflectionHelpers.<Float>getField(form, "mAllTime") > 1.5f);
        click(record); // nothing was written to its file, so its upload fails
        // Submitting is repeated while the form only says the recording is still uploading. The
        // first other message must be the upload failure.
        await(() -> {
            click(form.findViewById(R.id.btnAdd));
            return !"正在上传录音文件...".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals("录音上传失败，请删除后重新录音", ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.tvDelete));
        // Confirms deleting the failed recording so the form can be sent without it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // From here on the test collects events, so the reply to each request below can be awaited
        // by its tag.
        listen();
        click(form.findViewById(R.id.btnAdd));
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        CommonRequest.request(app, url("repairs_data_list", "page", "1", "limit", "20"), "repairs_data_list");
        // The test takes the first listed item as the report it just sent.
        String id = ((JSONObject) awaitEvent("repairs_data_list").getmObject()).getJSONArray("items").getJSONObject(0).getString("id");
        CommonRequest.request(app, url("repairs_data_info", "id_repairs", id), "repairs_data_info");
        // Four photos were added, one failed and one was deleted, so two pictures were stored.
        assertEquals(2, ((JSONObject) awaitEvent("repairs_data_info").getmObject()).getJSONArray("pic").length());

        ActivityController<CommitRepairActivity> left = Robolectric.buildActivity(CommitRepairActivity.class).setup();
        click(left.get().findViewById(R.id.btnRecord));
        await(() -> ReflectionHelpers.<Float>getField(left.get(), "mAllTime") > 0);
        // The recorPath count taken before destroying the form must still hold after 301 seconds
        // of clock time, well past five minutes.
        int stops = count("recorPath");
        left.pause().stop().destroy(); // left while recording: nothing stops it later
        pass(Duration.ofSeconds(301));
        assertEquals(stops, count("recorPath"));
    }
}
