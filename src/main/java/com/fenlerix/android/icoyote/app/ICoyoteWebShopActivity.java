/*
 * Opens the web page screen on the signed shop URL. It exposes a JavascriptBridge to page scripts
 * under the name iCoyoteNativeBridge, so a shop page can mark registration as finished.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lordevia.service.android.MessageDigestDigester;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.tracking.IJumpTracker.ActivityId;

public class ICoyoteWebShopActivity extends ICoyoteWebViewActivity {

	public static Intent createShopIntent(Context context) {
		Intent intent = new Intent(context, ICoyoteWebShopActivity.class);
		CoyoteApplication app = CoyoteApplication.getInstance(); 
		intent.putExtra(KEY_URL, UrlBuilder.buildShopUrl(app.getPreferences(), new MessageDigestDigester(), app.getTelephony()));
		// This literal must equal the parent's private KEY_TRACKER, because getActivityName reads
		// the tracker name from that extra.
		intent.putExtra("activity.name", ActivityId.WebShop.toString());
		return intent;
	}

	@Override
	protected final void configureWebView(WebView webView) {
		webView.addJavascriptInterface(new JavascriptBridge(this), "iCoyoteNativeBridge");
	}

}
