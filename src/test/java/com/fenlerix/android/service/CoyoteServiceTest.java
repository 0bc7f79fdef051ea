/*
 * Checks that the worker service and the engine facade put the engine's events on the in-process
 * bus, in order and with their extras. Recorder receivers register on the singleton
 * CustomLocalBroadcastManager before each batch of events is triggered. Because they run on the
 * main thread, each batch ends with the main looper idled, and only then are the recorded actions
 * compared as whole lists. The first half follows the user and GPS events from real service start
 * and location updates. The second half calls the listener lists of the engine API's shadow
 * directly, as the engine would, and checks what each call is republished as.
 */
package com.fenlerix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.DatabaseLoadedIntent;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.app.message.ServerMessage;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.model.CartographyModel;
import com.fenlerix.library.common.model.NetworkStatusModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;
import com.fenlerix.library.common.model.speedLimit.SpeedLimitModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The worker service puts the engine's events on the in-process bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CoyoteServiceTest {

    /**
     * Keeps every received intent in arrival order, both as a short action-plus-detail string for
     * list comparison and as the intent itself for later extras checks.
     */
    static final class Recorder extends CustomBroadcastReceiver {
        final List<String> events = new ArrayList<>();
        final List<Intent> intents = new ArrayList<>();

        Recorder() {
            super(ThreadCallback.MAIN_THREAD);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the first extra found among gpsState, gpsLevel and coyoteID, so a
            // GpsStateIntent carrying FIX is logged as "GpsStateIntent FIX". With no extras, or
            // with extras but none of the three keys, the detail is null and only the action is
            // logged.
            Object detail = intent.getExtras() == null ? null
                    : intent.hasExtra("gpsState") ? intent.getSerializableExtra("gpsState")
                    : intent.hasExtra("gpsLevel") ? intent.getSerializableExtra("gpsLevel")
                    : intent.getStringExtra("coyoteID");
            events.add(intent.getAction() + (detail == null ? "" : " " + detail));
            intents.add(intent);
        }
    }

    @After
    public void tearDown() {
        // Clears the process-wide default handler so whatever the application run set here does
        // not carry into the next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Only the fix quality, accuracy and time vary between calls; the time fills both time
     * arguments, and place, speed and the other fields stay fixed.
     */
    private static LocationModel fix(int fix, float accuracy, long time) {
        return new LocationModel(48.85, 2.35, 35, 90, 14, time, fix, accuracy, time, 7);
    }

    @Test
    public void engineEventsAreRebroadcastOnTheBus() throws Exception {
        CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
        Recorder recorder = new Recorder();
        IntentFilter filter = new IntentFilter("UserInfoIntent");
        filter.addAction("LocationIntent");
        filter.addAction("GpsStateIntent");
        filter.addAction("GpsStatusIntent");
        // Registered before the service is created, because the worker reports the user and the
        // current fix as soon as it registers with the engine, and those events would otherwise be
        // missed.
        CustomLocalBroadcastManager.getInstance().registerReceiver(recorder, filter);

        // a good fix before the service starts
        app.getEngine().onLocationUpdate(fix(3, 5, System.currentTimeMillis()));
        // The worker runs on its own thread, so its broadcasts come back to the main looper later,
        // and the loop below has to wait for them.
        Robolectric.buildService(ICoyoteService.class).create();
        // the worker thread registers with the engine; the engine tells it the user and its fix at once
        for (int i = 0; i < 100 && !recorder.events.toString().contains("UserInfoIntent"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String deviceId = app.getTelephony().getDeviceId();
        assertTrue(recorder.events.contains("UserInfoIntent " + deviceId));
        assertTrue(recorder.events.contains("GpsStateIntent FIX"));
        assertEquals(deviceId, app.getPreferences().getStringValue("coyoteId", null));
        // Cleared so the next list holds only what the three fixes below produce.
        recorder.events.clear();

        CoyoteServiceFacade engine = app.getEngine();
        engine.stopServices();
        long now = System.currentTimeMillis();
        // Three fixes one second apart. Fix 3 with accuracy 5 is reported as GOOD, fix 6 with
        // accuracy 500 as NONE, and fix 3 with accuracy 60 as MEDIUM, each just after its
        // LocationIntent in the expected list.
        engine.onLocationUpdate(fix(3, 5, now));
        engine.onLocationUpdate(fix(6, 500, now + 1000));
        engine.onLocationUpdate(fix(3, 60, now + 2000));
        shadowOf(Looper.getMainLooper()).idle();
        // the engine tells the fix going and coming back before the location; the service tells it
        // again on a fix of 6 and on its end
        assertEquals(List.of("LocationIntent", "GpsStatusIntent GOOD", "GpsStateIntent LOST", "LocationIntent", "GpsStatusIntent NONE",
                "GpsStateIntent LOST", "GpsStateIntent FIX", "LocationIntent", "GpsStatusIntent MEDIUM", "GpsStateIntent FIX"), recorder.events);

        // the engine's server link, speed limits, alert and map bases and server messages
        Recorder server = new Recorder();
        // A separate receiver, so its intent indexes 0 to 9 line up with the expected action list
        // without the GPS events in between.
        IntentFilter serverFilter = new IntentFilter("ConnectionStatusIntent");
        for (String action : new String[] {"SpeedLimitIntent", "PLAY_BIP_SPEED_LIMIT_CHANGED", "CountryServerUpdateIntent",
                "DatabaseLoadedIntent", "DatabaseUpdateCompletedIntent", "CartographyVersionIntent", "CoyoteServerMessageBoxIntent"}) {
            serverFilter.addAction(action);
        }
        CustomLocalBroadcastManager.getInstance().registerReceiver(server, serverFilter);
        // With this preference on, the type 1 limit is preceded by PLAY_BIP_SPEED_LIMIT_CHANGED;
        // the type 3 limit gets no beep.
        app.getPreferences().setBoolean("speed_limitation_change_beep", true);
        // Shadow.extract reaches the shadow behind the engine's API field, whose public listener
        // lists are called directly below.
        ShadowCoyoteServiceAPIImpl api = Shadow.extract(ReflectionHelpers.getField(engine, "coyoteServiceApi"));
        NetworkStatusModel network = new NetworkStatusModel(NetworkStatusModel.STATUS_MORE_ONE_MINUTE, 0, true, false, 10, 20, 1);
        // Gives intent 0, which carries this very model object, as the assertSame check shows.
        api.networkStatusListeners.forEach(listener -> listener.onNetworkStatusChanged(network));
        // a new limit beeps; a limit of type 3 does not
        api.speedLimitListeners.forEach(listener -> listener.on_speed_limit_updated(new SpeedLimitModel(1, 50)));
        api.speedLimitListeners.forEach(listener -> listener.on_speed_limit_updated(new SpeedLimitModel(3, 0)));
        // The activation and update calls together give intents 4 to 7. Intent 4 carries the
        // country code FR and the service level 2 taken from this model.
        AlertDatabaseModel database = new AlertDatabaseModel("FR", 4, 5, 100, 20, 2);
        AlertDatabaseUpdateModel update = new AlertDatabaseUpdateModel(3, 1, false);
        api.alertDatabaseListeners.forEach(listener -> listener.onAlertDatabaseActivated(database));
        api.alertDatabaseListeners.forEach(listener -> listener.onAlertDatabaseUpdated(database, update));
        api.cartographyListeners.forEach(listener -> listener.onCartographyActivated(new CartographyModel("FR", 12)));
        // The message is queued first, because the new-message callback makes the service take it
        // from the queue. The queue is empty afterwards, and the message comes out as a
        // ServerMessage at index 9.
        api.serverMessages.add(new ServerMessageModel(7, 0, 1, ServerMessageModel.MESSAGE_COLOR_RED, 5, false, "Roadworks ahead", 1000, ""));
        api.serverMessageListeners.forEach(listener -> listener.on_servermessage_new());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ConnectionStatusIntent", "PLAY_BIP_SPEED_LIMIT_CHANGED", "SpeedLimitIntent", "SpeedLimitIntent",
                "CountryServerUpdateIntent", "DatabaseLoadedIntent", "DatabaseLoadedIntent", "DatabaseUpdateCompletedIntent",
                "CartographyVersionIntent", "CoyoteServerMessageBoxIntent"),
                server.intents.stream().map(Intent::getAction).collect(Collectors.toList()));
        List<Intent> intents = server.intents;
        assertSame(network, intents.get(0).getSerializableExtra("connectionStatus"));
        // Index 2 holds limit 50 with type 1; index 3 holds limit 0 with type 3.
        assertEquals(List.of(50, 1, 0, 3), List.of(intents.get(2).getIntExtra("speedLimit", -1), intents.get(2).getIntExtra("type", -1),
                intents.get(3).getIntExtra("speedLimit", -1), intents.get(3).getIntExtra("type", -1)));
        assertEquals("FR", intents.get(4).getStringExtra("countryCode"));
        assertEquals(2, intents.get(4).getIntExtra("serviceLevel", -1));
        assertSame(database, ((DatabaseLoadedIntent) intents.get(6)).getModel());
        // The AlertDbUpdate key holds the database model and the alertDb key holds the update
        // model.
        assertSame(database, intents.get(7).getSerializableExtra("AlertDbUpdate"));
        assertSame(update, intents.get(7).getSerializableExtra("alertDb"));
        assertEquals(12, ((CartographyModel) intents.get(8).getSerializableExtra("model")).getVersion());
        ServerMessage message = (ServerMessage) intents.get(9).getSerializableExtra("message");
        assertEquals(List.of(7, "Roadworks ahead"), List.of(message.getId(), message.getText()));
        assertTrue(api.serverMessages.isEmpty());
        // destroying the service would end the process (N3Application on "destroy")
    }
}
