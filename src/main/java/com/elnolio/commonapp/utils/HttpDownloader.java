package com.elnolio.commonapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the update APK), resuming from the bytes already on disk.
 */
public class HttpDownloader {
    private final Context context;
    private volatile boolean isdown;

    public HttpDownloader(Context context) {
        this.context = context;
    }

    /** False stops a running download. */
    public void setIsdown(boolean isdown) {
        this.isdown = isdown;
    }

    /**
     * Fetches url into dir/name, asking for the part after the first `done` bytes. Progress goes
     * to the handler as what=2, obj=the dialog, "num"=percent. Returns 1 when the file is
     * complete, 0 when stopped by setIsdown(false), -1 on an error.
     */
    public int doDownloadTheFile(String url, String dir, String name, long done, Handler handler, ProgressDialog dialog) {
        File file = new File(dir, name);
        HttpURLConnection conn = null;
        try {
            new File(dir).mkdirs();
            if (!file.exists()) {
                done = 0;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && done > 0) {
                return 1; // nothing left after `done`: the file is already complete
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append && code != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : done + length;
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int len;
            int lastPercent = -1;
            try {
                while ((len = in.read(buffer)) != -1) {
                    if (!isdown) {
                        return 0;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        Message msg = handler.obtainMessage(2, dialog);
                        Bundle data = new Bundle();
                        data.putInt("num", percent);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return total < 0 || done == total ? 1 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
