/*
 * Runs once per process before any activity starts. It keeps the application context in a static
 * field, initialises xUtils, Universal-Image-Loader, LitePal and the login SDK, and builds the
 * shared image option sets as static fields. Every static field is null until onCreate assigns it,
 * so anything that reads one must run after the Application has started.
 */
package com.elnolio.commonapp;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elnolio.commonapp.loginsdk.GTVSDK;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.litepal.LitePal;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Sets up the application context, xUtils, Universal-Image-Loader and LitePal, and holds the
 * shared image options.
 */
public class DwydApplcation extends Application {
    /**
     * The application context, not an activity, so holding it statically does not keep an activity
     * alive.
     */
    public static Context context;
    /** MainActivity's quick-find menu, built and dropped by MainActivity. */
    public static SlidingMenu menu;

    /**
     * The Universal-Image-Loader singleton; it must be initialised before any display call that
     * uses mOptions or mOptionsLarge.
     */
    public static ImageLoader mImageLoader;
    /** List thumbnails. */
    public static DisplayImageOptions mOptions;
    /** Full-size pictures in the picture pager. */
    public static DisplayImageOptions mOptionsLarge;

    /**
     * Crops to fill the view in RGB_565, which has two bytes per pixel and no alpha, half the
     * memory of ARGB_8888.
     */
    public static ImageOptions mOptionsX;
    /**
     * FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
     */
    public static ImageOptions mOptionsFitXY;
    /** Round avatar. */
    public static ImageOptions mOptionsRoundUserX;
    /**
     * The same crop as mOptionsX, but ARGB_8888 keeps transparency and full colour at four bytes
     * per pixel.
     */
    public static ImageOptions mOptionsBig;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Sets up xUtils before its image options are built and used.
        x.Ext.init(this);
        mOptionsX = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setConfig(Bitmap.Config.RGB_565).build();
        mOptionsFitXY = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        mOptionsRoundUserX = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        mOptionsBig = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setConfig(Bitmap.Config.ARGB_8888).build();

        mImageLoader = ImageLoader.getInstance();
        // Uses the library's default configuration; display calls made before this init throw an
        // IllegalStateException.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // EXACTLY decodes the image scaled to the target size, and considerExifParams turns photos
        // upright by their EXIF orientation.
        mOptionsLarge = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Must come before any LitePal query, such as the one SplashActivity runs for guide
        // images.
        LitePal.initialize(this);
        GTVSDK.initGTVSDK(this);
    }
}
