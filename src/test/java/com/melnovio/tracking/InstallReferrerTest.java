/*
 * Checks how the two install referrer receivers handle the Play install broadcast. The first test
 * hands one referrer to both and checks what each stores, including the debugMode pair that sets
 * the static TrackingConfig.debugMode and is dropped from the stored string, then a second
 * referrer with an empty value. The second test sends the broadcast without extras and waits for
 * TMInstallBroadcastReceiver to report an error to a local server whose URL is put in the
 * preferences.
 */
package com.melnovio.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvarix.referrer.S4MReferrerReceiver;
import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.environment.TMInstallBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

	@After
	public void tearDown() {
		// debugMode is static and the first test turns it on, so it is reset to keep it from
		// reaching later tests.
		TrackingConfig.debugMode = false;
	}

	@Test
	public void installReferrerIsStoredByBothTrackers() {
		Context context = RuntimeEnvironment.getApplication();
		// Three pairs; debugMode=1 is consumed by the tracker instead of being stored.
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=ads&debugMode=1&s4m_clicktoapp=42");
		// as the app's install referrer receiver hands the broadcast on
		new TMInstallBroadcastReceiver().onReceive(context, intent);
		new S4MReferrerReceiver().onReceive(context, intent);

		// The stored string keeps the other two pairs in order with debugMode=1 removed.
		assertEquals("utm_source=ads&s4m_clicktoapp=42",
				context.getSharedPreferences("global", Context.MODE_PRIVATE).getString("TMStoredReferrrerData", null));
		assertTrue(TrackingConfig.debugMode);
		// The click-to-app receiver stores only the s4m_clicktoapp value, "42", under referrerId.
		assertEquals("42", context.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getString("referrerId", null));

		// a pair without a value before it leaves the click-to-app id read
		new S4MReferrerReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_term=&s4m_clicktoapp=43"));
		// With utm_term empty, parsing still reaches the next pair and 43 replaces 42.
		assertEquals("43", context.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE).getString("referrerId", null));
	}

	@Test
	public void referrerWithoutExtrasIsReportedToTheErrorServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MelnovioServers servers = new MelnovioServers();
		// The receiver's error report goes to the URL stored under melnovio_server_url, here the
		// local test server.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("melnovio_server_url", servers.getUrl()).commit();
		try {
			new TMInstallBroadcastReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));
			// Waits up to 100 times 100 ms (about ten seconds) for the first request.
			for (int i = 0; i < 100 && servers.received.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(1, servers.received.size());
			String request = servers.received.get(0);
			// The request is a POST to trackSDKError carrying SDK version, OS, and the failing
			// method's name and parameter names.
			assertTrue(request, request.startsWith("POST /trackSDKError/1.0/?SDKVersion=1.7.0&OS=android&"));
			assertTrue(request, request.contains("&MethodName=TMInstallBroadcastReceiver.onReceive&MethodParameters=context-intent"));
		} finally {
			// Stopped in finally so the server ends even when an assertion fails.
			servers.stop();
		}
	}
}
