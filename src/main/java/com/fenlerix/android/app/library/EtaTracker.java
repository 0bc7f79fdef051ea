/*
 * Tracks one pending ETA request at a time as a job, with each request's coordinates and
 * destination name attached as context. requestEta opens the job and arms a timeout on the shared
 * timer. onGetEta or onGetEtaError cancels that timeout, clears the pending array and closes the
 * job. If a new request arrives first, the old job is closed with an error that carries the old
 * requests' data.
 */
package com.fenlerix.android.app.library;

import android.os.Bundle;

import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.model.guidance.GuidanceError;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaResponse;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracks GetETA.
 *
 * Requests are associated with responses in the following way:
 * - when a new request is made while a previous request is pending,
 *   the previous one is recorded as error
 * - each time a response is received, we assume that it is for the currently pending request
 */
final class EtaTracker extends JobTracker implements GuidanceGetEtaListener {

    /**
     * Non-null while a request is pending. It is used to detect an overlapping request and to
     * describe that request in the error bundle.
     */
    private GuidanceGetEtaRequest[] etas;

    EtaTracker(Timer timer) {
        super(IJumpTracker.JobId.GuidanceGetETA, timer);
    }

    /**
     * The previous job's timeout is cancelled and its error reported before the new job starts,
     * because both jobs use the same job id and reportError also ends the job.
     */
    public void requestEta(GuidanceGetEtaRequest[] requests) {
        if (etas != null) {
            cancelTimeout();
            reportError(IJumpTracker.ErrorId.NewGetEta, buildEtaBundle(etas));
        }
        etas = requests;
        startJob(buildEtaBundle(requests));
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                reportError(IJumpTracker.ErrorId.GetEtaTimeout);
            }
        };
        timer.schedule(timeoutTask, GET_TIMEOUT_MS);
    }

    @Override
    public void onGetEta(List<GuidanceGetEtaResponse> list) {
        cancelTimeout();
        etas = null;
        endJob();
    }

    @Override
    public void onGetEtaError(GuidanceError guidanceError) {
        cancelTimeout();
        etas = null;
        reportError(IJumpTracker.ErrorId.GetEtaError, errorBundle(guidanceError));
    }

    /**
     * Keys use each request's array position, which advances even when a request adds nothing. For
     * example, [{current, route}, {destination}] yields eta_0_cur_lat, eta_0_cur_lon,
     * eta_0_dst_name, eta_1_dst_lat and eta_1_dst_lon. Null fields are skipped, and an empty array
     * gives an empty bundle.
     */
    private static Bundle buildEtaBundle(final GuidanceGetEtaRequest[] etas) {
        final Bundle bundle = new Bundle();
        int i = 0;
        for (final GuidanceGetEtaRequest e : etas) {
            if (e.current_point != null) {
                bundle.putDouble(String.format("eta_%d_cur_lat", i), e.current_point.getLatitude());
                bundle.putDouble(String.format("eta_%d_cur_lon", i), e.current_point.getLongitude());
            }
            if (e.destination_point != null) {
                bundle.putDouble(String.format("eta_%d_dst_lat", i), e.destination_point.getLatitude());
                bundle.putDouble(String.format("eta_%d_dst_lon", i), e.destination_point.getLongitude());
            }
            if (e.route != null) {
                bundle.putString(String.format("eta_%d_dst_name", i), e.route.destination_name);
            }
            i++;
        }
        return bundle;
    }
}
