package com.fenlerix.android.app.library;

import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.library.common.listener.guidance.GuidanceAlternativeCurrentRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks GetAlternativeRoute.
 *
 * Requests are associated with responses in the following way:
 * - when a new request is made while a previous request is pending,
 *   the previous one is recorded as error
 * - each time a response is received, we assume that it is for the currently pending request
 */
final class AlternativeRouteTracker extends JobTracker implements GuidanceAlternativeCurrentRouteResponseListener {
    /**
     * Non-null while a request is pending; only its presence is used, never its contents.
     */
    private GuidanceRouteRequest request;

    AlternativeRouteTracker(Timer timer) {
        super(IJumpTracker.JobId.GuidanceGetAlternative, timer);
    }

    /**
     * On new request we assume that the current one expired or failed.
     * So record an error for it.
     */
    public void requestAlternative(GuidanceRouteRequest guidanceRouteRequest) {
        if (request != null) {
            // The old timeout is cancelled first so the superseded request is not reported a
            // second time as a timeout.
            cancelTimeout();
            reportError(IJumpTracker.ErrorId.NewGetAlternative);
        }
        request = guidanceRouteRequest;
        startJobWithoutData();

        // If it fires, the job is ended with a timeout error but request stays set, so the next
        // request also reports NewGetAlternative for it.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                reportError(IJumpTracker.ErrorId.GetAlternativeTimeout);
            }
        };
        timer.schedule(timeoutTask, GET_TIMEOUT_MS);
    }

    @Override
    public void onAlternativeCurrentRouteResponse(GuidanceRouteResponse guidanceRouteResponse) {
        // Any response closes the pending job, even if it answers an earlier superseded request.
        request = null;
        cancelTimeout();
        endJob();
    }

    @Override
    public void onAlternativeCurrentRouteError(GuidanceError guidanceError) {
        cancelTimeout();
        request = null;

        reportError(IJumpTracker.ErrorId.GetAlternativeError,
                errorBundle(guidanceError));
    }
}
