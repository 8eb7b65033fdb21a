/*
 * Tests the about screen's update check and the privacy screens reached from it. Each test builds
 * AboutActivity, taps a row, and reads what the screen showed or started. check waits for the
 * update dialog with a given title. downloadAndInstall accepts the offer of 2.0.0 and returns the
 * next started intent. opened returns whatever a row tap started. Before each test the download
 * folder constant is pointed into this run's external files folder.
 */
package com.elnolio.commonapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.elnolio.commonapp.AppTestSupport;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.InstallUtil;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check against the stand-in's manifest, the download and the installer; the privacy texts. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestSupport {

    /** This start's download folder: statics outlive the app between tests. */
    @Before
    public void freshStart() throws Exception {
        // The trailing slash matters, because the test joins SDPATH and "army" by plain
        // concatenation.
        Constant.SDPATH = app.getExternalFilesDir(null).getPath() + "/";
    }

    /** Taps the update row and waits for the dialog with that title. */
    private static AlertDialog check(AboutActivity about, String title) {
        tap(about, R.id.rl_update);
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> {
            shown[0] = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title into "null", which never equals the title
            // sought, so the wait keeps trying instead of throwing.
            return shown[0] != null && shown[0].isShowing() && title.equals(String.valueOf(shadowOf(shown[0]).getTitle()));
        });
        return shown[0];
    }

    private static Intent downloadAndInstall(AboutActivity about) {
        AlertDialog offer = check(about, "发现新版本2.0.0，是否更新");
        assertEquals("1. 新增装修申请\n2. 修复已知问题", String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first started intent that turns up, and
        // the wait ends as soon as there is one.
        await(() -> (started[0] = shadowOf(about).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void newVersionIsDownloadedOnFromWhereItStoppedAndHandedToTheInstaller() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/backend/data/static/js7tv/army_2.0.0.apk"));
        File saved = new File(Constant.SDPATH + "army", "js7tv2.0.0.apk");
        saved.getParentFile().mkdirs();
        // Only the first five bytes of the package are on disk before the app starts, as if an
        // earlier download had stopped there. Afterwards the file must match the whole package.
        Files.write(saved.toPath(), Arrays.copyOf(apk, 5));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        Intent permission = downloadAndInstall(about);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Without the right to install packages, the app first sends the user to the
        // unknown-sources setting, started for a result under InstallUtil.UNKNOWN_CODE.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.getAction());
        assertEquals(InstallUtil.UNKNOWN_CODE, shadowOf(about).getNextStartedActivityForResult().requestCode);

        // Once installs may be requested, the same taps end in the installer's view intent. The
        // file was already complete and still equals the package, so nothing was appended to it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent install = downloadAndInstall(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.elnolio.commonapp.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void sameVersionIsLatestAndThePrivacyScreensOpenTheirTexts() {
        // The installed version is set to the manifest's 2.0.0, so the check finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("已经是最新版本", String.valueOf(shadowOf(check(about, "暂无更新")).getMessage()));

        // The two about rows are tapped inside the initializer, left to right, before the manage
        // row. The three null slots are filled from the privacy screen once it exists. The titles
        // below follow the same five slots.
        Intent[] texts = {opened(about, R.id.rl_clause), opened(about, R.id.rl_agreement), null, null, null};
        ManageYinsiActivity privacy = Robolectric.buildActivity(ManageYinsiActivity.class, opened(about, R.id.rl_manage)).setup().get();
        texts[2] = opened(privacy, R.id.rl_clause);
        texts[3] = opened(privacy, R.id.rl_agreement);
        texts[4] = opened(privacy, R.id.rl_update);
        String[] titles = {"用户协议", "隐私政策", "第三方SDK列表", "个人信息收集清单", "应用权限说明"};
        for (int i = 0; i < texts.length; i++) {
            YsxyActivity text = Robolectric.buildActivity(YsxyActivity.class, texts[i]).setup().get();
            assertEquals(titles[i], ((TextView) text.findViewById(R.id.title_center)).getText().toString());
            assertFalse(((TextView) text.findViewById(R.id.tv_content)).getText().toString().trim().isEmpty());
        }
        // The privacy screen's manage row leaves the app for the system's details page of this
        // package.
        Intent settings = opened(privacy, R.id.rl_manage);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elnolio.commonapp", settings.getDataString());
    }

    /**
     * Returns null if the tap started nothing.
     */
    private static Intent opened(Activity screen, int row) {
        tap(screen, row);
        return shadowOf(screen).getNextStartedActivity();
    }
}
