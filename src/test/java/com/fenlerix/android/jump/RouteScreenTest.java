/*
 * Route and ETA tests run against the fully initialized application. They reach its engine's
 * ShadowCoyoteServiceAPIImpl to see registered listeners and to deliver route and ETA answers by
 * hand. Each test starts from themedApplication with saved destinations cleared, and afterwards
 * destroys the guidance and resets the default uncaught-exception handler. Broadcasts go through
 * CustomLocalBroadcastManager and are followed by draining the main looper, so receivers have run
 * before any assertion.
 */
package com.fenlerix.android.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CoyoteStateIntent;
import com.fenlerix.android.app.intent.LocationIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.activity.RouteDetailActivity;
import com.fenlerix.android.jump.activity.favorites.AddFavoriteActivity;
import com.fenlerix.android.jump.alertoverlay.HomeWorkEtaManager;
import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.DestinationManager;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.ui.intent.FavoriteIntent;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;
import com.fenlerix.library.common.model.guidance.Route;
import com.rennorex.location.BasicLocation;
import com.rennorex.location.LatLon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class RouteScreenTest {

    /**
     * The engine's service object reached through its Robolectric shadow. Tests read its
     * routeListeners and etaListeners and call them directly.
     */
    private ShadowCoyoteServiceAPIImpl engine;

    /** The application as the start leaves it: initialized, with its engine and a default theme. */
    public static ShadowCoyoteServiceAPIImpl themedApplication() throws InterruptedException {
        // Parameters are set asynchronously after start. This waits up to 500 times 10 ms, about
        // five seconds, and goes on to initialize even if they never arrive.
        for (int i = 0; i < 500 && CoyoteApplication.getInstance().getParameters() == null; i++) {
            Thread.sleep(10);
        }
        CoyoteApplication.getInstance().initialize();
        // An empty default/1.0 directory is made under the theme directory before setTheme is
        // called; mkdirs does nothing when it already exists.
        new java.io.File(CoyoteApplication.getThemeDir(), "default/1.0").mkdirs();
        CoyoteApplication.getInstance().getThemeManager().setTheme("default");
        // The engine's private coyoteServiceApi field is read by reflection and its shadow
        // extracted, which gives the test the listener lists.
        return Shadow.extract(ReflectionHelpers.getField(CoyoteApplication.getInstance().getEngine(), "coyoteServiceApi"));
    }

    @Before
    public void initializedApplication() throws InterruptedException {
        engine = themedApplication();
        // Saved destinations are cleared so favourites added by another test cannot change what
        // these tests see.
        DestinationManager.getInstance().clearDestinations();
    }

    @After
    public void noCrashHandler() {
        // Guidance is destroyed and the looper drained so its posted work ends here. The default
        // handler is reset to null so a handler set during the test does not stay for the next
        // one.
        CoyoteGuidance.destroy();
        ShadowLooper.idleMainLooper();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Draining the main looper after sending lets receivers posted to it run before the caller
     * asserts.
     */
    private static void send(Intent intent) {
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /** a route arriving in the given minutes (and some seconds), with its style */
    private static Route route(String id, int minutes, int style, double... latLons) {
        // latLons are read as latitude, longitude pairs; an odd count throws at the last index.
        List<LatLon> points = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) {
            points.add(new LatLon(latLons[i], latLons[i + 1]));
        }
        // Arrival is now in epoch seconds plus the minutes and 30 s. So route("fast", 12, ...)
        // arrives 12 min 30 s from now, and the extra half minute keeps the shown value off a
        // minute boundary while the test runs.
        return new Route(id, (int) (System.currentTimeMillis() / 1000) + minutes * 60 + 30, points, style);
    }

    @Test
    public void routeDetailShowsTheAlternativesAndGuidesOnTheChosenOne() {
        L2SearchResult office = new L2SearchResult(45.77, 4.85);
        office.setName("Office");
        office.setFavoriteType(L2SearchResult.FavoriteType.NONE);
        // the main screen has started the guidance
        CoyoteGuidance.getInstance().start();
        // The location is sticky, so the screen created next still receives it as its start point.
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new LocationIntent(new BasicLocation(45.75, 4.85, 0, 10)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class).putExtra("routeDetailDestination", office);
        RouteDetailActivity screen = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
        // The running state comes only after the screen exists, and the screen must then have
        // registered itself as a route listener.
        send(new CoyoteStateIntent(N3State.STATE_RUNNING));
        assertTrue(engine.routeListeners.contains(screen));

        // The fast route spans 0.02 degrees of latitude, about 2.2 km, which is what the first
        // section shows. The short route takes 75 min, shown as 1h 15min. With only two routes the
        // third section stays hidden.
        GuidanceRouteResponse response = new GuidanceRouteResponse(0, Arrays.asList(
                route("fast", 12, 1, 45.75, 4.85, 45.77, 4.85),
                route("short", 75, 2, 45.75, 4.85, 45.76, 4.86, 45.77, 4.85)));
        // Iterating a copy keeps the loop valid if a listener adds or removes itself during the
        // call.
        for (GuidanceRouteResponseListener listener : new ArrayList<>(engine.routeListeners)) {
            listener.onRouteResponse(response);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("12min", ((TextView) screen.findViewById(R.id.first_section_time)).getText().toString());
        assertEquals("1h 15min", ((TextView) screen.findViewById(R.id.second_section_time)).getText().toString());
        assertEquals("2.2km", ((TextView) screen.findViewById(R.id.first_section_distance)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.third_section_layout).getVisibility());

        // The favourite button must open AddFavoriteActivity carrying the same destination under
        // "destination", compared with L2SearchResult's equals.
        screen.findViewById(R.id.route_detail_favoris).performClick();
        Intent favourite = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddFavoriteActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals(office, favourite.getSerializableExtra("destination"));

        // Choosing the second section and pressing go starts guidance. The route id checked is 2,
        // the value passed as the short route's style, and the screen finishes.
        screen.findViewById(R.id.second_section_layout).performClick();
        screen.findViewById(R.id.route_detail_go).performClick();
        assertTrue(CoyoteGuidance.getInstance().hasRoute());
        assertEquals(2, CoyoteGuidance.getInstance().getRouteId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeAndWorkEtasFollowTheEnginesAnswers() {
        // Each listener call records home|work as text, so the list keeps every update in order.
        List<String> shown = new ArrayList<>();
        HomeWorkEtaManager etas = new HomeWorkEtaManager();
        etas.start();
        etas.addListener((home, work) -> shown.add(home + "|" + work));
        // the state comes on the worker service's thread (here the main one)
        CustomLocalBroadcastManager.getInstance().registerThread(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD, android.os.Looper.getMainLooper());
        send(new CoyoteStateIntent(N3State.STATE_RUNNING));
        send(new LocationIntent(new BasicLocation(45.75, 4.85, 0, 10)));
        // no favourite: nothing to show
        assertEquals("[null|null, null|null]", shown.toString());

        // One HOME and one WORK favourite are stored as FAVORITE destinations before the change is
        // announced.
        L2SearchResult home = new L2SearchResult(45.70, 4.80);
        home.setFavoriteType(L2SearchResult.FavoriteType.HOME);
        DestinationManager.getInstance().addDestination(home, DestinationManager.DestinationType.FAVORITE);
        L2SearchResult work = new L2SearchResult(45.80, 4.90);
        work.setFavoriteType(L2SearchResult.FavoriteType.WORK);
        DestinationManager.getInstance().addDestination(work, DestinationManager.DestinationType.FAVORITE);
        // as the search screen tells when it sets home or work
        send(new FavoriteIntent(L2SearchResult.FavoriteType.WORK));
        // the favourites changed: asked again at once, shown as waiting
        assertEquals("--|--", shown.get(shown.size() - 1));

        // Answers are now plus 25 min 30 s for home and 70 min 30 s for work, expected as 25min
        // and 1h10.
        int now = (int) (System.currentTimeMillis() / 1000);
        for (GuidanceGetEtaListener listener : new ArrayList<>(engine.etaListeners)) {
            listener.onGetEta(Arrays.asList(new GuidanceGetEtaResponse("HOME", "h", now + 25 * 60 + 30),
                    new GuidanceGetEtaResponse("WORK", "w", now + 70 * 60 + 30)));
        }
        // Drained so callbacks posted to the main looper reach the listener before the last shown
        // value is read.
        ShadowLooper.idleMainLooper();
        assertEquals("25min|1h10", shown.get(shown.size() - 1));
        // Stopping must remove the manager from the engine's ETA listeners.
        etas.stop();
        assertFalse(engine.etaListeners.contains(etas));
    }
}
