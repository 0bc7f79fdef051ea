package eu.rennorex.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.time.Clock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** Device GPS fixes through the application's location provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class RealLocationProviderTest {

	private CoyoteApplication application;
	private ShadowLocationManager gps;
	private final LinkedBlockingQueue<Location> fixes = new LinkedBlockingQueue<Location>();
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			fixes.add(location);
		}
	};
	private final List<String> broadcasts = new ArrayList<String>();

	/** The application's crash handler ends the process; the next test classes share this one. */
	@After
	public void removeCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Before
	public void setUp() {
		application = (CoyoteApplication) RuntimeEnvironment.getApplication();
		// the start puts the bundled debug track in place; without it the device GPS is used
		assertTrue(new File(CoyoteApplication.getDebugTrackPath()).delete());
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		// Registered for the main thread, so broadcasts only show up once the main looper is
		// idled.
		CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter("NoGPSIntent"));
	}

	/**
	 * Every fix has bearing, speed, 8 m accuracy and the fixed time 1000 ms. A time near the
	 * server clock can therefore only come from re-timing.
	 */
	private static Location fix(double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(2.0);
		fix.setAccuracy(8f);
		fix.setSpeed(20f);
		fix.setBearing(90f);
		fix.setTime(1000L);
		return fix;
	}

	/** Sends a GPS fix each 100 ms until one reaches the listener. */
	private Location nextFix(double latitude) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			// Sent again each round, because fixes sent before the updates restart do not reach
			// the listener. Gives up after 50 x 100 ms = 5 s.
			gps.simulateLocation(fix(latitude));
			Location received = fixes.poll(100, TimeUnit.MILLISECONDS);
			if (received != null) {
				return received;
			}
		}
		throw new AssertionError("no fix");
	}

	@Test
	public void gpsFixesReachTheListenerTimedByTheServerClock() throws Exception {
		// the server clock is one hour ahead of the device
		Clock.setServerTime(System.currentTimeMillis() + 3600000L);
		try {
			gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			LocationProvider provider = application.getLocationProvider();
			assertTrue(provider.isEnabled());
			provider.addListener(listener);
			// the first-fix, criteria and GPS updates are requested on the provider's own thread
			for (int i = 0; i < 50 && gps.getRequestLocationUpdateListeners().size() < 3; i++) {
				// Waits up to 5 s for all three requests before sending, so the fix reaches each
				// of them.
				Thread.sleep(100);
			}
			gps.simulateLocation(fix(48.0));

			// the first fix is passed on as it came; the criteria and GPS updates are re-timed
			Location timed = null;
			// Skips fixes still stamped 1000 ms. Only a fix re-timed by the server clock, one hour
			// ahead, is over 1800000 ms (30 min) past now.
			for (Location fix; timed == null && (fix = fixes.poll(5, TimeUnit.SECONDS)) != null; ) {
				if (fix.getTime() > System.currentTimeMillis() + 1800000L) {
					timed = fix;
				}
			}
			provider.removeListener(listener);
			assertTrue(timed != null);
			// Within 5 s of the server clock.
			assertEquals(Clock.now(), timed.getTime(), 5000);
			assertEquals(48.0, timed.getLatitude(), 1e-9);
			assertEquals(20f, timed.getSpeed(), 0f);
			// an accurate fix with bearing and speed counts as seen by 3 satellites
			assertEquals(3, timed.getExtras().getInt("satellites", -1));
			shadowOf(Looper.getMainLooper()).idle();
			// Fixes arrived, so no NoGPSIntent was sent.
			assertEquals(0, broadcasts.size());
		} finally {
			// Restores the clock even when an assertion fails, since later tests read it.
			Clock.setServerTime(System.currentTimeMillis());
		}
	}

	@Test
	public void gpsOffSendsNoGpsAndFixesResumeOnceItIsOn() throws Exception {
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationProvider provider = application.getLocationProvider();
		assertFalse(provider.isEnabled());
		provider.addListener(listener);
		// Up to 5 s for the provider to notice GPS is off. Each round idles the main looper so the
		// broadcast is delivered.
		for (int i = 0; i < 50 && broadcasts.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[NoGPSIntent]", broadcasts.toString());

		// the first fix once GPS is on restarts the updates; the next ones reach the listener
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals(48.5, nextFix(48.5).getLatitude(), 1e-9);
		provider.removeListener(listener);
	}
}
