/*
 * Checks the timeouts of the tracked engine's guidance jobs, and that an engine error ends a route
 * job with no timeout after it. The test reads the engine's private tracker fields (etaTracker,
 * alternativeTracker, routeTracker) and their timeoutTask. This lets it check when each timeout is
 * due and run it at once instead of waiting 80 s. JobRecorder and initializedApplication come from
 * TrackedCoyoteServiceTest.
 */
package com.fenlerix.android.app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest.JobRecorder;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.android.tracking.TrackerControllerTest;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.location.LocationModel;

import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The tracked engine ends a guidance job the engine leaves unanswered with a timeout error, 80 s after the request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class TrackedEngineTimeoutsTest {

    @After
    public void tearDown() {
        // Clears any default uncaught exception handler left in place by the test, so it does not
        // carry over to later tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void unansweredRequestsTimeOutAndAnAnswerCancelsTheTimeout() throws Exception {
        JobRecorder recorder = new JobRecorder();
        TrackerControllerTest.addTracker(CoyoteApplication.getInstance(), recorder);
        CoyoteServiceFacade engine = TrackedCoyoteServiceTest.initializedApplication().getEngine();
        LocationModel here = new LocationModel(48.85, 2.35);
        LocationModel there = new LocationModel(48.9, 2.4);

        // Taken just before the requests are made; the 1 s window below allows for the time that
        // passes between them.
        long asked = System.currentTimeMillis();
        engine.requestEta(new GuidanceGetEtaRequest[] {new GuidanceGetEtaRequest("1", null, here, there, 0)});
        // With its first flag false, the route request is tracked as a GuidanceGetAlternative job;
        // with true, as GuidanceGetRoute.
        engine.requestRoute(new GuidanceRouteRequest(here, there, new int[0]), false, false);
        // the tracker timer's part: each timeout is due 80 s after its request
        for (String tracker : new String[] {"etaTracker", "alternativeTracker"}) {
            TimerTask timeout = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, tracker), "timeoutTask");
            // For example, a task scheduled 80 000 ms after asked gives a due of 80 000, inside
            // the accepted range of 80 000 to 80 999.
            long due = timeout.scheduledExecutionTime() - asked;
            assertTrue(tracker + " due after " + due, due >= 80000 && due < 81000);
            // cancel() stops the timer from running the task later. run() then fires the timeout
            // now, ETA first and alternative second, which is the order of the error and end pairs
            // expected below.
            timeout.cancel();
            timeout.run();
        }

        // a route the engine refuses ends its job with the engine's error, and no timeout follows
        engine.requestRoute(new GuidanceRouteRequest(here, there, new int[0]), true, false);
        ShadowCoyoteServiceAPIImpl api = Shadow.extract(ReflectionHelpers.getField(engine, "coyoteServiceApi"));
        for (GuidanceRouteResponseListener listener : api.routeListeners) {
            // Each route listener gets an engine error, which the recorder logs as GetRouteError
            // followed by the end of the job.
            listener.onRouteError(new GuidanceError(0, 3, "no route"));
        }
        // The error also clears routeTracker's timeoutTask, so no timeout error can follow for
        // this job.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "routeTracker"), "timeoutTask"));

        assertEquals(List.of("start GuidanceGetETA 48.9", "start GuidanceGetAlternative",
                "error GuidanceGetETA GetEtaTimeout", "end GuidanceGetETA",
                "error GuidanceGetAlternative GetAlternativeTimeout", "end GuidanceGetAlternative",
                "start GuidanceGetRoute", "error GuidanceGetRoute GetRouteError", "end GuidanceGetRoute"), recorder.calls);
    }
}
