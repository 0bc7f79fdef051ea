/*
 * Drives TwitterPreference through log-in, posting, log-out and clearing credentials, plus a
 * rejected verifier and an unreachable server, each test against a TwitterServer whose URL is
 * stored under "twitter_api_url". authorize takes the place of the browser: it finds the WebView
 * in the auth dialog, fetches the page it loaded without following redirects, and hands the
 * redirect target to the WebView client as the callback, changed by comeBack if given. waitUntil
 * polls and then asserts; it and authorize() are public so SettingsScreensTest can reuse them.
 */
package com.lanrivik.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterPreferenceTest {

	@Test
	public void logInPostLogOutAndClearCredentials() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterServer server = serve(activity);
		try {
			TwitterPreference preference = new TwitterPreference(activity);
			// The layout must hold twitter_title and twitter_settings_arrow, which the checks
			// below look up.
			preference.setLayoutResource(R.layout.twitter_preference);

			// With no stored user, a click starts the log-in that authorize completes.
			preference.onClick();
			authorize();
			waitUntil(() -> !server.statuses.isEmpty());
			waitUntil(() -> "Jump Driver".equals(TwitterHelper.getUserName(activity)));
			// The posted status is the authorization message and the app link joined by one space.
			assertEquals(activity.getString(R.string.sn_authorization_message_twitter) + " " + activity.getString(R.string.google_application_link), server.statuses.get(0));

			// Each getView call with a null convertView inflates a new row, so its title shows the
			// current log-in state.
			View row = preference.getView(null, new FrameLayout(activity));
			assertEquals(activity.getString(R.string.sn_settings_disconnect_from), ((TextView) row.findViewById(R.id.twitter_title)).getText().toString());

			// log out
			preference.onClick();
			waitUntil(() -> TwitterHelper.getUserName(activity).isEmpty());

			// clear credentials with the arrow
			row = preference.getView(null, new FrameLayout(activity));
			TextView title = (TextView) row.findViewById(R.id.twitter_title);
			assertEquals(activity.getString(R.string.sn_settings_connect_to, "Twitter"), title.getText().toString());
			// The arrow clears the stored token; the title must keep its "connect to" text.
			row.findViewById(R.id.twitter_settings_arrow).performClick();
			assertEquals("", TwitterHelper.getToken(activity));
			assertEquals(activity.getString(R.string.sn_settings_connect_to, "Twitter"), title.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void rejectedVerifierIsReported() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterServer server = serve(activity);
		try {
			new TwitterPreference(activity).onClick();
			// the browser comes back with a verifier that the server does not know
			authorize(callback -> callback.substring(0, callback.indexOf("oauth_verifier=")) + "oauth_verifier=stale");
			waitUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals("", TwitterHelper.getToken(activity));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerIsReported() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterServer server = serve(activity);
		// Stopping the server before the click makes every request fail, which must also end in a
		// toast.
		server.stop();
		new TwitterPreference(activity).onClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
	}

	/** A Twitter stand-in that the app's settings point at. */
	private static TwitterServer serve(Activity activity) throws Exception {
		TwitterServer server = new TwitterServer(activity.getString(R.string.twitter_consumer_key));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("twitter_api_url", server.getUrl()).commit();
		return server;
	}

	/** Logs in once the row is clicked: the dialog opens the authorize page, which sends the browser to the callback. */
	public static void authorize() throws Exception {
		authorize(callback -> callback);
	}

	/** As {@link #authorize()}, the browser coming back to the callback as {@code comeBack} gives it. */
	private static void authorize(UnaryOperator<String> comeBack) throws Exception {
		// The dialog opens asynchronously after the click, so it is polled for first.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AuthDialog);
		AuthDialog dialog = (AuthDialog) ShadowDialog.getLatestDialog();
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Without this the connection would follow the redirect, and getHeaderField("Location")
		// would not return the callback URL.
		page.setInstanceFollowRedirects(false);
		// Passing the callback to onLoadResource has the client see it as a page the browser is
		// loading.
		shadowOf(webView).getWebViewClient().onLoadResource(webView, comeBack.apply(page.getHeaderField("Location")));
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null when there is
	 * none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Polls up to 100 rounds of 50 ms, about 5 seconds, idling the main looper each round, then
	 * fails if the condition still does not hold.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}
}
