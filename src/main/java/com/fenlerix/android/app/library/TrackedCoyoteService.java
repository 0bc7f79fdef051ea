/*
 * Wraps the service manager so that every route, alternative-route and ETA request is also
 * reported as a tracked job. Each request method notifies the matching tracker before delegating
 * to the superclass. The trackers learn outcomes by being registered as guidance listeners in
 * startDownload and unregistered in startServices. Current-route errors are reported as standalone
 * errors rather than jobs.
 */
package com.fenlerix.android.app.library;

import com.fenlerix.android.app.DownloadOptions;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.model.guidance.GuidanceCurrentRouteResponse;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.download.DownloadService;

import java.util.Timer;

/**
 * Enhancement of {@link CoyoteServiceManager} adding Jobs tracking.
 */
public final class TrackedCoyoteService extends CoyoteServiceManager implements GuidanceCurrentRouteResponseListener {

    private final String trackerTag = "CoyoteServiceWithTracker";

    /**
     * All three trackers share this one timer, so their timeouts run one after another on its
     * single background thread.
     */
    private final Timer timer = new Timer("CoyoteServiceTracker");
    private final EtaTracker etaTracker = new EtaTracker(timer);
    private final AlternativeRouteTracker alternativeTracker = new AlternativeRouteTracker(timer);
    private final RouteTracker routeTracker = new RouteTracker(timer);

    @Override
    public void startDownload(DownloadOptions downloadOptions, DownloadService downloadService) {
        // The superclass runs first, and the listeners are registered only afterwards.
        super.startDownload(downloadOptions, downloadService);
        registerGuidanceEtaListener(etaTracker);
        registerGuidanceAlternativeRouteListener(alternativeTracker);
        registerGuidanceRouteListener(routeTracker);
        registerGuidanceCurrentRouteListener(this);
    }

    @Override
    public void startServices() {
        // The trackers are unregistered before the superclass starts services. This object stays
        // registered as the current-route listener.
        unregisterGuidanceRouteListener(routeTracker);
        unregisterGuidanceAlternativeRouteListener(alternativeTracker);
        unregisterGuidanceEtaListener(etaTracker);
        super.startServices();
    }

    @Override
    public void onCurrentRouteUpdated(GuidanceCurrentRouteResponse guidanceCurrentRouteResponse) {
        // Intentionally ignored
    }

    @Override
    public void onCurrentRouteError(GuidanceError guidanceError) {
        // trackError takes no job id, so no job is started or ended here.
        JumpTrackerProxy.getTracker().trackError(IJumpTracker.ErrorId.CurrentRouteError,
                  JobTracker.errorBundle(guidanceError));
    }

    @Override
    public int requestRoute(GuidanceRouteRequest guidanceRouteRequest, boolean mainRoute, boolean routeOption) {
        // mainRoute picks the tracker: true goes to the route tracker, false to the alternative
        // tracker. routeOption is only passed through.
        if (mainRoute) {
            routeTracker.requestRoute(guidanceRouteRequest);
        } else {
            alternativeTracker.requestAlternative(guidanceRouteRequest);
        }
        // Tracking starts whatever the superclass returns, and its result is returned unchanged.
        return super.requestRoute(guidanceRouteRequest, mainRoute, routeOption);
    }

    @Override
    public int requestEta(GuidanceGetEtaRequest[] guidanceGetEtaRequests) {
        etaTracker.requestEta(guidanceGetEtaRequests);
        return super.requestEta(guidanceGetEtaRequests);
    }
}
