package com.evriza.capptain.android.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.evriza.capptain.ConnectionManager;
import com.evriza.capptain.Place;
import com.evriza.capptain.RealTimeLocationManager;
import com.evriza.capptain.ServiceListener;
import com.evriza.capptain.SessionBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Entry point of the library, binds {@link SessionBinder}s to client
 * package names, which in turn handles Capptain sessions for these clients.
 * <p>
 * Fetches and transmits device data to {@link SessionBinder}, like its
 * persistent identifier, carrier name, etc.
 */
public final class CapptainService extends Service implements ServiceListener {
	/**
	 * Contains the package name of client (key), and a session handling binder
	 * instance.
	 */
	Map clients;

	/**
	 * Count of live service instances. It goes up at the start of onCreate, before the
	 * ConnectionManager is built with it, and goes down last in onDestroy.
	 */
	private static int activeInstances;

	ConnectionManager api;

	private boolean started;

	private Bundle deviceInfo;

	private boolean hasWakeLock;

	private WifiManager.WifiLock wifiLock;

	private ConnectivityManager connectivityManager;

	boolean networkConnected;

	Bundle networkInfo;

	private TelephonyManager telephonyManager;

	private String carrierCountry;

	private ConnectivityReceiver connectivityReceiver;

	private LocationManager locationManager;

	private ServiceReceiver shutdownReceiver;

	private final BroadcastReceiver packageReceiver = new PackageReceiver(this);

	/**
	 * Place derived from last known location.
	 */
	Place lastPlace;

	/**
	 * Hash of the key of {@link #lastPlace}.
	 */
	String lastCountryCode;

	/**
	 * Place derived from IP.
	 */
	Place ipPlace;

	/**
	 * Hash of the key of {@link #ipPlace}.
	 */
	String ipCountryCode;

	IpCountryTask ipCountryTask;

	/**
	 * Device identifier.
	 */
	String deviceId;

	private StorageReceiver storageReceiver;

	/**
	 * Contains the package name of closed clients (key), and session handling
	 * binder instance (value).
	 */
	private Map closedClients;

	/**
	 * Posted 30 s after onCreate. It is removed from the main handler as soon as the first client
	 * is created.
	 */
	private Runnable idleCheckTask;

	private boolean locationUpdatesRequested;

	private BroadcastNotifier sessionRegistry;

	private GeocodeTask locationTask;

	/**
	 * Service intent called for location changes.
	 */
	private PendingIntent locationIntent;

	/**
	 * Fix time of the last accepted location. Only a strictly newer fix starts a new geocode.
	 */
	private long lastLocationTime;

	/**
	 * Device info, network state and device ID are built before the ConnectionManager, because the
	 * manager and every SessionBinder receive them at construction. Clients persisted in
	 * preferences are then re-created.
	 */
	@Override
	public final void onCreate() {
		activeInstances++;
		// Only Exception is caught here. A failed assertion is an Error and is not caught by this
		// block.
		try {
			// Check API ID consistency
			Bundle metaData =
					getPackageManager().getServiceInfo(new ComponentName(this, CapptainService.class),
							PackageManager.GET_META_DATA).metaData;
			Assert.assertNotNull("Missing API level and API ID in AndroidManifest.xml", metaData);
			Assert.assertEquals("Declared API level must match service implementation, you MUST correct it in your AndroidManifest.xml",
					24, metaData.getInt("capptain:api:level"));
			Assert.assertEquals("Declared API ID must match service implementation, you MUST correct it in your AndroidManifest.xml",
					"b6a5b1113175bf391e442a8653876b84", metaData.getString("capptain:api:id"));
		} catch (Exception e) {
			// Ignored
		}

		// Set application context
		AppContext.init(getApplicationContext());

		// The maps must exist before updateNetworkState, which may call requestCountryLookup and
		// read clients.
		clients = new HashMap();
		closedClients = new HashMap();

		// Set device info
		deviceInfo = new Bundle();
		deviceInfo.putString("firmwareVersion", Build.VERSION.RELEASE);
		deviceInfo.putInt("androidAPILevel", Build.VERSION.SDK_INT);
		deviceInfo.putString("firmwareName", Build.ID);
		deviceInfo.putString("phoneModel", Build.MODEL);
		deviceInfo.putString("phoneManufacturer", Build.MANUFACTURER);

		// Get locale
		Locale locale = Locale.getDefault();
		deviceInfo.putString("locale", locale.getLanguage());

		// Get time zone offset
		TimeZone timeZone = TimeZone.getDefault();
		// getOffset returns milliseconds including daylight saving. For example, 3600000 / 60 /
		// 1000 gives 60 minutes.
		int offset = timeZone.getOffset(System.currentTimeMillis()) / 60 / 1000;
		deviceInfo.putInt("timeZoneOffset", offset);

		// Get screen size
		try {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int width, height;
			// Rotation values 1 and 3 are the 90 and 270 degree rotations.
			switch (display.getRotation()) {
				case 1:
				case 3:
					// Rotated display
					width = display.getWidth();
					height = display.getHeight();
					break;
				default:
					// Natural orientation
					height = display.getWidth();
					width = display.getHeight();
			}
			// Reported in the display's natural orientation
			deviceInfo.putString("screenSize", height + "x" + width);
		} catch (Throwable t) {
			// Screen size unavailable
		}

		// Service package
		deviceInfo.putString("servicePackage", AppContext.getContext().getPackageName());
		deviceInfo.putString("serviceVersion", "2.4.1");

		// Telephony manager
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// Connectivity manager
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// Needs telephonyManager and connectivityManager set above. It must run before the
		// ConnectionManager is created, which receives networkConnected.
		updateNetworkState();

		deviceId = resolveDeviceId();

		// Initialize broadcast intent API
		sessionRegistry = new BroadcastNotifier();

		// Create Capptain connection
		api = new ConnectionManager(deviceId, activeInstances, sessionRegistry);
		api.setNetworkAvailable(networkConnected);

		// Check permission
		hasWakeLock =
				checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
		// The wifi lock is created only with WAKE_LOCK granted. onDestroy releases it under the
		// same flag.
		if (hasWakeLock) {
			// Keep the wifi on during device sleep
			WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "capptain-service");
			if (hasWakeLock && !wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		}

		// Monitor changes in connectivity state
		connectivityReceiver = new ConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Location manager
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Configure real time location service
		RealTimeLocationManager.getInstance().setDeviceId(deviceId);

		// Receive phone shutdown info
		shutdownReceiver = new ServiceReceiver(this);
		registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

		// Monitor installation and uninstallation of apps
		IntentFilter packageIntentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageIntentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageIntentFilter);

		// Re-instate previously persisted sessions
		SharedPreferences prefs = getSharedPreferences(CapptainService.class.getName(), MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		// Each key is a client package name. A package that can no longer be resolved has its key
		// dropped.
		for (String key : prefs.getAll().keySet()) {
			SessionBinder client = getOrCreateClient(key);
			if (client != null) {
				// Install/update persisted session
				Intent persistIntent = new Intent(this, CapptainService.class);
				// Registering and then unregistering lets the binder install its persisted session
				// without staying bound.
				client.registerIntent(persistIntent);
				client.unregisterIntent(persistIntent);
			} else {
				// No session to persist
				prefEditor.remove(key);
			}
		}
		// All stale keys are removed in one synchronous write.
		prefEditor.commit();

		idleCheckTask = new IdleCheckTask(this);

		// Give 30 secs to start a session
		AppContext.getMainHandler().postDelayed(idleCheckTask, 30000);
	}

	@Override
	public final void onDestroy() {
		// Undoes onCreate. Every receiver registered there is unregistered here. The storage
		// receiver may already be gone, so it goes through the null-checking helper.
		if (ipCountryTask != null) {
			ipCountryTask.cancel(true);
			ipCountryTask = null;
		}

		stopLocationUpdates();

		// Disconnect all sessions
		for (Iterator i = clients.values().iterator(); i.hasNext();) {
			SessionBinder client = (SessionBinder) i.next();
			client.kill();
		}

		// Free resources
		clients.clear();
		closedClients.clear();

		// Disconnect Capptain API connection
		api.kill();

		// Stop monitoring connectivity state
		unregisterReceiver(connectivityReceiver);

		// Stop receiving shut down intent
		unregisterReceiver(shutdownReceiver);

		// Stop monitoring app install/uninstall
		unregisterReceiver(packageReceiver);

		// Just in case external storage never got mounted
		unregisterStorageReceiver();

		// Prevent wakelock leaks
		if (hasWakeLock) wifiLock.release();

		// Free resources
		JidResolver.shutdown();

		// Done last, mirroring the increment at the start of onCreate.
		activeInstances--;
	}

	/**
	 * Start intents are lazy location updates from the PendingIntent, real-time locations, or
	 * otherwise crash reports keyed by the data URI host. A null intent returns without setting
	 * started.
	 */
	@Override
	public final void onStart(Intent intent, int startId) {
		new StringBuilder("Service onStart(startId=").append(startId).append(", intent=").append(intent).append(")");

		if (intent == null) return;

		if ("com.evriza.capptain.intent.action.LOCATION_LAZY_CHANGED".equals(intent.getAction())) {

			Location location = (Location) intent.getParcelableExtra("location");

			if (location != null) handleLocationChange(location);
		} else if ("com.evriza.capptain.intent.action.LOCATION_REAL_TIME_CHANGED".equals(intent.getAction())) {

			Location location = (Location) intent.getParcelableExtra("location");

			if (location != null) {
				RealTimeLocationManager.getInstance().onLocation(location);
			}
		} else {
			// This is a crash report
			String packageName = getPackageFromIntent(intent);
			if (packageName != null) {
				SessionBinder client = getOrCreateClient(packageName);
				if (client != null) {
					String crashType = intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_TYPE");
					String crashStackTrace =
							intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_STACK_TRACE");
					String crashLocation =
							intent.getStringExtra("com.evriza.capptain.intent.extra.CRASH_LOCATION");

					// A crash is reported only with both type and stack trace. The crash location
					// may be null.
					if ((crashType != null) && (crashStackTrace != null)) {

						// Temporarily bind this client while reporting the crash
						Intent persistTransient = new Intent(this, CapptainService.class);
						client.registerIntent(persistTransient);

						client.reportCrash(crashType, crashLocation, crashStackTrace);

						// Immediately stop binding to allow the service to stop
						// itself
						client.unregisterIntent(persistTransient);
					}
				}
			}
		}
		// Set so that onBind does not call startService again.
		started = true;
	}

	/**
	 * Returns null, refusing the bind, when the intent has no package host or the package cannot
	 * be resolved. The first accepted bind also starts the service, so it outlives unbinding until
	 * stopSelf.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		new StringBuilder("Service onBind(").append(intent).append(")");

		SessionBinder client = null;

		// Get Capptain client
		String packageName = getPackageFromIntent(intent);
		if (packageName != null) {
			client = getOrCreateClient(packageName);
			if (client != null) client.registerIntent(intent);
		}

		if (client != null) {

			if (!started) startService(new Intent(this, CapptainService.class));

			// Look up the country once the first client is bound
			if (clients.size() == 1) requestCountryLookup();

			sessionRegistry.resendConnected(client.getPackageName());
		}

		return client;
	}

	/**
	 * Only resumes existing clients and never creates one.
	 */
	@Override
	public final void onRebind(Intent intent) {
		new StringBuilder("Service onRebind(").append(intent).append(")");

		// Resume Capptain API
		String packageName = getPackageFromIntent(intent);
		if (packageName != null) {
			SessionBinder client = (SessionBinder) clients.get(packageName);
			if (client != null) {
				client.registerIntent(intent);

				sessionRegistry.resendConnected(packageName);
			}
		}
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		new StringBuilder("Service onUnbind(").append(intent).append(")");

		String packageName = getPackageFromIntent(intent);
		if (packageName != null) {
			SessionBinder client = (SessionBinder) clients.get(packageName);
			if (client != null) client.unregisterIntent(intent);
		}

		// Allow future rebind through onRebind(Intent)
		return true;
	}

	/**
	 * The client is the host of the data URI. For example, a URI with host "com.example.app" gives
	 * that package name. Null when there is no data; intent must be non-null.
	 */
	private static String getPackageFromIntent(Intent intent) {
		// Parse app ID from intent URI
		Uri data = intent.getData();
		return (data == null) ? null : data.getHost();
	}

	/**
	 * Returns null when the package is not installed or the package manager throws. Nothing is
	 * cached then, so a later call tries again.
	 */
	private SessionBinder getOrCreateClient(final String packageName) {
		SessionBinder client = (SessionBinder) clients.get(packageName);

		if (client == null) {

			String packageSignature;
			try {
				packageSignature = AppContext.getPackageSignature(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				new StringBuilder().append(packageName).append(" not installed on phone, returning null binder");
				return null;
			} catch (RuntimeException e) {
				new StringBuilder().append(packageName)
						.append(" : package manager crashed, could not verify install, returning null binder");
				return null;
			}

			client =
					new SessionBinder(packageName, packageSignature, deviceId, deviceInfo, networkInfo, api, this);
			clients.put(packageName, client);

			// Once any client exists, the idle check must not stop the service.
			AppContext.getMainHandler().removeCallbacks(idleCheckTask);

			// Place from location available
			if (lastPlace != null) client.setLocation(lastPlace, lastCountryCode);

			// Place from IP available
			if (ipPlace != null) client.setPendingLocation(ipPlace, ipCountryCode);
		}

		return client;
	}

	/**
	 * An MD5 of brand, model and ANDROID_ID is used only when the ID passes the checks below and
	 * the Play Store package is installed. Otherwise the UUID comes from the external storage
	 * file, then from preferences, then a fresh random one.
	 */
	private String resolveDeviceId() {
		String androidId;

		if (!android.os.Build.MODEL.equals("google_sdk")) {
			androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			// Reset Android ID emulator
			androidId = null;
		}

		if ("dead00beef".equals(androidId)) {
			// Reset Android ID emulator
			androidId = null;
		}

		if ("9774d56d682e549c".equals(androidId)) {
			// Reset Android ID for broken devices
			androidId = null;
		}

		// Check Google's code existence
		if (androidId != null) {
			try {
				getPackageManager().getPackageInfo("com.android.vending", 0);
			} catch (PackageManager.NameNotFoundException e) {
				// No Google Play
				androidId = null;
			} catch (RuntimeException e) {
				// Package manager failure
				androidId = null;
			}
		}

		// Generate UUID if no Android ID
		String deviceId;
		// The hash input uses Build.BRAND. Changing any part of it changes the ID on every device.
		if (androidId != null) {

			// md5 of manufacturer & model & androidId
			deviceId = Md5Hasher.md5Hex(Build.BRAND + Build.MODEL + androidId);

		} else {

			File deviceIdFile = getDeviceIdFile();
			String persistedId = readDeviceIdFile(deviceIdFile);

			if (persistedId == null) {

				// Generate random UUID, persist in memory and if possible in
				// external storage
				deviceId = UUID.randomUUID().toString();

				persistedId = writeDeviceIdFile(deviceId, deviceIdFile);
			} else {
				// Replaced by persistedId below.
				deviceId = null;
			}

			// Save the generated/read deviceID in prefs, or retrieve a
			// previous one
			SharedPreferences prefs = getSharedPreferences("capptain.deviceid", MODE_PRIVATE);
			// The external file could not be read or written. A preference from an earlier launch
			// wins over the new UUID, and the file is retried on the next mount.
			if (persistedId == null) {
				String savedId = prefs.getString("deviceID", null);
				if (savedId == null) {
					// No previous one, save the generated deviceId
					saveDeviceIdPreference(deviceId, prefs);
				} else {
					deviceId = savedId;
				}

				// Register for the external storage to be mounted to persist
				// the deviceId later
				IntentFilter storageFilter =
						new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
				storageFilter.addDataScheme("file");
				storageReceiver = new StorageReceiver(this);
				registerReceiver(storageReceiver, storageFilter);

			} else {
				// Persist the deviceId of the external storage in
				// preferences
				saveDeviceIdPreference(persistedId, prefs);
				deviceId = persistedId;
			}
		}

		return deviceId;
	}

	/**
	 * Path at the root of external storage, outside the app's private data.
	 */
	static File getDeviceIdFile() {
		return new File(Environment.getExternalStorageDirectory() + "/.genemoid");
	}

	/**
	 * @return Existing deviceId read from the filesystem, null in case of
	 *         error.
	 */
	static String readDeviceIdFile(final File deviceIdFile) {
		String deviceId;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(deviceIdFile));
			deviceId = reader.readLine();
			reader.close();

			// Check UUID format
			if (deviceId == null || !deviceId.matches("[a-f0-9]{8}-([a-f0-9]{4}-){3}[a-f0-9]{12}")) {
				throw new IOException(deviceId + " is not a 128bits UUID");
			}
		} catch (IOException e) {
			// No valid device ID saved in external storage
			new StringBuilder("Could not read generated deviceID in ").append(deviceIdFile.getName());
			deviceId = null;
		}
		return deviceId;
	}

	/**
	 * @return DeviceId code if successfully persisted, or null in case of
	 *         failure.
	 */
	static String writeDeviceIdFile(String deviceId, final File deviceIdFile) {
		try {
			deviceIdFile.createNewFile();

			// Will only work when the SD card is mounted
			FileWriter out = new FileWriter(deviceIdFile);
			out.write(deviceId);
			out.close();
			// Persisted on external storage
			new StringBuilder("Saved generated deviceID in ").append(deviceIdFile.getName());
		} catch (IOException e) {
			deviceId = null;
			new StringBuilder("Could not save generated deviceID in ").append(deviceIdFile.getName());
		}
		return deviceId;
	}

	/**
	 * commit writes synchronously.
	 */
	static void saveDeviceIdPreference(String deviceId, SharedPreferences prefs) {
		prefs.edit().putString("deviceID", deviceId).commit();
	}

	final void unregisterStorageReceiver() {
		if (storageReceiver != null) {
			unregisterReceiver(storageReceiver);
			storageReceiver = null;
		}
	}

	/**
	 * networkInfo is replaced by a new Bundle rather than mutated, so ConnectivityReceiver can
	 * compare old and new. networkType is always set. Subtype and carrier keys are set only when
	 * non-empty. A missing carrier country triggers the IP lookup.
	 */
	final void updateNetworkState() {
		// Get network info
		NetworkInfo networkInfo0 = connectivityManager.getActiveNetworkInfo();
		new StringBuilder("Active network info=").append(networkInfo0);

		// Update connection state
		networkConnected = (networkInfo0 != null)
				&& (networkInfo0.getState() == NetworkInfo.State.CONNECTED);

		networkInfo = new Bundle();

		if (!networkConnected) {
			networkInfo.putString("networkType", "NONE");
		} else {
			String typeName = networkInfo0.getTypeName();
			networkInfo.putString("networkType", typeName);

			if (!"WIFI".equals(typeName) && !"WIMAX".equals(typeName)) {
				String subtypeName = networkInfo0.getSubtypeName();

				if ((subtypeName != null) && (subtypeName.length() > 0)) {
					networkInfo.putString("networkSubtype", networkInfo0.getSubtypeName());
				}
			}
		}

		// Send carrier name
		String carrierName0 = telephonyManager.getNetworkOperatorName();
		if (!TextUtils.isEmpty(carrierName0)) networkInfo.putString("carrierName", carrierName0);

		carrierCountry = telephonyManager.getNetworkCountryIso();
		if (!TextUtils.isEmpty(carrierCountry))
			networkInfo.putString("carrierCountry", carrierCountry);
		else
			requestCountryLookup();
	}

	/**
	 * Needs no carrier country, a connected network, no IP place yet and at least one client. A
	 * non-null task keeps this to one lookup at a time.
	 */
	private void requestCountryLookup() {
		if (TextUtils.isEmpty(carrierCountry) && networkConnected && ipPlace == null
				&& !clients.isEmpty() && (ipCountryTask == null)) {
			// Get country info with an HTTP request
			ipCountryTask = new IpCountryTask(this);
			ipCountryTask.execute(new Void[0]);
		}
	}

	/**
	 * Does nothing unless updates were requested, so repeated calls are harmless.
	 */
	private void stopLocationUpdates() {
		if (locationUpdatesRequested) {
			locationUpdatesRequested = false;

			if (locationIntent != null) {
				locationIntent.cancel();
				locationManager.removeUpdates(locationIntent);
				locationIntent = null;
			}

			if (locationTask != null) {
				locationTask.cancel(true);
				locationTask = null;
			}
		}
	}

	/**
	 * Cancelling the previous task keeps a stale result from reaching onPostExecute.
	 */
	private void handleLocationChange(Location location) {
		// Check if location changed
		if (location.getTime() > lastLocationTime) {
			lastLocationTime = location.getTime();
			new StringBuilder("New location: ").append(location);

			if (locationTask != null) {
				locationTask.cancel(true);
			}
			locationTask = new GeocodeTask(this);
			locationTask.execute(new Location[] { location });
		}
	}

	/**
	 * Location updates are on while any client not in closedClients has location reporting
	 * enabled.
	 */
	private void updateLocationUpdates() {
		// Check if location reporting should be disabled or enabled
		boolean enabled = false;
		for (Iterator i = clients.values().iterator(); i.hasNext();) {
			SessionBinder client = (SessionBinder) i.next();
			if (!closedClients.containsKey(client.getPackageName())
					&& client.isLocationReportEnabled()) {
				enabled = true;
				break;
			}
		}

		if (enabled) {

			if (!locationUpdatesRequested) {
				locationUpdatesRequested = true;

				// The flag stays true even when permission or provider is missing, so this is
				// tried once until updates are stopped.
				if ((checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
						&& (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)) {
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) handleLocationChange(location);

					// Request updates
					Intent intent = new Intent(this, CapptainService.class);
					intent.setAction("com.evriza.capptain.intent.action.LOCATION_LAZY_CHANGED");
					locationIntent = PendingIntent.getService(this, 0, intent, 0);
					// At most every 10 minutes (600000 ms) or after 1000 m of movement. Fixes
					// arrive in onStart as LOCATION_LAZY_CHANGED.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000,
							1000f, locationIntent);
				}
			}
		} else
			stopLocationUpdates();
	}

	/**
	 * sender must be the binder registered for its package. Closed clients stay in clients, so the
	 * sizes match only when every client is closed.
	 */
	@Override
	public final void onBinderClosed(SessionBinder sender) {

		new StringBuilder("onBinderClosed: ").append(sender.getPackageName());

		String packageName = sender.getPackageName();
		Assert.assertEquals(sender, (SessionBinder) clients.get(packageName));
		this.closedClients.put(packageName, sender);

		updateLocationUpdates();

		if (clients.size() == closedClients.size()) {

			// All sessions closed, kill service
			stopSelf();
		}
	}

	/**
	 * A reopened binder must be the one recorded as closed.
	 */
	@Override
	public final void onBinderReopened(SessionBinder sender) {
		// Pending closing cancelled
		Assert.assertEquals(sender, (SessionBinder) closedClients.remove(sender.getPackageName()));
	}

	@Override
	public final void onClientsChanged() {
		updateLocationUpdates();
	}

	@Override
	protected final void finalize() {
		new StringBuilder("finalize() ").append(this);
	}
}
