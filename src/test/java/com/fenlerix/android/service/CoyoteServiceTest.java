package com.fenlerix.android.service;

import static org.junit.Assert.assertEquals;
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
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.library.common.model.location.LocationModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The worker service puts the engine's events on the in-process bus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CoyoteServiceTest {

    static final class Recorder extends CustomBroadcastReceiver {
        final List<String> events = new ArrayList<>();

        Recorder() {
            super(ThreadCallback.MAIN_THREAD);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Object detail = intent.getExtras() == null ? null
                    : intent.hasExtra("gpsState") ? intent.getSerializableExtra("gpsState")
                    : intent.hasExtra("gpsLevel") ? intent.getSerializableExtra("gpsLevel")
                    : intent.getStringExtra("coyoteID");
            events.add(intent.getAction() + (detail == null ? "" : " " + detail));
        }
    }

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
        CustomLocalBroadcastManager.getInstance().registerReceiver(recorder, filter);

        Robolectric.buildService(ICoyoteService.class).create();
        // the worker thread registers with the engine; the engine tells it the user at once
        for (int i = 0; i < 100 && !recorder.events.toString().contains("UserInfoIntent"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String deviceId = app.getTelephony().getDeviceId();
        assertTrue(recorder.events.contains("UserInfoIntent " + deviceId));
        assertEquals(deviceId, app.getPreferences().getStringValue("coyoteId", null));
        recorder.events.clear();

        CoyoteServiceFacade engine = app.getEngine();
        engine.stopServices();
        long now = System.currentTimeMillis();
        engine.onLocationUpdate(fix(3, 5, now));
        engine.onLocationUpdate(fix(6, 500, now + 1000));
        engine.onLocationUpdate(fix(3, 60, now + 2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("LocationIntent", "GpsStatusIntent GOOD", "LocationIntent", "GpsStatusIntent NONE", "GpsStateIntent LOST",
                "LocationIntent", "GpsStatusIntent MEDIUM", "GpsStateIntent FIX"), recorder.events);
        // destroying the service would end the process (N3Application on "destroy")
    }
}
