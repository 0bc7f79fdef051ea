/*
 * Checks that an initialised analytics session sends an install event, and then a close event once
 * the process is reported as backgrounded, to a local server. setUp starts the server and writes
 * its URL into the default preference s4m_server_url before each test, and tearDown stops it.
 * waitFor polls the server's list of received request paths, so the assertions do not depend on
 * when each request arrives.
 */
package com.dorvarix;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class S4MAnalyticsTest {
	private S4MServers servers;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		servers = new S4MServers();
		// commit() writes the preference synchronously, so the URL is in place before a test
		// initialises the session.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("s4m_server_url", servers.getUrl()).commit();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void launchAndCloseEventsAreQueuedAndSent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AnalyticsSession.getInstance(context).init("key", "app42", LocalEnv.EU, false);
		// The intent service is created and its intent handled once by hand; the install request
		// is expected under the EU events host for app id app42.
		Robolectric.buildIntentService(S4MService.class).create().handleIntent();
		assertTrue(waitFor("/eu-events.analytics.example/2.0/app/app42/event/install/create?"));

		// the app goes to the background: the service's next tick closes the session
		RunningAppProcessInfo background = new RunningAppProcessInfo(context.getPackageName(), 1, null);
		// IMPORTANCE_CACHED marks the app's only listed process as not in the foreground, and the
		// close event is expected only once the shadow ActivityManager reports that list.
		background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		assertTrue(waitFor("/eu-events.analytics.example/2.0/app/app42/event/close/create?"));
	}

	/**
	 * Scans up to 100 times, 100 ms apart (about 10 seconds), for a request path that starts with
	 * prefix. It locks servers.received during each scan so the iteration does not overlap other
	 * code that synchronizes on that list.
	 */
	private boolean waitFor(String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			synchronized (servers.received) {
				for (String request : servers.received) {
					if (request.startsWith(prefix)) {
						return true;
					}
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
