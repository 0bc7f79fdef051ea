/*
 * Robolectric tests of the navigation widgets: the GPS toast, the alert declaration grid, the
 * forecast bar and the jump-to menu section. Each widget is built on a plain Activity in an
 * application prepared by RouteScreenTest.themedApplication, which also returns the engine whose
 * private lists the declaration test reads. Widgets get input in three ways: local broadcasts
 * through send, direct listener calls, and synthetic touches through tap. Both helpers idle the
 * main looper so results are in place before the assertions.
 */
package com.fenlerix.android.jump.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.RouteScreenTest;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.view.menu.JumpToSection;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.guidance.ForecastPoi;
import com.fenlerix.library.common.model.guidance.GuidanceForecastModel;
import com.priretia.routing.model.Waypoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class NavWidgetsTest {

    /**
     * Engine returned by the shared setup; the declaration test reads its private
     * pendingDeclarations and declarations lists by reflection.
     */
    private ShadowCoyoteServiceAPIImpl engine;
    private Activity host;

    /** The application as the start leaves it (initialized, with its engine and a default theme), and a screen. */
    @Before
    public void initializedApplication() throws InterruptedException {
        engine = RouteScreenTest.themedApplication();
        // setup() drives the activity through to the resumed state, so views set as its content
        // are attached.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void noCrashHandler() {
        // Resets the JVM-wide default uncaught-exception handler so none set during the test
        // outlives it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void send(Intent intent) {
        // Idling right after the broadcast delivers it to main-thread receivers before send
        // returns.
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toastTellsOfALostGpsUntilTheNextFix() {
        NavToast toast = new NavToast(host);
        host.setContentView(toast);
        // The toast registers its own receiver and must unregister it at the end of the test.
        toast.registerGpsReceiver();
        send(new GpsStateIntent(GpsStateIntent.GpsState.DISPLAY));
        assertEquals(View.VISIBLE, toast.getVisibility());
        // The message text is held by the toast's first child view.
        assertEquals(host.getString(R.string.gps_lost), ((TextView) toast.getChildAt(0)).getText().toString());
        send(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
        // After a fix the toast becomes INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, toast.getVisibility());
        toast.unregisterGpsReceiver();
    }

    @Test
    public void declarationGridRefusesALockedAlert() {
        NavDeclaration declaration = new NavDeclaration(host);
        host.setContentView(declaration);
        // the alert database of the country is known
        send(new CountryServerUpdateIntent("FR", 1));
        // With the country set, a my-way declaration queues exactly one pending declaration on the
        // engine.
        declaration.findViewById(R.id.declaration_my_way_button).performClick();
        // getField returns the engine's own list objects, so the later checks see their current
        // contents.
        List<AlertDeclarationModel> pending = ReflectionHelpers.getField(engine, "pendingDeclarations");
        List<AlertDeclarationModel> declared = ReflectionHelpers.getField(engine, "declarations");
        assertEquals(1, pending.size());

        // a locked alert only tells so: nothing is declared
        AlertDeclarationProfile profile = new AlertDeclarationProfile();
        // The model is an inner class, so it is created through a profile instance. Selecting it
        // must show a dialog, leave the declared list empty and keep one pending entry.
        declaration.onBitmapItemSelected(item(profile.new AlertDeclarationProfileModel(12, 0, true, true, 2)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(declared.isEmpty());
        assertEquals(1, pending.size());
    }

    private DeclarationView.BitmapItem item(AlertDeclarationProfile.AlertDeclarationProfileModel model) {
        // Wraps the model with its own poi type, the image names "normal" and "pressed" and
        // centred display.
        return new DeclarationView.BitmapItem(host, model.getPoiType(), model, "normal", "pressed", DeclarationView.BitmapItem.Display.CENTER);
    }

    @Test
    public void forecastShowsHowFarTheTouchedAlertIsAndAsksForTheOverviewAbove() {
        NavForecast forecast = new NavForecast(host);
        host.setContentView(forecast);
        List<Intent> overview = new ArrayList<>();
        // Collects every RouteOverviewIntent broadcast on the main thread, so the closing tap can
        // be checked for exactly one.
        CustomLocalBroadcastManager.getInstance().registerReceiver(new com.fenlerix.android.broadcast.CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
            public void onReceive(android.content.Context context, Intent intent) { overview.add(intent); }
        }, new android.content.IntentFilter("RouteOverviewIntent"));
        // Runs pending main-thread work before the forecast is laid out.
        ShadowLooper.idleMainLooper();
        // laid out (the Nav page hands it each global layout)
        forecast.onGlobalLayout();
        // the start loads the map properties (alert colours) once the themes are in
        CoyoteApplication.getAppUtils().loadProperties();
        // a speed camera 5 km ahead on a 10 km route
        ForecastPoi camera = ReflectionHelpers.callConstructor(ForecastPoi.class,
                from(String.class, "cam"), from(int.class, 7), from(int.class, 5000), from(int.class, 5100),
                from(double.class, 0.5), from(double.class, 0.51), from(double.class, 10000.0), from(boolean.class, false),
                from(double.class, 48.85), from(double.class, 2.35), from(double.class, 0.0),
                from(double.class, 48.851), from(double.class, 2.35), from(double.class, 0.0), from(String.class, "FR"),
                from(double.class, 48.852), from(double.class, 2.35), from(int.class, 1), from(int.class, 1));
        forecast.onGuidanceForecastUpdated(new GuidanceForecastModel(Collections.singletonList(camera), 10000));

        View touch = forecast.findViewById(R.id.touch_layout);
        // spacing is a length expressed as a fraction of the layout height, computed from the
        // layout width. The tap aims at 0.5 of the cursor area minus that spacing, which the test
        // expects to land on the halfway camera.
        float spacing = (forecast.layoutWidth * 2 * 0.39f * 0.9f / 2) / forecast.layoutHeight;
        tap(touch, forecast.cursorOffsetTop + (0.5f - spacing) * forecast.layoutHeight);
        assertTrue(forecast.isOpened());
        // 5000 m is expected to show as "5" with the unit "km" in its own view.
        assertEquals("5", ((TextView) forecast.findViewById(R.id.birdview_distance)).getText().toString());
        assertEquals("km", ((TextView) forecast.findViewById(R.id.birdview_distance_unit)).getText().toString());

        // One pixel above the cursor area: the test expects this to close the forecast and
        // broadcast exactly one overview request.
        tap(touch, forecast.cursorOffsetTop - 1);
        assertFalse(forecast.isOpened());
        assertEquals(1, overview.size());
    }

    private static void tap(View view, float y) {
        // Down at time 0 and up at 10 ms, both at x 10 and the given y; the looper then idles so
        // posted reactions run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void jumpToSectionStopsTheGuidance() {
        // Starts a route with no position given, only so that hasRoute is true before the section
        // is shown.
        CoyoteGuidance.getInstance().startRoute(new Waypoint(4.85, 45.77, "Office"), null);
        assertTrue(CoyoteGuidance.getInstance().hasRoute());
        JumpToSection section = new JumpToSection(host);
        host.setContentView(section);
        section.start();
        TextView stop = section.findViewById(R.id.jumpto_stop_guidances);
        // The stop entry's label is checked against the French text.
        assertEquals("Arrêter le guidage", stop.getText().toString());
        stop.performClick();
        // Clicking stop must clear the route, leave the state STOPPED and finish the host
        // activity.
        assertFalse(CoyoteGuidance.getInstance().hasRoute());
        assertEquals(CoyoteGuidance.GuidanceState.STOPPED, CoyoteGuidance.getInstance().getState());
        assertTrue(host.isFinishing());
        section.stop();
    }
}
