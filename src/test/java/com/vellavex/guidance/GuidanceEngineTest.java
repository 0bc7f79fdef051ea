package com.vellavex.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.vellavex.maplib.HybridMode;
import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;
import com.priretia.routing.model.Waypoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GuidanceEngineTest {

    /**
     * Each test gets fresh app, data, log and config directories; several tests read log files
     * back from this root.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private GuidanceServerStandIn server;
    private AndroidGuidanceApi api;
    /**
     * Copy-on-write lists let the test iterate or print them in assertions while callbacks may
     * still be appending from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final List<GuidanceStatus> updates = new CopyOnWriteArrayList<GuidanceStatus>();
    /**
     * Set by the device's startup and cleared by its shutdown; stays null until the api starts the
     * device, so calling fix earlier would throw a NullPointerException.
     */
    private volatile SensorListener gps;

    /**
     * Records lifecycle callbacks and errors as strings in events and each status in updates;
     * tests match exact strings such as "setupFailed " plus the error.
     */
    private final SearchTask task = new SearchTask() {
        public void onGuidanceChanged(GuidanceStatus status) { updates.add(status); }
        public void onSetupFailed(GuidanceAPIError error) { events.add("setupFailed " + error); }
        public void onRouteFailed(GuidanceAPIError error) { events.add("routeFailed " + error); }
        public void onWaitingForGPS() { events.add("waitingForGPS"); }
        public void onRouteRequested() { events.add("routeRequested"); }
        public void onRouteAvailable() { events.add("routeAvailable"); }
        public void onReroute() { events.add("reroute"); }
        public void onDestinationReached() { events.add("destinationReached"); }
    };

    /**
     * The api hands its listener to startup; fix then pushes fixes straight into that listener.
     */
    private final GpsDevice device = new GpsDevice() {
        public void startup(SensorListener listener) { gps = listener; }
        public void shutdown() { gps = null; }
    };

    @Before
    public void setUp() throws Exception {
        // the host plays every prompt in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Built before configure because configure writes the server's port into the settings.
        server = new GuidanceServerStandIn();
        api = new AndroidGuidanceApi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        api.shutdown();
        server.stop();
    }

    /**
     * Kept so a test can pass the very same settings object to a second configure call.
     */
    private SearchResultAdapter config;

    /**
     * TemporaryFolder.newFolder fails if the folder already exists, so this runs at most once per
     * test; the config directory uses mkdirs instead so a test may create it first.
     */
    private void configure(Map<String, String> override) throws Exception {
        config = new SearchResultAdapter();
        config.setApplicationDir(tmp.newFolder("app"));
        config.setDataDir(tmp.newFolder("data"));
        config.setLogDir(tmp.newFolder("log"));
        config.setConfigDir(new File(tmp.getRoot(), "config"));
        config.getConfigDir().mkdirs();
        config.setGuidanceHost("127.0.0.1");
        config.setGuidancePort(String.valueOf(server.getPort()));
        api.configure(config, override, task);
    }

    /**
     * Returns a new map on each call, so a second configure receives equal overrides in a
     * different object.
     */
    private static Map<String, String> onboard() {
        Map<String, String> override = new HashMap<String, String>();
        override.put("guidance.onboard.only", "true");
        override.put("tts.onboard.only", "true");
        return override;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each
     * round so posted callbacks run; the failure message includes the recorded events.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out, events: " + events, condition.getAsBoolean());
    }

    /** one fix per call, one second apart, heading north */
    private long time = 1000000000000L;
    /**
     * The first call stamps 1000000001000 ms, the next 1000000002000 ms; idling before and after a
     * 30 ms sleep delivers work that other threads post to the main looper in response.
     */
    private void fix(double lat, double lon) throws InterruptedException {
        SensorInfo info = new SensorInfo();
        info.timestamp = time += 1000;
        info.latitude = lat;
        info.longitude = lon;
        info.speed = 14;
        info.heading = 0;
        info.hasHeading = true;
        info.hasPosition = true;
        info.horizEpe = 5;
        info.numSats = 8;
        gps.onSensorInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** configured onboard, tracking the test's GPS device until it is started */
    private void startTracking() throws Exception {
        configure(onboard());
        TrackingRequest request = new TrackingRequest();
        request.setMode(PositionMode.EXTERNAL_GPS);
        request.setDevice(device);
        api.startTracking(request);
        // Returns only once the api has started the device and handed over its listener.
        waitFor(() -> gps != null);
    }

    /**
     * Both positioning modes share this destination, origin and route settings; tests vary only
     * the mode.
     */
    private GuidanceRequest request(PositionMode mode) {
        GuidanceRequest request = new GuidanceRequest();
        request.setMode(mode);
        request.setDevice(device);
        request.setRoute(new Waypoint(13.40, 52.52, "Destination"));
        request.setOrigin(new GpsFix(52.51, 13.40, 0));
        request.setUnits(Units.METRIC);
        request.setRouteMode(RouteMode.CAR);
        request.setRouteOptions(EnumSet.of(RouteOption.FASTEST));
        request.setLocale("en-US");
        request.setRouteHybridMode(HybridMode.HYBRID);
        request.setTtsHybridMode(HybridMode.HYBRID);
        return request;
    }

    @Test
    public void guidesFromConfigureToDestination() throws Exception {
        configure(Collections.<String, String>emptyMap());
        api.startGuidance(request(PositionMode.EXTERNAL_GPS));

        waitFor(() -> events.contains("routeAvailable"));
        assertEquals(1, server.accounts.size());

        // Latitudes 52.5100, 52.5102 up to 52.5108, about 22 m apart, moving north from the
        // origin.
        for (int i = 0; i < 5; i++)
            fix(52.51 + i * 0.0002, 13.40);
        waitFor(() -> !updates.isEmpty() && updates.get(updates.size() - 1).hasPrompt());
        GuidanceStatus status = updates.get(updates.size() - 1);
        assertTrue(status.getDistanceToDestination() > 1000);

        // leave the route sideways
        for (int i = 1; i <= 6; i++)
            fix(52.511, 13.40 + i * 0.002);
        // Six fixes step east from longitude 13.402 to 13.412; at this latitude 0.012 degrees is
        // roughly 0.8 km.
        waitFor(() -> events.contains("reroute"));

        // Up to 40 fixes in 0.00005 degree steps, from 52.5195 to 52.52145; the loop stops feeding
        // as soon as arrival is recorded.
        for (int i = 0; i < 40 && !events.contains("destinationReached"); i++)
            fix(52.5195 + i * 0.00005, 13.40);
        waitFor(() -> events.contains("destinationReached"));
    }

    /**
     * Without a route, fixes only produce status updates; for example 52.5102 degrees becomes
     * latitudeE6 52510200, within 10 for rounding, and no event is raised.
     */
    @Test
    public void tracksThePositionWithoutRoute() throws Exception {
        startTracking();
        fix(52.51, 13.40);
        fix(52.5102, 13.40);
        waitFor(() -> updates.size() >= 2);
        assertEquals(52510200, updates.get(updates.size() - 1).getPosition().latitudeE6, 10);
        assertTrue(events.isEmpty());
    }

    /**
     * Passes the same settings object and equal overrides; a null listener afterwards would mean
     * the device was shut down.
     */
    @Test
    public void configuringAgainWithTheSameSettingsKeepsTracking() throws Exception {
        startTracking();
        api.configure(config, onboard(), task);
        assertNotNull(gps);
    }

    /**
     * The log is read only after stopTracking; Java prints 13.40 as 13.4, hence the searched text.
     */
    @Test
    public void writesSensorLogOfExternalPositions() throws Exception {
        startTracking();
        fix(52.51, 13.40);
        fix(52.5102, 13.40);
        api.stopTracking();
        File[] logs = new File(tmp.getRoot(), "log").listFiles((dir, name) -> name.startsWith("sensorlog_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.contains(",52.51,13.4,"));
    }

    /**
     * No fixes are fed here: the api moves along the route by itself, and the test waits until the
     * latitude has passed 52510100, 100 microdegrees north of the origin.
     */
    @Test
    public void simulatesDrivingAlongTheRoute() throws Exception {
        configure(onboard());
        GuidanceRequest request = request(PositionMode.SIMULATION);
        request.setSimulationSpeed(100);
        api.startGuidance(request);
        waitFor(() -> events.contains("routeAvailable"));
        waitFor(() -> updates.size() >= 3 && updates.get(updates.size() - 1).getPosition().latitudeE6 > 52510100);
    }

    /**
     * Creates the config directory with its logging.properties before configure; configure's
     * mkdirs accepts the existing directory.
     */
    @Test
    public void logsBatteryAndConnectivity() throws Exception {
        File config = tmp.newFolder("config");
        Files.write(new File(config, "logging.properties").toPath(), "log.file=diag.log\nbattery=D\nconnectivity=I\n".getBytes());
        configure(onboard());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sends the connectivity broadcast with the current network info so the configured
        // connectivity logging has something to write.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
        shadowOf(Looper.getMainLooper()).idle();
        // Shut down before reading diag.log, whose name comes from the log.file property above.
        api.shutdown();
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "log/diag.log").toPath()));
        assertTrue(log, log.contains("Battery:") && log.contains("Network Info"));
    }

    @Test
    public void switchesAudioOffAndOn() throws Exception {
        configure(onboard());
        assertTrue(api.isAudioEnabled());
        api.setAudioEnabled(false);
        assertFalse(api.isAudioEnabled());
        // Disabling twice in a row leaves audio off.
        api.setAudioEnabled(false);
        assertFalse(api.isAudioEnabled());
        api.setAudioEnabled(true);
        assertTrue(api.isAudioEnabled());
    }

    @Test
    public void reportsRefusedRegistration() throws Exception {
        server.refuseRegistrations();
        configure(onboard());
        api.startGuidance(request(PositionMode.EXTERNAL_GPS));
        waitFor(() -> !events.isEmpty());
        // List equality fails on any extra event, so refused registration must stop the flow
        // before a route is requested or GPS is awaited.
        assertEquals(Collections.singletonList("setupFailed " + GuidanceAPIError.SETUP_FAILED_REGISTRATION_ACCESS_DENIED), events);
    }
}
