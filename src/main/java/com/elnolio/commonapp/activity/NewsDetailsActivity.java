/*
 * Shows one news item in a WebView, either as HTML from a CommonItemsBean passed as the notice
 * extra or, without one, by loading a url extra. When neither extra exists, a retry view is shown.
 * onCreate and onNewIntent both run initView, initData and initListener in that order.
 * xWebChromeClient swaps the page for a fullscreen landscape video container and back, and onPause
 * and the back key leave that mode first. Links that match a news pattern open a new instance of
 * this activity with the id and url taken from the link.
 */
package com.elnolio.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolio.commonapp.DwydApplcation;
import com.elnolio.commonapp.R;
import com.elnolio.commonapp.bean.CommonItemsBean;
import com.elnolio.commonapp.utils.CommonUtil;
import com.elnolio.commonapp.utils.Data2Html;
import com.elnolio.commonapp.utils.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xutils.x;

public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener{

    private AudioManager mAudioManager;
    private WebView mWebView;
    private FrameLayout videoview;
    /**
     * Read from the notice extra in onCreate and onNewIntent; when it is null, initData falls back
     * to the url extra.
     */
    CommonItemsBean notice;
    private TextView mResultNull, tvtitle, tvcommunity, tvtime, tvpraise, tvcollection;
    private Button titleLeftButton;
    private ImageView iv_webview_bottom;

    /**
     * Callback and view of the video shown fullscreen. xCustomView is non-null exactly while that
     * mode is active, which is what inCustomView reports.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private View xCustomView;
    private xWebChromeClient xwebchromeclient;
    private ProgressBar progressBar;
    private ImageView bg_html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_news_details);
        notice = (CommonItemsBean) getIntent().getSerializableExtra("notice");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inCustomView()) {
            hideCustomView();
        }
        // WebView.onPause is called by reflection, so a failure only prints a stack trace;
        // onResume does the same for WebView.onResume.
        try {
            Method s = mWebView.getClass().getMethod("onPause");
            s.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so the getIntent calls here and in initData see the new extras
        // rather than those the activity first started with.
        setIntent(intent);

        notice = (CommonItemsBean) getIntent().getSerializableExtra("notice");
        initView();
        initData();
        initListener();
    }

    void initData(){

        if (notice != null) {
            tvcommunity.setText(notice.getCommunity_name());
            tvtime.setText(notice.getDatetime_add());
            tvtitle.setText(notice.getTitle());

            Data2Html.getNewsDetails(notice.getTitle(), "media", notice.getDatetime_add(), notice.getCommunity_name(), notice.getContent());
            // The notice content itself is loaded as the HTML document, while the header views
            // above show its title, community and time.
            mWebView.loadDataWithBaseURL("url", notice.getContent(), "text/html", "utf-8", null);
        } else if (getIntent().getStringExtra("url") != null) {
            mWebView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            // Neither source exists, so the retry view is shown; tapping it runs initData again
            // through onClick.
            mResultNull.setVisibility(View.VISIBLE);
        }

    }

    private void initListener() {
        mResultNull.setOnClickListener(this);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NewsDetailsActivity.this.finish();
                NewsDetailsActivity.this.overridePendingTransition(0,R.anim.slide_out_right);
            }
        });
    }



    public void close(View v) {
        finish();
        overridePendingTransition(0,R.anim.slide_out_right);
    }

    private void initView() {

        titleLeftButton = findViewById(R.id.btn_title_left);

        videoview = findViewById(R.id.video_view);
        tvtitle = findViewById(R.id.tvtitle);
        tvcommunity = findViewById(R.id.tvcommunity);
        tvtime = findViewById(R.id.tvtime);
        tvpraise = findViewById(R.id.tvpraise);
        tvcollection = findViewById(R.id.tvcollection);

        progressBar = findViewById(R.id.ss_htmlprogessbar);
        bg_html = findViewById(R.id.bg_html);

        mWebView = findViewById(R.id.details_news);
        iv_webview_bottom = findViewById(R.id.iv_webview_bottom);
        mWebView.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mResultNull = findViewById(R.id.result_null);
        // Cached responses are used whenever present, even stale ones, and the network only on a
        // miss. JavaScript is also switched on again in onPageStarted and onPageFinished.
        WebSettings settings = mWebView.getSettings();

        // 设置使用缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); // 支持DOM
        settings.setPluginState(WebSettings.PluginState.ON); // support flash
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口

        // Narrow-column layout, overview mode and disabled zoom are applied only when
        // Utility.hasKitKat() returns false.
        if (!Utility.hasKitKat()) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置布局算法
            settings.setLoadWithOverviewMode(true);

            settings.setSupportZoom(false); // 不支持缩放
            settings.setBuiltInZoomControls(false);
        }

        xwebchromeclient = new xWebChromeClient();
        mWebView.setWebChromeClient(xwebchromeclient);

        mWebView.setWebViewClient(new MyWebViewClient());

        tvcollection.setOnClickListener(this);
        tvpraise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.result_null:
                // On retry the spinner and placeholder background return; onPageFinished hides
                // both, and onReceivedError hides only the spinner.
                mResultNull.setVisibility(View.INVISIBLE);
                bg_html.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                initData();
                break;
            case R.id.tvcollection:
                tvcollection.setText("(66)");
                Drawable collectedIcon = getResources().getDrawable(R.mipmap.kutu_collection_select);
                tvcollection.setCompoundDrawablesWithIntrinsicBounds(collectedIcon, null, null, null);
                break;
            case R.id.tvpraise:
                tvpraise.setText("(6)");
                Drawable praisedIcon = getResources().getDrawable(R.mipmap.kutu_praised);
                tvpraise.setCompoundDrawablesWithIntrinsicBounds(praisedIcon, null, null, null);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method s = mWebView.getClass().getMethod("onResume");
            s.invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class xWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // Only one custom view is shown at a time, so a second request is turned down at once
            // by reporting it as hidden.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            xCustomViewCallback = callback;
            // The page is hidden and the video view placed in videoview, then the screen is forced
            // to landscape and fullscreen; onHideCustomView undoes each of these steps.
            mWebView.setVisibility(View.INVISIBLE);

            videoview.addView(view);
            xCustomView = view;
            videoview.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {

            // Returns when no custom view is shown, so the calls from onPause and the back key
            // have nothing to undo then.
            if (xCustomView == null)
                return;
            xCustomView.setVisibility(View.GONE);
            videoview.removeView(xCustomView);
            xCustomView = null;
            videoview.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();//使页面可以接着播放
            // Orientation is set to portrait, not restored to any earlier setting.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            quitFullScreen();
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
    }

    private void setFullScreen() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        final WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the fullscreen bit from the current window flags and keeps the rest, then
        // also clears FLAG_LAYOUT_NO_LIMITS.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The static config callback is cleared and the WebView destroyed after
            // super.onDestroy; any exception thrown here is ignored.
            releaseAllWebViewCallback();
            if (mWebView != null) {
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves fullscreen video and keeps the activity open. Otherwise the
                // page is replaced with about:blank before finishing.
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }
                mWebView.loadUrl("about:blank");
                finish();
                overridePendingTransition(0,R.anim.slide_out_right);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
        }
        // Every key reaches a return of true, so other keys are consumed too; volume keys change
        // only the music stream and show the system volume UI.
        return true;
    }

    public void releaseAllWebViewCallback() {
        // Below Jelly Bean the static field is reached through field types: WebView.mWebViewCore,
        // then its mBrowserFrame, then sConfigCallback. Newer releases look BrowserFrame up by
        // name. In both cases the static field is set to null, and a failed lookup is only
        // printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> browserFrame = Class.forName("android.webkit.BrowserFrame");
                Field field = browserFrame.getDeclaredField("sConfigCallback");
                if (field != null) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String urlNews) {
            Log.e("", "fyk---url---" + urlNews);
            Intent intent = null;
            // A link is handled here only if it contains id_type=1 and a question mark, and &sp
            // comes after data=; any other link gets the default handling.
            if (urlNews.contains("id_type=1") && urlNews.contains("?") && urlNews.indexOf("&sp") > urlNews.indexOf("data=")) {
                intent = new Intent(NewsDetailsActivity.this, NewsDetailsActivity.class);
            }

            if (intent != null) {
                // For a query of id_type=1&data=42&sp=0 the id becomes 42, read from five
                // characters past data= up to &sp. The url is everything from http up to the
                // question mark.
                String url = (urlNews.substring(urlNews.indexOf("http"), urlNews.indexOf("?")));
                String data = urlNews.substring(urlNews.indexOf("data=") + 5, urlNews.indexOf("&sp"));
                Log.e("", "fyk---urlID---" + data);
                // The new intent carries no notice extra, so its initData loads this url.
                // Returning true keeps the current WebView from loading the link itself.
                intent.putExtra("id", data);
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.push_forward_in, R.anim.push_forward_out);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, urlNews);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // When the page finishes loading, the spinner and placeholder go away and the bottom
            // image is bound from the app assets through xUtils with DwydApplcation.mOptionsFitXY.
            progressBar.setVisibility(View.GONE);
            bg_html.setVisibility(View.GONE);
            iv_webview_bottom.setVisibility(View.VISIBLE);
            x.image().bind(iv_webview_bottom,
                    "assets://ivbottompic.png",
                    DwydApplcation.mOptionsFitXY);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            mWebView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the spinner is hidden on error; bg_html stays visible.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
