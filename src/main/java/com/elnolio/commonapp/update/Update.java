/*
 * Checks a server for a newer app version and, if the user agrees, downloads the APK and hands it
 * off for installation. checkVersion fetches JSON on a worker thread and reports the outcome to
 * the handler as a message code: 0 when the server version differs, 3 when it matches, 1 for any
 * failure. The handler runs on the thread that built this object. It shows the confirm dialog,
 * starts the download thread, updates the progress bar from code 2 messages and forwards results
 * to the UpdateInterface delegate. versionBean, newversion, delegate, progressBar and downloadsize
 * are shared between the worker threads and the handler.
 */
package com.elnolio.commonapp.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.VersionBean;
import com.elnolio.commonapp.http.MyHttpUtils;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Constant;
import com.elnolio.commonapp.utils.HttpDownloader;
import com.elnolio.commonapp.utils.InstallUtil;
import com.elnolio.commonapp.utils.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class Update {
    protected static final String Tag = "Update";
    protected JsonParser jsonParser;
    protected JSONObject response;
    private final String url;
    private final String path;

    private final Activity context;
    protected String version;
    protected String newversion;
    private ProgressDialog progressBar;// 进度对话框
    /**
     * Bytes already on disk for the target APK, passed to the downloader as its starting size. It
     * starts at 0 and is assigned only when a file with the target name already exists.
     */
    private long downloadsize;// 已下载的大小
    private HttpDownloader downloader;// 下载文件的类
    private VersionBean versionBean;
    /**
     * Set by checkVersion. Every handler case except 2 calls into it, so checkVersion must run
     * before any of those messages arrive.
     */
    private UpdateInterface delegate;

    public Update(Activity context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
        init();
    }

    private void init() {
        downloader = new HttpDownloader(context);
        versionBean = new VersionBean();
    }

    /**
     * Returns at once. The request and parsing run on a new thread, and the result arrives later
     * through the handler.
     */
    public void checkVersion(final UpdateInterface delegate) {
        this.delegate = delegate;
        new Thread(new Runnable() {

            @Override
            public void run() {
                jsonParser = JsonParser.getJsonParserInterface();
                try {
                    // A network error, a non-JSON body or a missing key throws and lands in the
                    // catch, which reports code 1 just like a negative result.
                    response = new JSONObject(MyHttpUtils.getByHttpUrlConnection(context, url));
                    // Only a result field equal to "T" counts as success; any other value is sent
                    // as code 1.
                    if (response != null && response.getString("result").equals("T")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        String version = jsonObject.getString("version");
                        String down_link = jsonObject.getString("down_link");
                        String upcontent = jsonObject.getString("upcontent");
                        versionBean.setVersion(version);
                        versionBean.setUrl(down_link);
                        versionBean.setUpcontent(upcontent);
                        newversion = versionBean.getVersion();
                        // This is plain string inequality, not an ordered comparison: server "1.2"
                        // against installed "1.3" still yields code 0 and offers the update.
                        if (!newversion.equals(CommonUtil.getVersionName(context))) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs
     * Update. The dialogs below need that thread to have a Looper, normally the UI thread.
     */
    Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setMessage(versionBean.getUpcontent());
                        builder.setTitle("发现新版本" + newversion + "，是否更新");
                        // Not cancelable, so the dialog can end only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (versionBean != null) {
                                    final String url = versionBean.getUrl();
                                    // The name is a fixed prefix plus the server version, so a
                                    // later run for the same version finds the same file.
                                    final String downfilename = "js7tv" + versionBean.getVersion();
                                    // If external storage is not mounted, the click ends here with
                                    // no download and no delegate callback.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        final File dir = new File(Constant.SDPATH + path);

                                        if (!dir.exists()) dir.mkdirs();

                                        final File file = new File(dir, downfilename + ".apk");

                                        // An existing file from an earlier attempt supplies its
                                        // length as the size already downloaded.
                                        if (file.exists()) {
                                            downloadsize = file.length();
                                        }
                                        downloader.setIsdown(true);// 初始化
                                        // 设置进度条
                                        progressBar = new ProgressDialog(context);
                                        progressBar.setTitle("正在更新");
                                        progressBar.setMessage("请稍候...");
                                        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        // 设置点击外部不关闭
                                        progressBar.setCanceledOnTouchOutside(false);
                                        progressBar.setMax(100);
                                        progressBar.show();

                                        new Thread(new Runnable() {
                                            @Override

                                            public void run() {

                                                // This blocks the download thread. A return of 1 is
                                                // treated as success and any other value as failure.
                                                // Case 2 below expects a ProgressDialog in msg.obj
                                                // and the progress value under "num".
                                                int down = downloader.doDownloadTheFile(url, dir.toString(), downfilename + ".apk",
                                                        downloadsize, handler, progressBar);

                                                if (down == 1) {

                                                    Log.e(Tag, "下载OK");
                                                    progressBar.setProgress(100);
                                                    // 安装升级
                                                    InstallUtil.mPath = file.getPath();
                                                    EventBus.getDefault().post("installapk");

                                                } else {
                                                    // Runs on the download thread, unlike the delegate
                                                    // calls made from the handler.
                                                    delegate.failed();
                                                    Log.e(Tag, "下载失败");
                                                }
                                            }
                                        }).start();
                                    }

                                }
                            }
                        });

                        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                delegate.cancel();
                            }
                        });
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // On a failed check, this deletes any APK saved under the name built from
                // versionBean's current version, then notifies the delegate.
                case 1: {
                    String apkName = "js7tv" + versionBean.getVersion();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File dir = new File(Constant.SDPATH + path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, apkName + ".apk");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    delegate.failed();
                }
                break;
                case 2:
                    // The progress dialog arriving in msg.obj replaces the progressBar field
                    // before its progress is set.
                    int num = msg.getData().getInt("num");
                    progressBar = (ProgressDialog) msg.obj;
                    progressBar.setProgress(num);
                    break;
                case 3:
                    delegate.noUpdate();
                    break;
                case 4:
                    delegate.cancel();
                    break;
            }
        }

    };

}
