package com.rennorex.clock;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.time.Clock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class TimeSyncTest {
	private TimeServer server;

	@After
	public void tearDown() {
		server.stop();
		// Sets the server time back to this machine's time, so later tests start without an
		// offset.
		Clock.setServerTime(System.currentTimeMillis());
		// the application's crash handler ends the process; the next test classes share this one
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void serverDateSetsTheClockOffset() throws Exception {
		server = new TimeServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("time_server_url", server.getUrl()).commit();
		// the clock starts one hour behind the time server (which tells this machine's time)
		Clock.setServerTime(System.currentTimeMillis() - 3600000L);
		TimeSyncStarter.startSync();
		// Waits up to 100 x 50 ms = 5 s for the sync to bring the offset within a minute of zero.
		for (int i = 0; i < 100 && Clock.getOffset() < -60000L; i++) {
			Thread.sleep(50);
		}
		// the Date header has whole seconds
		assertEquals(1, server.requests);
		// The 1500 ms tolerance allows for up to a second lost to the whole-second header, plus
		// the request's own time.
		assertEquals(0L, Clock.getOffset(), 1500);
	}
}
