/*
 * Checks that the application's engine is a TrackedCoyoteService that passes locations to its
 * listeners and reports each guidance request to the job trackers. JobRecorder logs startJob,
 * jobError and endJob as strings so one list holds the whole sequence. initializedApplication,
 * also used by other tests, waits for the application's init and then initializes it. The test
 * reads the engine's private coyoteServiceApi field and its shadow, both to answer ETA requests
 * and to see the listeners the engine registered.
 */
package com.fenlerix.android.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.NoOpJumpTracker;
import com.lordevia.android.tracking.TrackerControllerTest;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.location.LocationModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The engine the application creates: started on the engine stand-in, with its guidance jobs tracked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class TrackedCoyoteServiceTest {

    /**
     * Extends NoOpJumpTracker and overrides only the three job calls the tests compare.
     */
    static final class JobRecorder extends NoOpJumpTracker {
        final List<String> calls = new ArrayList<>();

        @Override
        public void startJob(IJumpTracker.JobId id, Bundle details) {
            // A null details bundle, as for the route job, adds no number. Otherwise eta_0_dst_lat
            // is appended; the expected strings show it as the ETA destination's latitude.
            calls.add("start " + id + (details == null ? "" : " " + details.getDouble("eta_0_dst_lat")));
        }

        @Override
        public void jobError(IJumpTracker.JobId id, IJumpTracker.ErrorId errorId, Bundle details) {
            calls.add("error " + id + " " + errorId);
        }

        @Override
        public void endJob(IJumpTracker.JobId id) {
            calls.add("end " + id);
        }
    }

    /** Starts the application as the host does, until its storage and device id are ready, then its engine. */
    public static CoyoteApplication initializedApplication() throws InterruptedException {
        CoyoteApplication app = CoyoteApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Up to 100 rounds, each of 50 ms of real sleep plus 100 ms of main looper time, so about
        // 5 seconds of wall time at most.
        for (int i = 0; i < 100 && !app.isInitDone(); i++) {
            // the device id poll runs on its own timer, in real time
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails here when init never completed; initialize is called only once isInitDone is true.
        assertTrue(app.isInitDone());
        app.initialize();
        return app;
    }

    @Test
    public void engineReportsLocationsAndTracksGuidanceRequests() throws Exception {
        JobRecorder recorder = new JobRecorder();
        // The recorder is added before initializedApplication runs, so the first request's calls
        // are already logged.
        TrackerControllerTest.addTracker(CoyoteApplication.getInstance(), recorder);
        CoyoteServiceFacade engine = initializedApplication().getEngine();
        assertTrue(engine instanceof TrackedCoyoteService);

        final List<LocationModel> locations = new ArrayList<>();
        engine.registerLocationListener(new LocationListener() {
            public void onLocationChanged(LocationModel location) { locations.add(location); }
            public void onGPSFix() {}
            public void onGPSLost() {}
            public void onTunnelActivation(boolean status) {}
        });
        LocationModel here = new LocationModel(48.85, 2.35, 0, 90, 25, 0, 3, 5, 0, 8);
        // the facade's stopServices starts the native service
        engine.stopServices();
        // With the service running, one update reaches the registered listener as the same object.
        engine.onLocationUpdate(here);
        assertEquals(List.of(here), locations);

        LocationModel there = new LocationModel(48.9, 2.4, 0, 0, 0, 0, 0, 0, 0, 0);
        GuidanceGetEtaRequest[] first = {new GuidanceGetEtaRequest("1", null, here, there, 0)};
        engine.requestEta(first);
        // The second ETA request's destination is here, so its start is logged with 48.85.
        engine.requestEta(new GuidanceGetEtaRequest[] {new GuidanceGetEtaRequest("2", null, here, here, 0)});
        engine.requestRoute(new GuidanceRouteRequest(here, there, new int[0]), true, false);
        // the engine answers the ETA request on the listeners registered with it
        ShadowCoyoteServiceAPIImpl api = Shadow.extract(ReflectionHelpers.getField(engine, "coyoteServiceApi"));
        // Every ETA listener the engine registered gets an empty result list as the engine's
        // answer.
        for (GuidanceGetEtaListener listener : api.etaListeners) {
            listener.onGetEta(new ArrayList<>());
        }
        // The first ETA job gets a NewGetEta error and ends as soon as the second ETA request
        // arrives. The answer then ends only the second ETA job, and the route job stays open.
        assertEquals(List.of("start GuidanceGetETA 48.9", "error GuidanceGetETA NewGetEta", "end GuidanceGetETA",
                "start GuidanceGetETA 48.85", "start GuidanceGetRoute", "end GuidanceGetETA"), recorder.calls);

        // destroying the engine (the facade's startServices) takes the job trackers off it
        engine.startServices();
        // After startServices, both listener lists on the shadow are empty.
        assertTrue(api.etaListeners.isEmpty() && api.routeListeners.isEmpty());
    }
}
