package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.widget.record.AudioManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: report a repair with place, type, text, photos and a recording; it then shows in the lists. */
@RunWith(RobolectricTestRunner.class)
public class CommitRepairTest extends AppTestSupport {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private CommitRepairActivity openForm(String phone) throws Exception {
        loginWithHouse(phone);
        shadowOf((Application) app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        CommitRepairActivity form = Robolectric.buildActivity(CommitRepairActivity.class).setup().get();
        shadowOf(form).clearNextStartedActivities();
        return form;
    }

    private void click(View v) {
        pass(Duration.ofSeconds(1));
        v.performClick();
    }

    /** Opens the picker the view starts and taps its first row. */
    private void pickFirst(Activity form, int view) {
        click(form.findViewById(view));
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = choice.findViewById(R.id.listview);
        pass(Duration.ofSeconds(1));
        shadowOf(list).performItemClick(0);
        assertTrue(choice.isFinishing());
    }

    private void addPhotos(CommitRepairActivity form, int n) throws Exception {
        RecyclerView grid = form.findViewById(R.id.horizon_listview);
        await(() -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        click(grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView);
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("photo", ".png", app.getCacheDir());
            Files.write(f.toPath(), PNG);
            paths.add(f.getPath());
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
    }

    @Test
    public void reportWithPlaceTypeTextPhotosAndRecordingShowsInTheLists() throws Exception {
        CommitRepairActivity form = openForm("13900110001");
        pickFirst(form, R.id.tvcommunity);
        assertEquals("翠苑小区", ((TextView) form.findViewById(R.id.tvcommunity)).getText().toString());
        pickFirst(form, R.id.tvrepairtype);
        assertFalse(((TextView) form.findViewById(R.id.tvrepairtype)).getText().toString().isEmpty());
        ((TextView) form.findViewById(R.id.tvcontent)).setText("厨房水管漏水");
        addPhotos(form, 2);
        RecyclerView grid = form.findViewById(R.id.horizon_listview);
        await(() -> {
            pass(Duration.ofMillis(50));
            return grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvprogress).getVisibility() == View.GONE
                    && grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvprogress).getVisibility() == View.GONE;
        });

        View record = form.findViewById(R.id.btnRecord);
        click(record);
        await(() -> AudioManager.mInstance != null && AudioManager.mInstance.getCurrentFilePath() != null);
        Files.write(new File(AudioManager.mInstance.getCurrentFilePath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        long recordEnd = System.currentTimeMillis() + 1300;
        await(() -> System.currentTimeMillis() > recordEnd);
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
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        pass(Duration.ofSeconds(1));
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        RepairDetailInfoActivity detail = Robolectric.buildActivity(RepairDetailInfoActivity.class, open).setup().get();
        TextView content = detail.findViewById(R.id.repaircontent);
        await(() -> content.length() > 0);
        assertEquals("厨房水管漏水", content.getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.horizon_listview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llrecord).getVisibility());
    }
}
