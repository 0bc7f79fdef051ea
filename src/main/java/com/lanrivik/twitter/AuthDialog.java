/*
 * Shows a sized, untitled dialog holding a web page where the user approves access, and watches
 * every resource that page loads. When a loaded URL starts with the configured success URL, it
 * reads the oauth_verifier query parameter, starts an AccessTokenTask with it and closes. The
 * provider, consumer and callback fields are package-visible so that AccessTokenTask can finish
 * the token exchange and report to the same callback. All WebView cookies are removed before the
 * page loads, so any earlier web session is not reused.
 */
package com.lanrivik.twitter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerix.android.app.jump.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * Dialog that displays a webview client to Twitter's OAuth url and handles the callback once a user
 * authorizes us.
 * 
 */
public final class AuthDialog extends Dialog {

	/**
	 * Width and height in density-independent pixels; onCreate multiplies them by the screen
	 * density.
	 */
	static final float[] PORTRAIT_SIZE = new float[] { 280, 420 };
	static final float[] LANDSCAPE_SIZE = new float[] { 460, 260 };

	OAuthProvider provider;
	OAuthConsumer consumer;

	private String url;

	AuthCallback callback;

	public AuthDialog(Context context, String url, AuthCallback callback, OAuthConsumer consumer, OAuthProvider provider) {
		super(context);

		this.url = url;
		this.callback = callback;
		this.consumer = consumer;
		this.provider = provider;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calculate the size of the dialog based on the device
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Portrait is chosen only when width is strictly less than height, e.g. 480x800 gives
		// {280, 420}, while a square display gets the landscape size.
		float[] dimensions = display.getWidth() < display.getHeight() ? PORTRAIT_SIZE : LANDSCAPE_SIZE;
		
		LinearLayout mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		
		final WebView webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the web view take all the vertical space left in the vertical layout.
		params.weight = 1;
		webView.setLayoutParams(params);
		mContent.addView(webView);

		// delete all existing cookies
		CookieSyncManager.createInstance(getContext());
		// Removing cookies here means the page cannot sign in with a leftover web session, so the
		// user must enter credentials again.
		CookieManager.getInstance().removeAllCookie();

		// setup webview settings
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptEnabled(true);

		// assign the callback to receive the page url and the retrieved token
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public final void onLoadResource(WebView view, String url) {
				// A prefix match is used because the redirect to the success URL carries the
				// verifier as a query parameter after the base URL.
				if (url.startsWith(getContext().getString(R.string.twitter_success_url))) {
					webView.stopLoading();

					try {
						Uri uri = Uri.parse(url);
						String verifier = uri.getQueryParameter("oauth_verifier");

						// The verifier becomes params[0] of AccessTokenTask, so the exchange runs
						// off the UI thread; if the query has no oauth_verifier, null is passed
						// on.
						new AccessTokenTask(AuthDialog.this).execute(verifier);
					} catch (Exception e) {
						callback.onError("An exception occurred while trying to load login page.");
					}

					// The dialog is dismissed whether or not the task started; the task still
					// holds this dialog and reads its provider, consumer and callback after
					// dismissal.
					dismiss();
				}
			}

		});

		// Load the provided Url
		webView.loadUrl(url);
		
		// Adding 0.5 before the int cast rounds to the nearest pixel: 280 dp at density 1.5 gives
		// 420.5, which becomes 420.
		addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f),
				(int) (dimensions[1] * scale + 0.5f)));
	}
}
