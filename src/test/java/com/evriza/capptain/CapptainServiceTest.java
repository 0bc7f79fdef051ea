/*
 * Runs the Capptain service under Robolectric against a local backend and checks what reaches it:
 * sessions, activities, events, native push tokens, reverse-geocoded locations, reach
 * notifications and a country found by IP lookup. setUp stores the backend address in the
 * "capptain_server" preference, creates the service and registers its binder so that a bindService
 * for that component gets it. tearDown stops the backend, resets the geocoder shadow and clears
 * three agent singletons. Each test starts something on the app side, then polls through waitUntil
 * or waitFor, which sleep and idle the main looper so that background threads and main-thread
 * callbacks both move on.
 */
package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.ActivityTracker2;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.evriza.capptain.android.sdk.nativepush.NativePushStore;
import com.evriza.capptain.android.sdk.reach.CapptainReachAgent;
import com.evriza.capptain.android.service.CapptainService;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.ui.intent.CapptainIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;
import com.lordevia.android.tracking.TrackerController;
import com.lordevia.android.tracking.TrackerControllerTest;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CapptainServiceTest {
	/**
	 * The tests expect this activity to reach the backend with name=TrackedMap in its activity
	 * packet, though the class itself adds nothing to CapptainActivity.
	 */
	public static class TrackedMapActivity extends CapptainActivity {
	}

	/**
	 * Its packets and tokens lists are filled from other threads; reads of packets here
	 * synchronize on the list itself.
	 */
	private CapptainBackend backend;
	/**
	 * The binder from onBind, also registered for bindService; tests call logPurchase through it
	 * as a bound client would.
	 */
	private IBinder binder;
	/**
	 * Built fresh for each test, so tests can call onStartCommand on it directly and read its
	 * ipPlace field by reflection.
	 */
	private CapptainService service;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		backend = new CapptainBackend();
		// commit writes synchronously, so the backend address is stored before the service is
		// created below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("capptain_server", backend.getAddress()).commit();
		// the host's part: create the service and hand its binder to whoever binds it
		Intent bind = new Intent(app, CapptainService.class).setData(Uri.parse("capptain://" + app.getPackageName()));
		service = Robolectric.buildService(CapptainService.class, bind).create().get();
		// After this, a bindService to the CapptainService component is answered with this binder
		// instead of a new service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CapptainService.class), binder = service.onBind(bind));
		// Maps this process's uid to the app's package, so lookups of the calling uid's packages
		// return this app.
		shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		// Clears places added by a test, so a later test cannot see an address added for
		// lazyLocation.
		ShadowReverseGeocoder.reset();
		// the agent's singletons belong to the process, which ends with each test here
		for (Class<?> c : new Class<?>[] {ActivityTracker2.class, NativePushStore.class, CapptainReachAgent.class}) {
			java.lang.reflect.Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// The field is static, so the receiver passed is null; a class without a field named
			// instance fails the teardown with NoSuchFieldException.
			instance.set(null, null);
		}
	}

	@Test
	public void trackedActivityReachesTheBackendAsSessionAndActivityPackets() throws Exception {
		// setup runs create, start and resume, which is what starts the session and the activity
		// packets awaited below.
		ActivityController<TrackedMapActivity> activity = Robolectric.buildActivity(TrackedMapActivity.class).setup();
		waitFor("jump-android startSession ");
		waitFor("jump-android activity id=");
		assertTrue(backend.packets.toString(), hasPacket("jump-android activity ", "name=TrackedMap"));
		// an event, through the service interface the agent bound
		ICapptainService.Stub.asInterface(binder).logPurchase("routeShared", null);
		waitFor("jump-android event ");
		assertTrue(backend.packets.toString(), hasPacket("jump-android event ", "name=routeShared"));

		// Pausing starts the session's end: the test expects an idle packet after 2 seconds of
		// looper time and endSession after 10 more.
		activity.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("jump-android idle ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("jump-android endSession ");
	}

	@Test
	public void declarationAndMenuOfTheAppReachTheBackendAsEvents() throws Exception {
		TrackerController controller = TrackerControllerTest.startController(RuntimeEnvironment.getApplication());
		// what the declaration panel and the menu tell the bus
		CustomLocalBroadcastManager.getInstance().sendBroadcast(new CapptainIntent(CapptainIntent.CapptainAction.DECLARE_DECLARATION));
		CustomLocalBroadcastManager.getInstance().sendBroadcast(new MenuDisplayIntent(MenuDisplayIntent.MenuDisplayAction.SHOW));
		// Only menu_shown is waited for; the declaration event, broadcast first, is then expected
		// to be already present.
		waitUntil(() -> hasPacket("jump-android event ", "name=menu_shown"));
		assertTrue(backend.packets.toString(), hasPacket("jump-android event ", "name=declaration"));
		assertTrue(backend.packets.toString(), hasPacket("jump-android event ", "name=menu_shown"));
		// Stops the controller started above so that its receivers do not outlive the test.
		controller.quit();
	}

	@Test
	public void nativePushTokenIsKeptUntilTheAppIdIsKnownThenSentOnceAndResentWhenChanged() throws Exception {
		NativePushStore store = NativePushStore.getInstance(RuntimeEnvironment.getApplication());
		// The token is saved while no app id is set; the test expects nothing to be sent until
		// setAppId below.
		store.saveToken(new CapptainNativePushToken("token-1", CapptainNativePushToken.Type.GCM));
		store.setAppId("jump-android");
		waitUntil(() -> backend.tokens.size() == 1);
		// The token line is app id, one field without spaces, the lowercase type and the token,
		// for example "jump-android x gcm token-1".
		assertTrue(backend.tokens.toString(), backend.tokens.get(0).matches("jump-android \\S+ gcm token-1"));

		// Saving the same token again must not send it; only the changed token-2 makes the count
		// reach 2.
		store.saveToken(new CapptainNativePushToken("token-1", CapptainNativePushToken.Type.GCM));
		store.saveToken(new CapptainNativePushToken("token-2", CapptainNativePushToken.Type.GCM));
		waitUntil(() -> backend.tokens.size() == 2);
		assertTrue(backend.tokens.toString(), backend.tokens.get(1).endsWith(" gcm token-2"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second of looper time must not bring a third send.
		assertEquals(2, backend.tokens.size());
	}

	@Test
	public void lazyLocationIsReverseGeocodedAndReportedOnce() throws Exception {
		Address address = new Address(Locale.ENGLISH);
		address.setCountryCode("FR");
		address.setAdminArea("Ile-de-France");
		address.setLocality("Paris");
		address.setLatitude(48.8566);
		address.setLongitude(2.3522);
		// The place is registered with the geocoder shadow before the location arrives, so the
		// reverse lookup finds it.
		ShadowReverseGeocoder.addPlace(address);
		Location location = new Location("network");
		location.setLatitude(48.85);
		location.setLongitude(2.35);
		location.setTime(1000);
		// The location comes as the extra of a LOCATION_LAZY_CHANGED start command, with start id
		// 1.
		service.onStartCommand(new Intent("com.evriza.capptain.intent.action.LOCATION_LAZY_CHANGED").putExtra("location", location), 0, 1);
		waitFor("jump-android location ");
		// Country code, admin area and locality are expected joined by slashes in the packet.
		assertTrue(backend.packets.toString(), hasPacket("jump-android location ", "FR/Ile-de-France/Paris"));

		// the same place again is not reported again
		location.setTime(2000);
		// Same coordinates with a later time and start id 2; only the time differs from the first
		// call.
		service.onStartCommand(new Intent("com.evriza.capptain.intent.action.LOCATION_LAZY_CHANGED").putExtra("location", location), 0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The event gives a later packet to wait on before location packets are counted.
		ICapptainService.Stub.asInterface(binder).logPurchase("afterSamePlace", null);
		waitFor("jump-android event ");
		assertEquals(1, countPackets("jump-android location "));
	}

	@Test
	public void pushedReachNotificationIsShownAndItsActionTaken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Waits for the info packet before queuing a message for this app id.
		waitFor("jump-android info ");
		Map<String, String> values = new HashMap<String, String>();
		values.put("campaign", "zones");
		// A notification of type system is expected as a status bar notification rather than
		// inside an activity.
		values.put("payload", "<notifAnnouncement xmlns=\"urn:evriza:ermin:reach:0\"><notification type=\"system\">"
				+ "<title>New zones</title><message>Speed zones updated</message></notification>"
				+ "<action><url>https://zones.example/today</url></action></notifAnnouncement>");
		backend.queueMessage("jump-android", "7", values);
		// The tickle makes the service fetch the queued message; message id 7 appears later as
		// contentid=7.
		backend.tickle(app.getPackageName(), "jump-android");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the notification manager shadow holds exactly one notification.
		waitUntil(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("New zones", notification.extras.getString(Notification.EXTRA_TITLE));
		waitUntil(() -> hasPacket("jump-android reach ", "status=delivered"));
		assertTrue(backend.packets.toString(), hasPacket("jump-android reach ", "status=delivered"));

		// Sending the content intent stands for a tap; idling the main looper lets the started
		// activity be recorded.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("https://zones.example/today"), opened.getData());
		// The displayed status is expected only after the tap; delivered was already sent when the
		// notification was shown.
		waitUntil(() -> hasPacket("jump-android reach ", "status=displayed"));
		assertTrue(backend.packets.toString(), hasPacket("jump-android reach ", "contentid=7"));
	}

	@Test
	public void pushedInAppNotificationIsShownOverTheTrackedActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<TrackedMapActivity> activity = Robolectric.buildActivity(TrackedMapActivity.class).setup();
		waitFor("jump-android info ");
		Map<String, String> values = new HashMap<String, String>();
		values.put("campaign", "zones");
		// Without a type attribute the notification is expected inside the tracked activity's
		// capptain_notification_area.
		values.put("payload", "<notifAnnouncement xmlns=\"urn:evriza:ermin:reach:0\"><notification>"
				+ "<title>New zones</title><message>Speed zones updated</message></notification>"
				+ "<action><url>https://zones.example/map</url></action></notifAnnouncement>");
		backend.queueMessage("jump-android", "8", values);
		backend.tickle(app.getPackageName(), "jump-android");

		// Polls until the notification views have been added to the activity, since they appear
		// asynchronously.
		waitUntil(() -> activity.get().findViewById(R.id.capptain_notification_title) != null);
		TextView title = (TextView) activity.get().findViewById(R.id.capptain_notification_title);
		assertEquals("New zones", title.getText().toString());
		assertEquals(View.VISIBLE, activity.get().findViewById(R.id.capptain_notification_area).getVisibility());

		// a tap on the area takes the content's action
		activity.get().findViewById(R.id.capptain_notification_area).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.get().findViewById(R.id.capptain_notification_area).getVisibility());
		assertEquals(Uri.parse("https://zones.example/map"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void countryFromTheIpLookupIsReportedWithTheNextPacket() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IpCountryServer lookup = new IpCountryServer();
		try {
			// The lookup server answers FR for the loopback address, the address the test requests
			// come from.
			lookup.put("127.0.0.1", "FR");
			// Points the service's country lookup at the local server; commit writes it
			// synchronously.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("capptain_ip_country_url", lookup.getUrl()).commit();
			// the device joins a wifi network: without a carrier country the service looks the country up
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.CONNECTED);
			// The shadow's newInstance leaves the type name unset, so it is set to WIFI by
			// reflection.
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
			// The connectivity broadcast is what triggers the lookup, on a wifi network with no
			// carrier country.
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// the lookup's answer reaches the service on the main thread, after the server counted it
			waitUntil(() -> ReflectionHelpers.getField(service, "ipPlace") != null);
			// Exactly one lookup for one connectivity change.
			assertEquals(1, lookup.lookups.get());
			// The event is the next packet after the country is known; the test expects a location
			// packet ending in FR and a locid field on the event.
			ICapptainService.Stub.asInterface(binder).logPurchase("zoneEntered", null);
			waitUntil(() -> hasPacket("jump-android event ", "name=zoneEntered"));
			assertTrue(backend.packets.toString(), hasPacket("jump-android location ", " FR"));
			assertTrue(backend.packets.toString(), hasPacket("jump-android event ", "locid="));
		} finally {
			// Stops the lookup server on every path, including a failed assertion.
			lookup.stop();
		}
	}

	/**
	 * Counts packets that start with prefix; an empty prefix counts every packet.
	 */
	private int countPackets(String prefix) {
		int n = 0;
		// Locks the list so backend threads cannot append while it is iterated.
		synchronized (backend.packets) {
			for (String p : backend.packets) {
				if (p.startsWith(prefix)) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * True on the first packet starting with prefix that contains part; an empty part matches any
	 * packet with the prefix.
	 */
	private boolean hasPacket(String prefix, String part) {
		synchronized (backend.packets) {
			for (String p : backend.packets) {
				if (p.startsWith(prefix) && p.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * waitUntil does not assert, so the assertion here turns a timeout into a failure listing
	 * every packet received.
	 */
	private void waitFor(String prefix) throws Exception {
		waitUntil(() -> hasPacket(prefix, ""));
		assertTrue(prefix + " in " + backend.packets, hasPacket(prefix, ""));
	}

	/**
	 * Polls for up to 1200 rounds of 25 ms, about 30 seconds of real time, idling the main looper
	 * after each sleep; it returns quietly on timeout, so callers must assert the condition
	 * themselves.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
