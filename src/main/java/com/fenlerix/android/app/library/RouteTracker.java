package com.fenlerix.android.app.library;

import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks GetRoute.
 *
 * Requests are associated with responses in the following way:
 * - when a new request is made while a previous request is pending,
 *   the previous one is recorded as error
 * - each time a response is received, we assume that it is for the currently pending request
 */
final class RouteTracker extends JobTracker implements GuidanceRouteResponseListener {

    /**
     * Non-null while a route request is pending; only null-ness is used.
     */
    private GuidanceRouteRequest request;

    RouteTracker(Timer timer) {
        super(IJumpTracker.JobId.GuidanceGetRoute, timer);
    }

    public void requestRoute(GuidanceRouteRequest guidanceRouteRequest) {
        if (request != null) {
            // Cancelling first keeps the superseded request from also being reported as a timeout
            // later.
            cancelTimeout();
            reportError(IJumpTracker.ErrorId.NewGetRoute);
        }

        request = guidanceRouteRequest;
        startJobWithoutData();
        // If it fires, request is not cleared, so the next requestRoute also reports NewGetRoute.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                reportError(IJumpTracker.ErrorId.GetRouteTimeout);
            }
        };
        timer.schedule(timeoutTask, GET_TIMEOUT_MS);
    }

    @Override
    public void onRouteResponse(GuidanceRouteResponse guidanceRouteResponse) {
        // Any route response is taken as the answer to the pending request.
        cancelTimeout();
        request = null;
        endJob();
    }

    @Override
    public void onRouteError(GuidanceError guidanceError) {
        cancelTimeout();
        request = null;
        reportError(IJumpTracker.ErrorId.GetRouteError, errorBundle(guidanceError));
    }
}
