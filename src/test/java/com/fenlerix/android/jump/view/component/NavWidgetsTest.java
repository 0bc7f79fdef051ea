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
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.RouteScreenTest;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.view.menu.JumpToSection;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.model.alert.AlertModel;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.location.LocationModel;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class NavWidgetsTest {

    private ShadowCoyoteServiceAPIImpl engine;
    private Activity host;

    /** The application as the start leaves it (initialized, with its engine and a default theme), and a screen. */
    @Before
    public void initializedApplication() throws InterruptedException {
        engine = RouteScreenTest.themedApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void noCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void send(Intent intent) {
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toastTellsOfALostGpsUntilTheNextFix() {
        NavToast toast = new NavToast(host);
        host.setContentView(toast);
        toast.registerGpsReceiver();
        send(new GpsStateIntent(GpsStateIntent.GpsState.DISPLAY));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(host.getString(R.string.gps_lost), ((TextView) toast.getChildAt(0)).getText().toString());
        send(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
        assertEquals(View.INVISIBLE, toast.getVisibility());
        toast.unregisterGpsReceiver();
    }

    /** The engine's fix, heading north. */
    private static void fix(double latitude) {
        CoyoteApplication.getInstance().getEngine().onLocationUpdate(new LocationModel(latitude, 2.35, 0, 0, 25, 0, 3, 5, 0, 8));
    }

    /** An alert declared on the driver's way at the given latitude, the engine started. */
    private static void declare(int poiType, double latitude) {
        CoyoteServiceFacade app = CoyoteApplication.getInstance().getEngine();
        // the facade's stopServices starts the native service
        app.stopServices();
        fix(latitude);
        AlertDeclarationModel declaration = new AlertDeclarationModel();
        app.submitAlertDeclarationWithFlag(declaration, true);
        declaration.setPoiType(poiType);
        app.submitAlertDeclaration(declaration);
    }

    @Test
    public void declarationSendsTheChosenAlertOnTheChosenWayAndItComesBackNearTheFix() throws InterruptedException {
        NavDeclaration declaration = new NavDeclaration(host);
        host.setContentView(declaration);
        List<Object> chosen = new ArrayList<>();
        declaration.setmConfirmAlertListenerListener(item -> chosen.add(item));
        View myWay = declaration.findViewById(R.id.declaration_my_way_button);
        assertEquals(View.INVISIBLE, myWay.getVisibility());
        // the alert database of the country is known
        send(new CountryServerUpdateIntent("FR", 1));
        assertEquals(View.VISIBLE, myWay.getVisibility());

        // the application feeds its default profiles in the background
        for (int i = 0; i < 250 && CoyoteApplication.getInstance().getGuidanceService().getAlertDeclarationProfile().getModelList("FR", true).isEmpty(); i++) {
            Thread.sleep(20);
        }
        CoyoteApplication.getInstance().getEngine().stopServices();
        fix(48.85);
        myWay.performClick();
        List<AlertDeclarationModel> pending = ReflectionHelpers.getField(engine, "pendingDeclarations");
        List<AlertDeclarationModel> declared = ReflectionHelpers.getField(engine, "declarations");
        assertEquals(1, pending.size());
        assertEquals(View.VISIBLE, declaration.findViewById(R.id.declaration_view).getVisibility());

        // the grid holds the declaration profile's alerts; a locked alert only tells so
        DeclarationView.BitmapItem[] grid = declaration.declarationView.items;
        assertEquals(15, grid.length);
        AlertDeclarationProfile profile = new AlertDeclarationProfile();
        declaration.onBitmapItemSelected(item(profile.new AlertDeclarationProfileModel(12, 0, true, true, 2)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(declared.isEmpty());

        DeclarationView.BitmapItem radar = java.util.Arrays.stream(grid).filter(item -> item.poiType == 108).findFirst().get();
        declaration.onBitmapItemSelected(radar);
        assertEquals(1, declared.size());
        assertEquals(List.of(108, 48.85, false), List.of(declared.get(0).getPoiType(), declared.get(0).getLocation().getLatitude(), declared.get(0).getOppositeWay()));
        assertTrue(pending.isEmpty());
        assertEquals(Collections.singletonList(radar), chosen);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, declaration.findViewById(R.id.declaration_view).getVisibility());

        // the engine reports it as an alert near the driver
        List<AlertModel> alerts = new ArrayList<>();
        CoyoteApplication.getInstance().getEngine().registerAlertListener(new AlertListener() {
            public void onAlertStarted(AlertModel alert) { alerts.add(alert); }
            public void onAlertUpdated(AlertModel alert) {}
            public void onAlertStopped(AlertModel alert) {}
            public void onCurrentAlerts(List<AlertModel> list) {}
        });
        fix(48.845);
        assertEquals(List.of(108, "FR"), List.of(alerts.get(0).getPoiType(), alerts.get(0).getCountryCode()));
        assertEquals(556, alerts.get(0).getDistanceToEnd(), 10);
    }

    @Test
    public void confirmationIsAskedWhenPassingAnAlertAndTheAnswerReachesTheEngine() {
        NavConfirmAlert confirm = new NavConfirmAlert(host);
        // hidden until asked, as the main screen holds it
        confirm.setVisibility(View.GONE);
        host.setContentView(confirm);
        declare(208, 48.855);
        fix(48.85);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, confirm.getVisibility());
        // 100 m past the camera
        fix(48.856);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.findViewById(R.id.alert_confirmation_yes_button).performClick();
        assertEquals(List.of(208, AlertConfirmationModel.CONFIRMATION_ACK),
                List.of(engine.confirmations.get(0).getPoiType(), engine.confirmations.get(0).getUserAnswer()));
    }

    private DeclarationView.BitmapItem item(AlertDeclarationProfile.AlertDeclarationProfileModel model) {
        return new DeclarationView.BitmapItem(host, model.getPoiType(), model, "normal", "pressed", DeclarationView.BitmapItem.Display.CENTER);
    }

    @Test
    public void forecastShowsHowFarTheTouchedAlertIsAndAsksForTheOverviewAbove() {
        NavForecast forecast = new NavForecast(host);
        host.setContentView(forecast);
        List<Intent> overview = new ArrayList<>();
        CustomLocalBroadcastManager.getInstance().registerReceiver(new com.fenlerix.android.broadcast.CustomBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD) {
            public void onReceive(android.content.Context context, Intent intent) { overview.add(intent); }
        }, new android.content.IntentFilter("RouteOverviewIntent"));
        ShadowLooper.idleMainLooper();
        // laid out (the Nav page hands it each global layout)
        forecast.onGlobalLayout();
        // the start loads the map properties (alert colours) once the themes are in
        CoyoteApplication.getAppUtils().loadProperties();
        // the engine's forecast (10 km) lists a speed camera 5.1 km ahead
        CoyoteApplication.getInstance().getEngine().registerGuidanceForecastListener(forecast);
        declare(208, 48.8959);
        fix(48.85);

        View touch = forecast.findViewById(R.id.touch_layout);
        float spacing = (forecast.layoutWidth * 2 * 0.39f * 0.9f / 2) / forecast.layoutHeight;
        tap(touch, forecast.cursorOffsetTop + (0.5f - spacing) * forecast.layoutHeight);
        assertTrue(forecast.isOpened());
        assertEquals("5", ((TextView) forecast.findViewById(R.id.birdview_distance)).getText().toString());
        assertEquals("km", ((TextView) forecast.findViewById(R.id.birdview_distance_unit)).getText().toString());

        tap(touch, forecast.cursorOffsetTop - 1);
        assertFalse(forecast.isOpened());
        assertEquals(1, overview.size());
    }

    private static void tap(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void jumpToSectionStopsTheGuidance() {
        CoyoteGuidance.getInstance().startRoute(new Waypoint(4.85, 45.77, "Office"), null);
        assertTrue(CoyoteGuidance.getInstance().hasRoute());
        JumpToSection section = new JumpToSection(host);
        host.setContentView(section);
        section.start();
        TextView stop = section.findViewById(R.id.jumpto_stop_guidances);
        assertEquals("Arrêter le guidage", stop.getText().toString());
        stop.performClick();
        assertFalse(CoyoteGuidance.getInstance().hasRoute());
        assertEquals(CoyoteGuidance.GuidanceState.STOPPED, CoyoteGuidance.getInstance().getState());
        assertTrue(host.isFinishing());
        section.stop();
    }
}
