/*
 * Shows a web page, given by the "url" extra, in a WebView that sends a "web-from" header on the
 * first load and on every link it reloads itself. Links to news and pic pages that carry an id
 * open native detail screens, video links are swallowed, registration links open
 * UserRegistActivity, and all other links reload in place. Fullscreen video from the page swaps
 * the WebView for the videoview container, switches to landscape and hides the action bar. Back
 * key presses and onPause both close that video view first. WebView lifecycle calls are made
 * through reflection, and onDestroy clears a static WebView callback before destroying the view.
 */
package com.elnolio.commonapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolio.commonapp.R;
import com.elnolio.commonapp.loginsdk.UserRegistActivity;
import com.elnolio.commonapp.utils.Utility;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SpecialHtmlActivity extends BaseActivity {
	private android.widget.FrameLayout videoview;
	// webview和customViews之间的转换
	private View xCustomView;
	/**
	 * Used only by the volume keys in onKeyDown, which drive the music stream.
	 */
	private AudioManager mAudioManager;
	private WebView web_view;
	private String url;
	TextView mTitle;
	Button btnclose;
	private xWebChromeClient xwebchromeclient;
	private String title;
	private View mCustomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_html);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		initView();
		initData();
		
	}
	
	/**
	 * 激活WebView为活跃状态，能正常执行网页的响应
	 */
	protected void onResume() {

		super.onResume();
		try {
			// WebView.onResume is looked up and invoked by reflection; any exception is printed
			// and the page stays in whatever state it was.
			web_view.getClass().getMethod("onResume")
					.invoke(web_view, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * 当页面 隐藏/不可见 时，暂停WebView
	 */
	protected void onPause() {
		super.onPause();

		// A fullscreen video is closed before the WebView is paused, so the activity resumes in
		// portrait with the page visible.
		if (inCustomView()) {
			hideCustomView();
		}

		try {
			web_view.getClass().getMethod("onPause")
					.invoke(web_view, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		videoview = (android.widget.FrameLayout) findViewById(R.id.video_view);
		web_view = findViewById(R.id.main_web);
		mTitle = findViewById(R.id.title_center);
		btnclose = findViewById(R.id.btn_title_left);
		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条覆盖在内容区域内
		WebSettings settings = web_view.getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true); // 是否允许执行js ,默认为false
		settings.setUseWideViewPort(true);// 将webview放大或缩小到适合屏幕
		// 通过设置WebView的内建缩放元素”setUseWideViewPort”的值为true，我们就可以使页面支持<meta>viewport属性.
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true); // 是否启用本地DOM存储
		settings.setPluginState(WebSettings.PluginState.ON);
		// 允许JS自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// These layout and zoom settings apply only below KitKat; newer devices keep the defaults
		// apart from the settings above.
		if (!Utility.hasKitKat()) {
			// 设定缩放方式
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);// 不显示缩放按钮.
		}

		web_view.setBackgroundResource(R.color.transparent);
		xwebchromeclient = new xWebChromeClient();
		web_view.setWebChromeClient(xwebchromeclient);

	}

	void initData() {

		Map<String,String> extraHeaders = new HashMap<String, String>();
		// The same map is captured by the WebViewClient below, so links reloaded there carry this
		// header too.
		extraHeaders.put("web-from","js7tv_APP");
		web_view.loadUrl(url,extraHeaders);

		web_view.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// The page's own title replaces the bar text only when the page reports one.
				if (title != null) {
					mTitle.setText(title);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The id is the text between the first "_" and the last ".". For example,
				// ".../news/n_1024.shtml" gives "1024". A URL with no "." after that point has no
				// id and is loaded here like any other link.
				boolean hasId = url.lastIndexOf(".") > url.indexOf("_");
				if (url.contains("/news/") && hasId) {
					String id = url.substring(url.indexOf("_")+1, url.lastIndexOf("."));
					Intent intent = new Intent(SpecialHtmlActivity.this, NewsDetailsActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				} else if (url.contains("/pic/") && hasId) {
					String id = url.substring(url.indexOf("_")+1, url.lastIndexOf("."));
					Intent intent = new Intent(SpecialHtmlActivity.this, ImagePagerActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					return true;
				} else if (url.contains("/video/")) {
					// Returning true with no load means tapping a video link does nothing.
					return true;
				} else if (url.contains("/reg/")){
					Intent intent = new Intent(SpecialHtmlActivity.this, UserRegistActivity.class);
					startActivity(intent);
					return true;
				}
					// The link is loaded by hand so it carries the extra header; returning true
					// stops the WebView from loading it a second time without the header.
					view.loadUrl(url,extraHeaders);

				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (inCustomView()) {
				hideCustomView();
			} else {
				if (web_view.canGoBack()) {
					web_view.goBack();
				} else {
					// Loading a blank page before finishing stops any media or scripts on the
					// current page.
					web_view.loadUrl("about:blank");
					finish();
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		// Every key reaches this return, so all keys, including volume keys after they are
		// handled, are consumed here and never passed to the superclass.
		return true;
	}

	// 视频播放全屏
	public class xWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while a custom view is already shown is refused at once through its
			// own callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The callback is kept so onHideCustomView can tell the WebView the view is gone.
			xCustomViewCallback = callback;
			web_view.setVisibility(View.INVISIBLE);
			videoview.addView(view);
			xCustomView = view;
			videoview.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullScreen();
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no custom view is shown, so onPause and the back key may call it
			// without checking first.
			if (xCustomView == null)
				return;
			xCustomView.setVisibility(View.GONE);
			videoview.removeView(xCustomView);
			xCustomView = null;
			videoview.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			quitFullScreen();
			web_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set in onShowCustomView and read only in onHideCustomView, which runs only while xCustomView
	 * is set.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	private void setFullScreen() {
		// getActionBar() is assumed non-null here and in quitFullScreen.
		getActionBar().hide();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		getActionBar().show();
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags; the layout-no-limits
		// flag is then cleared as well.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The static callback is cleared, then child views are removed and the WebView is
		// destroyed.
		releaseAllWebViewCallback();
		if (web_view != null) {
			web_view.removeAllViews();
			web_view.destroy();
		}
	};

	/**
	 * 清除WebView内部的静态回调，避免内存泄露
	 */
	public void releaseAllWebViewCallback() {

		// Below Jelly Bean, the static sConfigCallback is reached by following field types from
		// WebView through mWebViewCore and mBrowserFrame. From Jelly Bean on, BrowserFrame is
		// looked up by name. Either way the field is set to null, and any missing field or class
		// is printed and ignored.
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
				Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
				if (sConfigCallback != null) {
					sConfigCallback.setAccessible(true);
					sConfigCallback.set(null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
