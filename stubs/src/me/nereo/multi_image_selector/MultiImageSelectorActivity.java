/*
 * Each image appears as its path text in a multiple-choice ListView row, not as a thumbnail grid
 * as in the library, above an OK button that shows ticked count and limit. The click handler runs
 * after ListView has flipped the tick, so a tick past the limit is undone there with a toast. The
 * storage walk, used only when MediaStore yields nothing, enters folders down to six levels below
 * the root and skips names starting with a dot.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-image-selector library's MultiImageSelectorActivity, written for this
 * app with only the members it calls. Lists the images on the device (MediaStore, or else the
 * image files found under external storage) as paths with check boxes, lets the user tick up to
 * EXTRA_SELECT_COUNT of them, and on OK answers RESULT_OK with their paths under EXTRA_RESULT.
 * No camera tile: EXTRA_SHOW_CAMERA and EXTRA_SELECT_MODE are accepted and ignored. Must be
 * declared in the app's manifest.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final int MODE_MULTI = 1;
    public static final String EXTRA_RESULT = "select_result";

    private static final int MAX_DEPTH = 6;

    private ListView mListView;
    private Button mOk;
    private List<String> mImages;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = Math.max(1, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
        mImages = findImages();

        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mImages));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > mMax) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateOk();
            }
        });

        mOk = new Button(this);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<>();
                for (int i = 0; i < mImages.size(); i++) {
                    if (mListView.isItemChecked(i)) {
                        result.add(mImages.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
                finish();
            }
        });
        updateOk();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(mOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (mImages.isEmpty()) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateOk() {
        mOk.setText("确定(" + mListView.getCheckedItemCount() + "/" + mMax + ")");
    }

    /** Newest first from MediaStore; if it gives none, a walk of external storage. */
    private List<String> findImages() {
        List<String> images = new ArrayList<>();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (images.isEmpty()) {
            walk(Environment.getExternalStorageDirectory(), images, 0);
        }
        return images;
    }

    private static void walk(File dir, List<String> images, int depth) {
        File[] files = dir == null || depth > MAX_DEPTH ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                walk(f, images, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                images.add(f.getAbsolutePath());
            }
        }
    }
}
