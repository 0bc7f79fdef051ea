package com.fenlerix.android.n3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.SpeedPanelController;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.jump.alertoverlay.AlertMapOverlay;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.view.component.DeclarationView;
import com.fenlerix.android.jump.view.component.MapOverlayGroup;
import com.fenlerix.android.jump.view.forecast.ForecastMarker;
import com.fenlerix.android.n3.service.N3State;
import com.fenlerix.android.n3.service.StartupStateMachineTest;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.speedLimit.SpeedLimitModel;
import com.priretia.routing.model.Waypoint;
import com.vellavex.guidance.GuidanceServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.VendorServerStandIn;

/**
 * The main screen's drive: the main screen started by its action once the splash is done, its
 * service brought to RUNNING (the phone eligible to the manufacturer offer), the fixes those of the
 * track the application replays (traj.bin: 50 km/h to the north-east, a fix a second).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class MainScreenTest {

    private ICoyoteNewApplication application;
    private VendorServerStandIn vendor;
    private GuidanceServerStandIn guidanceServer;
    private N3Activity screen;
    private ShadowCoyoteServiceAPIImpl engine;
    /**
     * The media player's provider adds to this list while played() reads it, possibly on different
     * threads, so a copy-on-write list is used.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void startTheMainScreenAndItsService() throws Exception {
        application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        // the host's media player plays each sound in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Every source is recorded before its duration is returned, so played() can match it
            // against the theme's file path.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // no push server here: the registration address points at a closed local port
        application.getPreferences().setString("web.pushnotification.url", "http://127.0.0.1:9/register");
        // The splash grants the permissions, installs the themes and marks the application ready,
        // which the vendor port, the device id and the main screen below rely on.
        StartupStateMachineTest.splashDone();
        vendor = new VendorServerStandIn(Uri.parse(application.getString(R.string.vendor_subscribe_device_url)).getPort());
        // Without this serial the startup stops at STATE_MANUFACTURER_BLOCK instead of
        // STATE_RUNNING, as ManufacturerOfferTest shows.
        vendor.addEligibleSerial(application.getTelephony().getDeviceId());
        // the guidance server the main screen's guidance registers with
        guidanceServer = new GuidanceServerStandIn(Integer.parseInt(application.getString(R.string.config_guidance_port)));
        // its window is attached and laid out, as on a device
        screen = Robolectric.buildActivity(N3Activity.class, new Intent("com.fenlerix.android.n3.app.N3Activity")).setup().get();
        // This must follow the screen's setup: startService picks up the service intent the screen
        // started, and before that there is none.
        StartupStateMachineTest.startService(application);
        StartupStateMachineTest.runUntil(N3State.STATE_RUNNING);
        // The tests drive the engine through this shadow's listener lists and check what it
        // records (declarations, confirmations, last fix).
        engine = Shadow.extract(ReflectionHelpers.getField(application.getEngine(), "coyoteServiceApi"));
    }

    /** The guidance the screen started is a process singleton: it stops with the test. */
    @After
    public void tearDown() {
        // Either field is still null if setup failed before assigning it.
        if (vendor != null) {
            vendor.close();
        }
        if (guidanceServer != null) {
            guidanceServer.stop();
        }
        // This comes before the looper runs, so the engine's stop it posts on the main thread is
        // run within this test.
        CoyoteGuidance.destroy();
        // its engine stops on the main thread; an open declaration grid redraws on every frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // so is the speed panel's model, on the application's bus: the next test's is new
        SpeedPanelController speedPanel = ReflectionHelpers.getStaticField(SpeedPanelController.class, "instance");
        if (speedPanel != null) {
            speedPanel.quit();
            ReflectionHelpers.setStaticField(SpeedPanelController.class, "instance", null);
        }
        // This resets any default handler set while the test ran, so it does not carry over into
        // the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper in real time, while the track gives its fixes, until the condition holds. */
    private static boolean drive(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The bound is wall-clock time. Each turn advances the looper 100 ms and sleeps 50 ms, so
        // the service and track threads can work.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is evaluated once more, so a caller may ignore the result and use drive()
        // just to wait (as with () -> false).
        return condition.getAsBoolean();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The engine announces the speed limit where the driver is (type 1: the alert thread checks the
     * speed against it, for an active alert's overspeed while there is one).
     */
    private void speedLimit(int kmh) {
        // The listeners are iterated over a copy, so one that unregisters while it is notified
        // cannot break the loop.
        for (SpeedLimitListener listener : new ArrayList<>(engine.speedLimitListeners)) {
            listener.on_speed_limit_updated(new SpeedLimitModel(1, kmh));
        }
    }

    /** Whether the audio theme's sound has been played. */
    private boolean played(String sound) {
        String extension = application.getPreferences().getString("audiofileextension");
        // The path must be the one the player was given, e.g. skin dir + "/10_alerteradar" + the
        // preference's extension.
        return played.contains(DataSource.toDataSource(application.getThemeManager().getSkinDir() + "/" + sound + extension));
    }

    /** The latitude of the engine's last fix. */
    private double latitude() {
        LocationModel fix = ReflectionHelpers.getField(engine, "lastLocation");
        // This is 0 before the first fix, so "latitude() > 0" means the track has given a fix.
        return fix == null ? 0 : fix.getLatitude();
    }

    /** The driver declares an alert on their way where they are (as the declaration grid does). */
    private void declare(int poiType) {
        CoyoteServiceFacade facade = application.getEngine();
        AlertDeclarationModel declaration = new AlertDeclarationModel();
        // The same model is submitted twice. The flagged submission happens before its poi type is
        // set.
        facade.submitAlertDeclarationWithFlag(declaration, true);
        declaration.setPoiType(poiType);
        facade.submitAlertDeclaration(declaration);
    }

    /** The driver declares an alert in the middle of the track (passed, then ahead again on the next lap). */
    private void declareMidTrack(int poiType) throws InterruptedException {
        // One degree of latitude is about 111 km, so this window is about 67 m. At 50 km/h to the
        // north-east the latitude rises about 9.8 m/s, so about 7 one-a-second fixes fall inside
        // the 15 s wait.
        assertTrue(drive(() -> latitude() > 48.8571 && latitude() < 48.8577, 15));
        declare(poiType);
    }

    private boolean alertShownOnTheSpeedPanel() {
        // Both the progress bar and the pictogram must be shown.
        return screen.findViewById(R.id.alert_progress).isShown() && screen.findViewById(R.id.pictogram_layout).isShown();
    }

    @Test
    public void speedPanelShowsTheSpeedOfTheTrackAndTheLimitOfTheRoad() throws Exception {
        View panel = screen.findViewById(R.id.nav_speed_panel);
        // A width above 0 proves setup() laid the panel out.
        assertTrue(panel.isAttachedToWindow() && panel.isShown() && panel.getWidth() > 0);
        // 50 km/h, shown in whole km/h
        assertTrue(text(R.id.current_speed), drive(() -> text(R.id.current_speed).equals("49"), 10));
        speedLimit(70);
        assertTrue(drive(() -> text(R.id.speed_limit).equals("70"), 5));
    }

    @Test
    public void alertNearTheDriverShowsOnTheSpeedPanelWithItsBeep() throws Exception {
        // This waits for a fix, so the declaration is placed where the driver is.
        assertTrue(drive(() -> latitude() > 0, 5));
        assertFalse(alertShownOnTheSpeedPanel());
        // a fixed camera
        declare(208);
        assertTrue(drive(this::alertShownOnTheSpeedPanel, 5));
        assertTrue(drive(() -> played("10_alerteradar"), 5));
    }

    @Test
    public void speedPastTheLimitAtAnAlertBeepsItsOverspeed() throws Exception {
        assertTrue(drive(() -> latitude() > 0, 5));
        declare(208);
        assertTrue(drive(this::alertShownOnTheSpeedPanel, 5));
        // 50 km/h under a limit of 70, then over a limit of 30: the camera's overspeed beep
        speedLimit(70);
        // The wait's result is ignored. Two seconds under the limit must not produce the beep.
        drive(() -> false, 2);
        assertFalse(played("beep17"));
        speedLimit(30);
        assertTrue(drive(() -> played("beep17"), 5));
    }

    @Test
    public void declarationMadeFromTheGridReachesTheEngineAndComesBackAsAnAlert() throws Exception {
        // the engine's alert database of the country brings the declaration panel's buttons in
        AlertDatabaseModel database = new AlertDatabaseModel("FR", 4, 5, 100, 20, 2);
        // The list is copied for the same reason as in speedLimit.
        for (AlertDatabaseListener listener : new ArrayList<>(engine.alertDatabaseListeners)) {
            listener.onAlertDatabaseActivated(database);
        }
        View myWay = screen.findViewById(R.id.declaration_my_way_button);
        // The button must be shown and a fix present, so the click declares at the driver's
        // position.
        assertTrue(drive(() -> myWay.isShown() && latitude() > 0, 5));
        myWay.performClick();
        // the grid redraws on every frame while it is open: the looper runs for a time only
        ViewGroup grid = screen.findViewById(R.id.declaration_place_holder);
        DeclarationView view = (DeclarationView) grid.getChildAt(0);
        DeclarationView.BitmapItem[] items = ReflectionHelpers.getField(view, "items");
        // The item must be touchable, unlocked, with its bitmap loaded and not animating. The
        // first item that passes all four is the one tapped.
        Predicate<DeclarationView.BitmapItem> shown = item -> item.touchable && !item.isLocked()
                && ReflectionHelpers.getField(item, "normalBitmap") != null && !item.animating;
        assertTrue(drive(() -> Arrays.stream(items).anyMatch(shown), 5));
        DeclarationView.BitmapItem chosen = Arrays.stream(items).filter(shown).findFirst().get();
        PointF at = ReflectionHelpers.getField(chosen, "currentPos");
        // A tap is an ACTION_DOWN then an ACTION_UP 50 ms later, at the item's current position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.x, at.y, 0));

        // the engine holds it at the driver's fix on the track, on the driver's way
        List<AlertDeclarationModel> declared = ReflectionHelpers.getField(engine, "declarations");
        assertEquals(1, declared.size());
        assertEquals(chosen.poiType, declared.get(0).getPoiType());
        // 48.8575 ± 0.001 is the track's position around the time of the tap.
        assertEquals(48.8575, declared.get(0).getLocation().getLatitude(), 0.001);
        // false matches the "my way" button.
        assertFalse(declared.get(0).getOppositeWay());
        // and reports it back as an alert near the driver
        assertTrue(drive(() -> {
            // The sticky intent stays the last list sent and is null until the first one.
            Intent alerts = CustomLocalBroadcastManager.getInstance().getStickyIntent("AlertListIntent");
            @SuppressWarnings("unchecked")
            List<AlertModelOld> list = alerts == null ? null : (List<AlertModelOld>) alerts.getSerializableExtra("alert");
            return list != null && list.size() == 1 && list.get(0).getPoiType() == chosen.poiType;
        }, 5));
    }

    @Test
    public void alertDeclaredOutOfGuidanceComesBackAsAnIconGroupOnTheDriveMap() throws Exception {
        AlertMapOverlay overlay = ReflectionHelpers.getField(screen.getFragmentManager().findFragmentByTag("nav"), "driveMapHelper");
        Map<String, MapOverlayGroup> icons = ReflectionHelpers.getField(overlay, "iconOverlays");
        assertTrue(drive(() -> latitude() > 0, 5));
        assertTrue(overlay.isAttached());
        declare(208);
        assertTrue(drive(() -> {
            synchronized (overlay) {
                return icons.values().stream().anyMatch(group -> group.id == 208 && ReflectionHelpers.getField(group, "normalIcon") != null);
            }
        }, 5));
    }

    @Test
    public void confirmationIsAskedWhenPassingAnAlertAndTheAnswerReachesTheEngine() throws Exception {
        View confirmation = screen.findViewById(R.id.nav_confirmation_alert);
        declareMidTrack(208);
        // the next lap passes it
        assertTrue(drive(confirmation::isShown, 15));
        confirmation.findViewById(R.id.alert_confirmation_yes_button).performClick();
        // The click hands the answer on synchronously. Nothing is driven before this check.
        assertEquals(1, engine.confirmations.size());
        assertEquals(List.of(208, AlertConfirmationModel.CONFIRMATION_ACK),
                List.of(engine.confirmations.get(0).getPoiType(), engine.confirmations.get(0).getUserAnswer()));
        // The panel then hides within 2 s.
        assertTrue(drive(() -> !confirmation.isShown(), 2));
    }

    @Test
    public void forecastListsTheAlertAhead() throws Exception {
        View forecast = screen.findViewById(R.id.nav_forecast);
        declareMidTrack(208);
        // guided to a destination ahead on the track
        CoyoteGuidance.getInstance().startRoute(new Waypoint(2.3576, 48.8620, "Destination"), null);
        // on the next lap, before the camera
        assertTrue(drive(() -> {
            Map<String, ForecastMarker> markers = ReflectionHelpers.getField(forecast, "poiMarkers");
            // A distance over 50 means the camera is still ahead of the driver.
            return forecast.isShown() && markers.values().stream().anyMatch(marker -> marker.getPoiType() == 208 && marker.getDistance() > 50);
        }, 15));
    }
}
