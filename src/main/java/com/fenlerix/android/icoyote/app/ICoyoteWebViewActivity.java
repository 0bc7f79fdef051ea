/*
 * Screen that shows one web page in a WebView, with a loading overlay and a close button. The
 * static factories build intents that carry the page URL and a tracker name as extras. onCreate
 * configures the view, lets subclasses add to it through configureWebView, and loads the URL from
 * the extra or a built-in default. Page loads are reported to the tracker as a job named by the
 * tracker extra, and the screen closes itself when drive mode switches on. onResume and onPause
 * register and unregister the drive-mode receiver and application listener as a pair.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.MLDisplayObserver;
import com.fenlerix.android.drabefen.broadcast.DriveModeListener;
import com.fenlerix.android.drabefen.broadcast.MLDriveModeBroadcastReceiver;
import com.fenlerix.android.n3.app.N3WakeLockFragmentActivity;
import com.fenlerix.android.tracking.IJumpTracker.ActivityId;
import com.fenlerix.android.tracking.IJumpTracker.JobId;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent.MenuDisplayAction;

public class ICoyoteWebViewActivity extends N3WakeLockFragmentActivity implements MLDisplayObserver, DriveModeListener {

	/**
	 * Layout inflated in onCreate. Any layout passed in must contain the webview, webview_loading
	 * (a FrameLayout) and closeButton ids that onCreate looks up and casts.
	 */
	private final int layoutId;
	private WebView webView;
	private MLDriveModeBroadcastReceiver drabeFenReceiver;

	protected static final String KEY_URL = "url_to_load";


	@Override
	public final void onDriveModeChanged(boolean driveModeEnabled) {
		// Only a switch into drive mode acts: the menu is told to hide and the screen closes.
		// Switching off is ignored.
		if (driveModeEnabled) {
			CustomLocalBroadcastManager.getInstance().sendBroadcast(new MenuDisplayIntent(MenuDisplayAction.HIDE));
			finish();
		}
	}

	private static final String KEY_TRACKER = "activity.name";

	public static Intent createTutorialIntent(Context context) {
		Intent intent = new Intent(context, ICoyoteWebViewActivity.class);
		String country = CoyoteApplication.getInstance().getDefaultCountryCode();
		String language = CoyoteApplication.getInstance().getDefaultLanguage();
		String url;
		// For country code BE the page name includes the country: "BE" with language "fr" gives
		// tutoBEFR. Any other country gives tutoFR from the language alone. The country is
		// inserted as given, since the test ignores case.
		if ("BE".equalsIgnoreCase(country)) {
			url = String.format("http://iphone.fenlerix.com/help/tuto/tuto%s%s.php", country, language.toUpperCase());
		} else {
			url = String.format("http://iphone.fenlerix.com/help/tuto/tuto%s.php", language.toUpperCase());
		}
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TRACKER, ActivityId.WebTutorial.toString());
		return intent;
	}

	public static Intent createPresentationIntent(Context context) {
		Intent intent = new Intent(context, ICoyoteWebViewActivity.class);
		String country = CoyoteApplication.getInstance().getDefaultCountryCode();
		String language = CoyoteApplication.getInstance().getDefaultLanguage();
		String url;
		// Same naming rule as the tutorial intent, with pres in place of tuto.
		if ("BE".equalsIgnoreCase(country)) {
			url = String.format("http://iphone.fenlerix.com/help/tuto/pres%s%s.php", country, language.toUpperCase());
		} else {
			url = String.format("http://iphone.fenlerix.com/help/tuto/pres%s.php", language.toUpperCase());
		}
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TRACKER, ActivityId.WebPresentation.toString());
		return intent;
	}

	public ICoyoteWebViewActivity() {
		this(R.layout.activity_webview);
	}

	public ICoyoteWebViewActivity(int srcId) {
		this.layoutId = srcId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{ // tells the caller which screen it returns from
			Intent intent = new Intent();
			intent.putExtra("backFrom", "ICoyoteWebViewActivity");
			// RESULT_OK is set up front, so it is reported whether the close button or drive mode
			// closes the screen.
			setResult(RESULT_OK, intent);
		}

		// Created here but registered only between onResume and onPause.
		drabeFenReceiver = new MLDriveModeBroadcastReceiver(this);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(layoutId);
		webView = (WebView) findViewById(R.id.webview);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		// A transparent background (colour 0), together with the translucent window format, lets
		// the layout behind the page show through.
		webView.setBackgroundColor(0);
		final FrameLayout layout = (FrameLayout) findViewById(R.id.webview_loading);
		webView.setWebViewClient(new WebViewClient() {
			// Makes startJob run only on the first page start of this screen, so redirects and
			// later pages do not start the job again. endJob still runs on every finish.
			boolean firstStart = false;

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon) {
				String.format("onPageStarted(%s)", url);
				if (!firstStart) {
					// JobId.valueOf receives the tracker name, so every tracker name put into
					// these intents must also be a valid JobId name.
					JumpTrackerProxy.getTracker().startJob(JobId.valueOf(getActivityName()));
				}
				firstStart = true;
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public final void onPageFinished(WebView view, String url) {
				JumpTrackerProxy.getTracker().endJob(JobId.valueOf(getActivityName()));
				String.format("onPageFinished(%s)", url);
				// The overlay is hidden 100 ms after the page finishes, posted to the main thread.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						layout.setVisibility(View.GONE);
					}
				}, 100);
			}

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String errorName = "unknown";
				// Error codes not listed here keep the name "unknown".
				switch (errorCode) {
				case WebViewClient.ERROR_AUTHENTICATION:
					errorName = "User authentication failed on server";
					break;
				case WebViewClient.ERROR_BAD_URL:
					errorName = "Malformed URL";
					break;
				case WebViewClient.ERROR_CONNECT:
					errorName = "Failed to connect to the server";
					break;
				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
					errorName = "Failed to perform SSL handshake";
					break;
				case WebViewClient.ERROR_FILE:
					errorName = "Generic file error";
					break;
				case WebViewClient.ERROR_FILE_NOT_FOUND:
					errorName = "File not found";
					break;
				case WebViewClient.ERROR_HOST_LOOKUP:
					errorName = "Server or proxy hostname lookup failed";
					break;
				case WebViewClient.ERROR_IO:
					errorName = "Failed to read or write to the server";
					break;
				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
					errorName = "User authentication failed on proxy";
					break;
				case WebViewClient.ERROR_REDIRECT_LOOP:
					errorName = "Too many redirects";
					break;
				case WebViewClient.ERROR_TIMEOUT:
					errorName = "Connectiontimed out";
					break;
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
					errorName = "Too many requests during this load";
					break;
				case WebViewClient.ERROR_UNKNOWN:
					errorName = "Generic error";
					break;
				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
					errorName = "Unsupported authentication scheme (not basic or digest)";
					break;
				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
					errorName = "Unsupported URI scheme";
					break;
				}
				String.format("onReceivedError(%s(%d), %s, %s)", errorName, errorCode, description, failingUrl);
			}

		});
		WebSettings webSettings = webView.getSettings();
		// JavaScript is needed by the page scripts and by any bridge a subclass adds in
		// configureWebView.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// LOAD_NO_CACHE makes each load come from the network rather than from a cached copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Called after the base settings and before loadUrl, so a subclass's additions are in
		// place when the first page runs.
		configureWebView(webView);
		Intent intent = getIntent();
		// Fallback page used when there is no intent. When there is an intent, the extra replaces
		// this only if it is present.
		String url = "http://www.moncoyote.com/";
		if (intent != null) {
			Bundle args = intent.getExtras();
			url = args.getString(KEY_URL, url);
		}
		webView.loadUrl(url);
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	final String getActivityName() {
		Intent intent = getIntent();
		if (intent == null) {
			// Without an intent the name falls back to WebMisc, just as it does when the extra is
			// missing.
			return ActivityId.WebMisc.toString();
		}
		Bundle args = intent.getExtras();
		return args.getString(KEY_TRACKER, ActivityId.WebMisc.toString()); 
	}

	protected void configureWebView(WebView webView) {
		// hook
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracking, the drive-mode receiver and the application listener start here and stop in
		// onPause, so they are active only while the screen is in the foreground.
		JumpTrackerProxy.trackActivity(this, getActivityName());
		CustomLocalBroadcastManager.getInstance().registerReceiver(drabeFenReceiver,
				MLDriveModeBroadcastReceiver.createIntentFilter());
		if (webView != null) {
			webView.onResume();
		}
		((ICoyoteNewApplication) getApplicationContext()).registerDrabeFenListener(this);
		if (((ICoyoteNewApplication) getApplicationContext()).isDrabeFenConnected()) {
			// While the application reports the drabeFen connection, the screen goes full screen.
			// Below API 16 the window flag is used, because SYSTEM_UI_FLAG_FULLSCREEN only exists
			// from API 16.
			if (Build.VERSION.SDK_INT < 16) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	protected void onPause() {
		JumpTrackerProxy.getTracker().onActivityEnd(this);
		CustomLocalBroadcastManager.getInstance().unregisterReceiver(drabeFenReceiver);
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
		((ICoyoteNewApplication) getApplicationContext()).unregisterDrabeFenListener(this);
	}
}
