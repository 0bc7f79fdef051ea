/*
 * Robolectric tests of the route guidance singleton, run against a guidance server opened on the
 * port the app's configuration names. Each test starts from an initialized application and
 * registers listeners that collect the guidance's states and the tracks it hands on. The route
 * tests also wrap the application's engine in a recording proxy. Each test then starts a route and
 * polls with waitFor until the expected state or output appears. The collected lists are filled by
 * guidance callbacks while the test thread reads them. Each test stops its server in a finally
 * block, and the After method destroys the guidance instance.
 */
package com.fenlerix.android.jump.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;
import com.fenlerix.android.jump.view.component.NavCalculating;
import com.fenlerix.android.jump.view.component.NavPanel;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.priretia.routing.model.Waypoint;
import com.rennorex.location.LatLon;
import com.vellavex.guidance.GuidanceServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CoyoteGuidanceTest {

    /**
     * States in the order the guidance reports them, copy-on-write because callbacks may add while
     * the test thread reads and prints the list.
     */
    private final List<GuidanceState> states = new CopyOnWriteArrayList<>();
    /**
     * Each track the guidance hands on: its point list, or the text "while rerouting" when
     * guidance.currentRoute.isRouteActive() was true at that moment, so a test can tell the two
     * apart.
     */
    private final List<Object> tracks = new CopyOnWriteArrayList<>();

    @Before
    public void initializedApplication() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, for the parameters to load;
        // initialize is called afterwards whether or not they appeared.
        for (int i = 0; i < 500 && CoyoteApplication.getInstance().getParameters() == null; i++) {
            Thread.sleep(10);
        }
        CoyoteApplication.getInstance().initialize();
        // Grants fine location on the Robolectric application so location requests made by the
        // code under test are not refused for lack of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the host plays every prompt in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stop() {
        // Destroys the guidance singleton after each test, then idles the main looper so work
        // posted during teardown runs before the next test.
        CoyoteGuidance.destroy();
        ShadowLooper.idleMainLooper();
        // Resets the JVM-wide default uncaught-exception handler to null, so no handler set while
        // the test ran outlives it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper and then sleeping 20 ms, about ten seconds
        // in all; main-thread callbacks only run during these idles.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked once more after the loop; on a timeout the failure message lists every state
        // seen so far.
        assertTrue("states: " + states, condition.getAsBoolean());
    }

    /** the guidance server stand-in on the port the app's setting names */
    private static GuidanceServerStandIn server() throws java.io.IOException {
        // The port is read from the config_guidance_port string resource and parsed as an int, so
        // a non-numeric value throws NumberFormatException here.
        return new GuidanceServerStandIn(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.config_guidance_port)));
    }

    /** ahead on the recorded track that the application plays (traj.bin, heading north-east) */
    private static final Waypoint AHEAD = new Waypoint(2.3576, 48.8620, "Destination");

    /**
     * Destination latitude of each calculateRoute call the proxy sees, in call order.
     */
    private final List<Double> destinationLatitudes = new CopyOnWriteArrayList<>();

    /** the alert engine, keeping the tracks the app hands it */
    private List<String> engineTracks() {
        CoyoteApplication app = CoyoteApplication.getInstance();
        CoyoteServiceFacade engine = app.getEngine();
        List<String> engineTracks = new CopyOnWriteArrayList<>();
        // Replaces the application's private engine field with a dynamic proxy over
        // CoyoteServiceFacade. Every call is forwarded to the engine that was there before, so
        // results are unchanged, but calculateRoute calls are recorded first.
        ReflectionHelpers.setField(app, "engine", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CoyoteServiceFacade.class}, (proxy, method, args) -> {
                    if (method.getName().equals("calculateRoute")) {
                        // Arguments are read by position: the second is the destination LatLon,
                        // the first a list of route points, and the third is printed as text. A
                        // call with third argument Destination and a 42-point list is recorded as
                        // "Destination 42".
                        destinationLatitudes.add(((LatLon) args[1]).latitude);
                        engineTracks.add(args[2] + " " + ((List<?>) args[0]).size());
                    }
                    return method.invoke(engine, args);
                }));
        // The list is fed only by this proxy; calling engineTracks again would wrap this proxy in
        // a second one, and both would record.
        return engineTracks;
    }

    /** the started guidance, keeping its states and the tracks it hands on */
    private CoyoteGuidance guidance() {
        CoyoteGuidance guidance = CoyoteGuidance.getInstance();
        // Listeners are added before start, so nothing reported from start onwards is missed.
        guidance.addStateListener(states::add);
        // the status the guidance is handling when it hands on a track
        guidance.addTrackListener(points -> tracks.add(guidance.currentRoute.isRouteActive() ? "while rerouting" : points));
        guidance.start();
        return guidance;
    }

    @Test
    public void routeWaitsForAPositionThenRunsOnTheGuidanceServer() throws Exception {
        GuidanceServerStandIn server = server();
        try {
            List<String> engineTracks = engineTracks();
            CoyoteGuidance guidance = guidance();
            guidance.startRoute(AHEAD, null);
            // Checked right after startRoute with no looper idle in between, so the waiting state
            // must be set synchronously.
            assertEquals(GuidanceState.WAITING_FOR_POSITION, guidance.getState());
            // No fix is simulated here: positions come from the recorded track, and the wait ends
            // once RUNNING has been reported at least once.
            waitFor(() -> states.contains(GuidanceState.RUNNING));
            // server.accounts must hold exactly one entry once the route runs.
            assertEquals(1, server.accounts.size());
            // CALCULATING_ROUTE must sit at an earlier position in the state list than the first
            // RUNNING.
            assertTrue(states.toString(), states.indexOf(GuidanceState.CALCULATING_ROUTE) < states.indexOf(GuidanceState.RUNNING));
            // the first route reaches the map track and the alert engine without a reroute
            waitFor(() -> !tracks.isEmpty());
            assertTrue(tracks.toString(), tracks.get(0) instanceof List && !((List<?>) tracks.get(0)).isEmpty());
            // The engine's record must read "Destination" followed by the same point count as the
            // map track, which ties both hand-offs to one route.
            assertEquals("Destination " + ((List<?>) tracks.get(0)).size(), engineTracks.get(0));
            // The destination given to the engine keeps the waypoint's latitude to within a
            // millionth of a degree.
            assertEquals(AHEAD.latitude(), destinationLatitudes.get(0), 1e-6);
            assertTrue(guidance.isNavigating());
        } finally {
            server.stop();
        }
    }

    /**
     * Source of the elapsed-realtime stamps of simulated fixes; JUnit creates a new test instance
     * for each test, so it starts at zero in each one.
     */
    private long seconds;

    /** a device GPS fix a second, 20 m/s on the given bearing */
    private Location fix(double latitude, double longitude, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setSpeed(20f);
        fix.setBearing(bearing);
        fix.setTime(System.currentTimeMillis());
        // Pre-increment stamps the first fix at 1 s of elapsed time, the next at 2 s, and so on.
        // This gives the one-second spacing that the 20 m steps below assume, whatever the real
        // time between calls.
        fix.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(++seconds));
        return fix;
    }

    @Test
    public void leavingTheRouteRunsTheServersNewRoute() throws Exception {
        // the start puts the bundled debug track in place; without it the device GPS is used
        assertTrue(new java.io.File(CoyoteApplication.getDebugTrackPath()).delete());
        // Fixes are fed through Robolectric's shadow of the location service, with the GPS
        // provider enabled so simulated fixes are delivered.
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GuidanceServerStandIn server = server();
        try {
            List<String> engineTracks = engineTracks();
            CoyoteGuidance guidance = guidance();
            // Longitude comes first: the loop below starts at latitude 45.70, longitude 4.85, due
            // south of this destination at 45.76.
            guidance.startRoute(new Waypoint(4.85, 45.76, "Lyon"), null);
            // north towards Lyon on the route, then east off it until the server's new route runs
            double latitude = 45.70, longitude = 4.85;
            // Ends early once the engine has seen two calculateRoute calls, the first route and
            // the new one, and otherwise after 80 fixes sent 200 ms apart.
            for (int i = 0; i < 80 && engineTracks.size() < 2; i++) {
                if (i < 20) {
                    // 0.00018 degrees of latitude is about 20 m, one second at the fix's 20 m/s.
                    // Twenty such steps cover about 400 m north, still short of the destination
                    // 0.06 degrees away.
                    latitude += 0.00018;
                } else {
                    // Near latitude 45.7 a degree of longitude is about 78 km, so 0.00026 degrees
                    // is again about 20 m per fix, heading east with bearing 90.
                    longitude += 0.00026;
                }
                gps.simulateLocation(fix(latitude, longitude, i < 20 ? 0f : 90f));
                ShadowLooper.idleMainLooper();
                Thread.sleep(200);
            }
            // The server's received log, printed as text, must contain nmeaRequest2; on failure
            // the whole log is shown.
            assertTrue(server.received.toString(), server.received.toString().contains("nmeaRequest2"));
            assertTrue(states.toString(), states.contains(GuidanceState.REROUTING));
            // the new route is handed on once the router runs it, not while it reroutes
            assertTrue(engineTracks.toString(), engineTracks.size() >= 2);
            // Index 1 is the rerouted track. It must be a point list, not the marker recorded
            // while the route was active, and the engine's second record must name Lyon with the
            // same number of points.
            assertTrue(tracks.toString(), tracks.get(1) instanceof List);
            assertEquals("Lyon " + ((List<?>) tracks.get(1)).size(), engineTracks.get(1));
            // lastIndexOf finds the latest RUNNING, so only a RUNNING reported after the first
            // REROUTING ends the wait.
            waitFor(() -> states.lastIndexOf(GuidanceState.RUNNING) > states.indexOf(GuidanceState.REROUTING));
        } finally {
            server.stop();
        }
    }

    @Test
    public void routeToNowhereFailsOnItsDestination() throws Exception {
        GuidanceServerStandIn server = server();
        try {
            List<CoyoteGuidance.JumpGuidanceAPIError> errors = new CopyOnWriteArrayList<>();
            CoyoteGuidance guidance = CoyoteGuidance.getInstance();
            guidance.addStateListener(states::add);
            // Only errors are collected; the waiting callback is left empty.
            guidance.addErrorListener(new JumpGuidanceListener() {
                @Override
                public void onGuidanceWaiting() {
                }

                @Override
                public void onGuidanceError(CoyoteGuidance.JumpGuidanceAPIError error) {
                    errors.add(error);
                }
            });
            guidance.start();
            guidance.startRoute(new Waypoint(0, 0, "Nowhere"), null);
            waitFor(() -> !errors.isEmpty());
            // List equality demands exactly one error, this one, at the moment the wait ends.
            assertEquals(List.of(CoyoteGuidance.JumpGuidanceAPIError.ROUTE_FAILED_INVALID_DESTINATION), errors);
        } finally {
            server.stop();
        }
    }

    @Test
    public void navPanelsShowTheCalculationThenTheNextInstruction() throws Exception {
        GuidanceServerStandIn server = server();
        try {
            // Creates an empty default/1.0 directory under the theme folder so setTheme("default")
            // has a theme to select.
            new java.io.File(CoyoteApplication.getThemeDir(), "default/1.0").mkdirs();
            CoyoteApplication.getInstance().getThemeManager().setTheme("default");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout page = new LinearLayout(host);
            NavCalculating calculating = new NavCalculating(host);
            NavPanel panel = new NavPanel(host);
            page.addView(calculating);
            page.addView(panel);
            host.setContentView(page);
            // Panel listeners are registered before the guidance starts and unregistered at the
            // end of the test.
            panel.registerListeners();
            CoyoteGuidance guidance = CoyoteGuidance.getInstance();
            guidance.addStateListener(states::add);
            guidance.start();
            guidance.startRoute(AHEAD, null);
            TextView calculatingText = calculating.findViewById(R.id.calculating_text);
            // Before any position arrives, the calculating view shows the waiting-for-position
            // text.
            assertEquals(host.getString(R.string.search_waiting_for_position), calculatingText.getText().toString());
            waitFor(() -> states.contains(GuidanceState.RUNNING));
            // Once RUNNING has been reported, the same view shows the calculating-route text.
            assertEquals(host.getString(R.string.nav_calculating_route), calculatingText.getText().toString());

            TextView remaining = panel.findViewById(R.id.remaining_distance);
            // Waits until the remaining distance holds something other than empty text or the "--"
            // placeholder.
            waitFor(() -> remaining.getText().length() > 0 && !"--".contentEquals(remaining.getText()));
            int metres = Integer.parseInt(remaining.getText().toString());
            // The distance must be whole metres between 400 and 800, with the unit shown in its
            // own view as "m".
            assertTrue(remaining.getText().toString(), metres >= 400 && metres <= 800);
            assertEquals("m", ((TextView) panel.findViewById(R.id.remaining_distance_unit)).getText().toString());
            assertTrue(((TextView) panel.findViewById(R.id.instruction_text)).getText().length() > 0);

            // the alert engine finds a route 5 minutes faster: the driver takes it
            int arrival = (int) (System.currentTimeMillis() / 1000) + 1800;
            // Arrival is 1800 s ahead and the best route arrives 330 s earlier. 330 s is 5.5
            // minutes, and the panel is expected to show it as "5 min".
            panel.onCurrentRouteUpdated(new GuidanceCurrentRouteResponse(true, true, true, true, "current", arrival, "best", arrival - 330));
            // Advances the main looper clock by one second, so posts delayed within that window
            // also run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, panel.findViewById(R.id.nav_confirm_message).getVisibility());
            assertEquals("5 min", ((TextView) panel.findViewById(R.id.time_text)).getText().toString());
            // Clicking the right button accepts the faster route: the message must hide and the
            // route request's destination becomes "best".
            panel.findViewById(R.id.right_message_button).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, panel.findViewById(R.id.nav_confirm_message).getVisibility());
            assertEquals("best", guidance.routeRequest.destination);
            panel.unregisterListeners();
        } finally {
            server.stop();
        }
    }
}
