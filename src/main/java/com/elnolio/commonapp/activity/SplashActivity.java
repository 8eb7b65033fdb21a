/*
 * Decides where a launch goes. If the stored "isAgree" flag is unset, it opens YsxyActivity for a
 * result and waits. Otherwise, or once that screen returns result 1, start initialises the request
 * layer and fills Constant.guidePics from the cached launch_init answer. It then passes the launch
 * intent's extras to the guide or the main screen and finishes itself.
 */
package com.elnolio.commonapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elnolio.commonapp.bean.PictureBeanForSqlLite;
import com.elnolio.commonapp.http.CommonRequest;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.SharePrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

import java.util.ArrayList;

/**
 * The launcher: the privacy dialog until the user agrees, then the guide pages on a first run
 * with stored guide images, else MainActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharePrefsUtil.getBooleanValue(this, "isAgree")) {
            start();
        } else {
            Intent intent = new Intent(this, YsxyActivity.class);
            intent.putExtra("index", 2);
            intent.putExtra("splashPageIn", true);
            // onActivityResult ignores request code 0; only the result code decides.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result closes the splash and ends the launch, including the cancel result that
        // a back press gives.
        if (resultCode == 1) {
            start();
        } else {
            finish();
        }
    }

    private void start() {
        CommonRequest.uinit(this);
        // Stored statically before the next screen is started.
        Constant.guidePics = guidePics();
        Intent intent;
        // Example: a first run with two cached guide images opens the guide, while a first run
        // with none cached goes straight to MainActivity.
        if (!SharePrefsUtil.getBooleanValue(this, "onlyFirstToGuide") && !Constant.guidePics.isEmpty()) {
            intent = new Intent(this, WelcomeGuideActivity.class);
            intent.putExtra("isFirst", "1");
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Copies the launch intent's extras onward, so data the app was opened with reaches the
        // next screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }

    /** The stored guide images of the last launch_init, by the names CommonRequest saved them under. */
    private ArrayList<String> guidePics() {
        ArrayList<String> names = new ArrayList<>();
        try {
            JSONArray guide = new JSONObject(SharePrefsUtil.getStringValue(this, "splashResult")).getJSONObject("data").getJSONArray("guide");
            for (int i = 0; i < guide.length(); i++) {
                JSONArray imgs = guide.getJSONObject(i).getJSONArray("imgs");
                for (int k = 0; k < imgs.length(); k++) {
                    String url = imgs.getString(k);
                    // Example: ".../a/guide1.jpg" becomes "guide1.png". A URL with no dot, or
                    // whose last dot comes before its last slash, makes substring throw; the catch
                    // then ends the whole scan and keeps only the names found so far.
                    String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) + ".png";
                    // Only names with a stored row are kept, so a guide image that was never saved
                    // is skipped.
                    if (!LitePal.where("name = ?", name).find(PictureBeanForSqlLite.class).isEmpty()) {
                        names.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // no launch_init stored yet
        }
        return names;
    }
}
