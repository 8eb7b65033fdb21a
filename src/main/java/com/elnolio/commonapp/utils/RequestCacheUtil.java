/*
 * Fetches a URL's response text through a two-level cache: an in-memory map of soft references
 * keyed by URL, and one file per URL named by the URL's MD5. The file goes in the app's internal
 * cache dir when CommonUtil reports no SD card, and otherwise in an external 'request' directory.
 * Lookups try memory, then the file, then the network. A network hit rewrites the file and
 * refreshes memory, so later cached calls and getCacheRequest see the new data.
 */
package com.elnolio.commonapp.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.elnolio.commonapp.http.MyHttpUtils;
import com.elnolio.commonapp.http.NetWorkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

import org.apache.http.util.EncodingUtils;

public class RequestCacheUtil {
    //以url为键的软引用内存缓存
    private static final LinkedHashMap<String, SoftReference<String>> RequestCache = new LinkedHashMap<String, SoftReference<String>>(20);

    /**
     * 获取返回内容
     *
     * @param c           上下文
     * @param url         请求地址
     * @param isCached    是否需要缓存
     * @param isSub       未使用
     * @param netDialogEn 未使用
     * @return 请求返回的内容
     */
    public static String getRequestContent(Context c, String url,
                                           boolean isCached, boolean isSub, boolean netDialogEn) {

        // The MD5 of the URL becomes the file name, so each URL maps to one fixed file in the
        // chosen directory.
        String uuid = MD5.getMd5(url);

        // Without an SD card the path is <internal cache dir>/<md5>; otherwise it is <external
        // cache path>/<md5>.
        if (!CommonUtil.sdCardIsAvailable()) {
            return getWebRequest(c, url, c.getCacheDir().getAbsolutePath() + "/" + uuid,
                    isCached, isSub, netDialogEn);
        } else {
            String externalCacheDir = getExternalCachePath(c);
            return getWebRequest(c, url, externalCacheDir + File.separator + uuid,
                    isCached, isSub, netDialogEn);
        }
    }

    private static String getExternalCachePath(Context context) {
        String externalCacheDir;
        // On API 8 and above, "request" is appended to the context's external cache dir. Below
        // that, the same layout is built by hand under the external storage root.
        if (hasExternalCacheDir() && context.getExternalCacheDir().getPath() != null) {
            externalCacheDir = context.getExternalCacheDir().getPath() + File.separator + "request";
        } else {
            String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/request/";
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            String path = externalStorageDirectory.getPath();
            externalCacheDir = path + cacheDir;
        }
        return externalCacheDir;
    }

    //是否支持外部缓存目录
    private static boolean hasExternalCacheDir() {
        // FROYO is API level 8, where Context.getExternalCacheDir was added.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * @param c           上下文
     * @param url         网络请求地址
     * @param filePath    本地存储路径
     * @param isCached    是否需要缓存
     * @param isSub       未使用
     * @param netDialogEn 未使用
     * @return String
     */
    private static String getWebRequest(Context c, String url, String filePath,
                                        boolean isCached, boolean isSub, boolean netDialogEn) {

        String stringresult = "";
        //如果isCached==false，则始终从网络获取最新数据
        if (isCached) {
            // getStringFromSoftReference returns "" rather than null on a miss or a cleared
            // reference, so the empty check covers both cases.
            stringresult = getStringFromSoftReference(url);   //读取软引用
            if (stringresult == null || stringresult.equals("")) {  //读取sd卡缓存
                // A file hit is copied back into memory, so the next call skips the disk read. An
                // empty or missing file falls through to the network.
                stringresult = getFileFromLocal(filePath);
                if (stringresult != null && !stringresult.equals("")) {
                    Log.i("RequestCacheUtil", "fyk--Stringresult---读取本地缓存---" + stringresult);
                    putStringForSoftReference(url, stringresult);   //将数据放入软引用
                    return stringresult;
                }
            } else {
                Log.i("RequestCacheUtil", "fyk--Stringresult---读取软引用---" + stringresult);
                return stringresult;
            }
        }

        //从网络获取最新数据
        stringresult = getStringFromWeb(c, filePath, url);
        // The result is null when offline and "" when the request fails or returns nothing;
        // neither case is written to either cache.
        Log.i("RequestCacheUtil", "fyk--Stringresult---网络数据---" + stringresult);
        return stringresult;
    }

    /**
     * description： 直接从缓存获取（必须已经有缓存数据）
     *
     * @param url url
     * @return 缓存的内容
     */
    public static String getCacheRequest(Context c, String url) {
        // Never goes to the network: returns the memory copy, else the file copy, else "" when
        // neither exists.
        String stringresult = getStringFromSoftReference(url);   //读取软引用
        if (stringresult != null && !stringresult.equals("")) {
            Log.i("RequestCacheUtil", "fyk---读取软引用----");
            return stringresult;
        }

        // The path is built the same way as in getRequestContent, so it finds the file that
        // getStringFromWeb wrote for this URL.
        String uuid = MD5.getMd5(url);
        String filePath;
        if (!CommonUtil.sdCardIsAvailable()) {
            filePath = c.getCacheDir().getAbsolutePath() + "/" + uuid;
        } else {
            String externalCacheDir = getExternalCachePath(c);
            filePath = externalCacheDir + File.separator + uuid;
        }

        stringresult = getFileFromLocal(filePath);
        if (stringresult != null && !stringresult.equals("")) {
            Log.i("RequestCacheUtil", "fyk---读取本地缓存---");
            putStringForSoftReference(url, stringresult);   //将数据放入软引用
        }
        return stringresult;
    }

    /**
     * 功能：将Url对应的数据放入软引用
     */
    private static void putStringForSoftReference(String url, String stringresult) {
        // Putting the same URL again replaces the earlier reference.
        SoftReference<String> softreference = new SoftReference<String>(stringresult);
        RequestCache.put(url, softreference);
    }

    /**
     * 获取网络获取数据
     *
     * @param c          上下文
     * @param filePath   本地存储路径
     * @param RequestUrl 网络数据的请求地址url
     * @return 网络数据的String形式，无网络时为null
     */
    public static String getStringFromWeb(Context c, String filePath, String RequestUrl) {
        String result = "";
        // When offline this returns null before any request, which differs from the "" returned
        // for a failed or empty response.
        boolean isNet = NetWorkHelper.checkNetState(c);
        if (isNet == false) {
            return null;
        }
        try {
            //使用HttpUrlConnection 方式访问网络
            result = MyHttpUtils.getByHttpUrlConnection(c, RequestUrl);

            // Only a non-empty body is written to disk and memory, so an empty reply never
            // overwrites an earlier cached copy.
            if (result != null && !result.equals("")) {
                Log.i("RequestCacheUtil", "fyk---读取网络数据----");
                saveFileByRequestPath(filePath, result);
                putStringForSoftReference(RequestUrl, result);  //将数据放入软引用
                return result;
            }
        } catch (Exception e) {
            // Any exception from the request is printed, and the initial "" is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存储网络数据到本地
     *
     * @param filePath 本地文件路径
     * @param result   请求结果
     */
    private static void saveFileByRequestPath(String filePath, String result) {
        //删除本地保存的该路径对应的数据
        deleteFileFromLocal(filePath);
        //将网络下载的数据保存到本地
        saveFileForLocal(filePath, result);
    }

    /**
     * 功能：存储网络数据到本地
     *
     * @param filePath 本地文件路径
     * @param result   网络下载下来的数据
     */
    private static void saveFileForLocal(String filePath, String result) {
        File file = new File(filePath);
        // Writes only when no file exists. saveFileByRequestPath deletes the old file first so
        // that fresh data is actually written.
        if (!file.exists()) {
            try {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    // Creates the cache directory on the first save.
                    parentFile.mkdirs();
                }
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // getBytes uses the platform default charset while getFileFromLocal decodes as
                    // UTF-8; on Android the default is UTF-8, so the two match.
                    fos.write(result.getBytes());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * description： 根据Url取缓存数据（软引用）
     */
    private static String getStringFromSoftReference(String url) {
        String stringresult;
        if (RequestCache.containsKey(url)) {
            SoftReference<String> softReference = RequestCache.get(url);
            stringresult = softReference.get();
            if (null != stringresult && !stringresult.equals(""))
                return stringresult;
        }
        return "";
    }

    /**
     * 读取本地数据
     *
     * @param cacheFullPath 本地存储的地址
     * @return 文件内容，文件不存在时为空字符串
     */
    public static String getFileFromLocal(String cacheFullPath) {
        String stringresult = "";
        File file = new File(cacheFullPath);
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // For a local file, available() gives the remaining size, so the whole file is
                // read into one buffer of that size. An empty file yields "".
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                stringresult = EncodingUtils.getString(buffer, "UTF-8");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // close sits in finally, so the stream is released even after a read error.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringresult;
    }

    /**
     * 根据路径，删除本地存储的文件
     *
     * @param filePath 本地文件路径
     */
    private static void deleteFileFromLocal(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

}
