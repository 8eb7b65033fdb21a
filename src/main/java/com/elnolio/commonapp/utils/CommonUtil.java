package com.elnolio.commonapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnolio.commonapp.activity.ImagePagerActivity;
import com.elnolio.commonapp.activity.NewsDetailsActivity;
import com.elnolio.commonapp.activity.SpecialHtmlActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class CommonUtil {
    private static final long DOUBLE_CLICK_INTERVAL = 800;
    private static long lastClickTime = -DOUBLE_CLICK_INTERVAL;
    private static Toast countToast;

    /** Set by a pull-down refresh: the next showItemCount reports how many items are new. */
    public static boolean isShowCount = false;

    /**
     * True when the previous click came less than 800 ms ago. A clock that went back (a reset
     * test clock) counts as no previous click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        lastClickTime = now;
        return elapsed > 0 && elapsed < DOUBLE_CLICK_INTERVAL;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The manifest's versionName, "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Size of the internal and external cache dirs, e.g. "0KB", "1.5MB". */
    public static String getCacheSize(Context context) {
        double kb = (dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir())) / 1024.0;
        DecimalFormat df = new DecimalFormat("0.##");
        if (kb < 1024) {
            return df.format(kb) + "KB";
        } else if (kb < 1024 * 1024) {
            return df.format(kb / 1024) + "MB";
        }
        return df.format(kb / 1024 / 1024) + "GB";
    }

    private static long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += dirSize(f);
            }
        }
        return size;
    }

    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The list followed by the items of the next page whose "id" it doesn't hold yet.
     */
    public static ArrayList<HashMap<String, Object>> compareTwoListData(ArrayList<HashMap<String, Object>> list,
                                                                       ArrayList<HashMap<String, Object>> more) {
        ArrayList<HashMap<String, Object>> merged = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        if (list != null) {
            merged.addAll(list);
            for (HashMap<String, Object> item : list) {
                ids.add(String.valueOf(item.get("id")));
            }
        }
        if (more != null) {
            for (HashMap<String, Object> item : more) {
                if (ids.add(String.valueOf(item.get("id")))) {
                    merged.add(item);
                }
            }
        }
        return merged;
    }

    /**
     * Opens a list item: its page in the web view when it has a URL (news and picture screens show
     * only the bean or pictures they are given, not an id); otherwise by id_type a news detail (1)
     * or a picture set (2), with the extras SpecialHtmlActivity's links pass.
     */
    public static void goTo(Context context, String idType, String id, String specialTemplate, String url) {
        Intent intent;
        boolean hasUrl = !TextUtils.isEmpty(url);
        if (hasUrl) {
            intent = new Intent(context, SpecialHtmlActivity.class);
        } else if ("1".equals(idType)) {
            intent = new Intent(context, NewsDetailsActivity.class);
            intent.putExtra("id", id);
        } else if ("2".equals(idType)) {
            intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("id", id);
        } else {
            return;
        }
        if (hasUrl) {
            intent.putExtra("url", url);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * After a refresh (isShowCount set by pull-down), tells how many items of newList are not in
     * oldList; with noMore, that there is nothing more to load.
     */
    public static void showItemCount(Activity activity, ArrayList<HashMap<String, Object>> oldList,
                                     ArrayList<HashMap<String, Object>> newList, boolean noMore) {
        String text;
        if (noMore) {
            text = "没有更多内容了";
        } else if (isShowCount) {
            isShowCount = false;
            int count = compareTwoListData(oldList, newList).size() - (oldList == null ? 0 : oldList.size());
            text = count > 0 ? "为您更新了" + count + "条内容" : "暂无更新内容";
        } else {
            return;
        }
        hideItemCount(activity);
        countToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        countToast.show();
    }

    /** Hides the message showItemCount shows, e.g. when the tab changes. */
    public static void hideItemCount(Activity activity) {
        if (countToast != null) {
            countToast.cancel();
            countToast = null;
        }
    }
}
