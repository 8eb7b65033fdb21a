package com.elnolio.commonapp.utils;

import android.content.Context;
import android.os.Environment;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.bean.UserInfoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * App-wide settings and shared state. DEBUG selects the *-test hosts in the URL builders.
 */
public class Constant {
    public static final boolean DEBUG = true;
    /** Set from the "is3g" switch in SettingActivity. */
    public static boolean IS3G = false;
    public static boolean IS_BLACK_WHITE = false;
    public static boolean isUseFonts = false;

    /** Executor for the AsyncTasks of the legacy requests. */
    public static final Executor LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(5);

    /** Root folder for downloads, ending with "/": the app's external files dir, else its files dir. */
    public static String SDPATH = rootPath();
    /** Folder for voice recordings. */
    public static String RecordPath = SDPATH + "record/";

    /** Names of the guide images (PictureBeanForSqlLite names) that WelcomeGuideActivity shows. */
    public static ArrayList<String> guidePics = new ArrayList<>();
    /** The logged-in user, parsed from the stored "user" preference; null when signed out. */
    public static UserInfoEntity user;

    /** Now, in seconds, as the "time" request parameter. */
    public long TIME = System.currentTimeMillis() / 1000;

    private static String rootPath() {
        Context c = DwydApplcation.context;
        File dir = c == null ? new File(Environment.getExternalStorageDirectory(), "commonapp")
                : c.getExternalFilesDir(null);
        if (dir == null) {
            dir = c.getFilesDir();
        }
        return dir.getPath() + "/";
    }

    /** Client identity and the values of the legacy login/register forms. */
    public static class User {
        public static String CID = "1";
        public static String PID = "1";
        public static String FACILITY_TYPE = "android";
        public static String FACILITY_ID = "0";
        public static String IP = "";
        public static String KEY = "KEY_PLACEHOLDER";
        public static String SID = "1";
        public static String AID = "1";
        public static String PHONE = "";
        public static String PASSWORD = "";
        public static String CODE = "";
        public static String ApnToken = "";
        /** Mainland mobile number: 11 digits starting with 1. */
        public static String regPhone = "^1[3-9]\\d{9}$";
        public static long TIME;
    }
}
