/*
 * Base for the guidance trackers: it binds one job id to the tracker from JumpTrackerProxy and
 * holds the timer and the timeout task that subclasses arm for each request. Both reportError
 * overloads also end the job, so a request is closed by either endJob or reportError, never both.
 */
package com.fenlerix.android.app.library;

import android.os.Bundle;

import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.library.common.model.guidance.GuidanceError;

import java.util.Timer;
import java.util.TimerTask;

/** Common things for implementing tracker. */
class JobTracker {
    /** Timeout for the tracked guidance requests. */
    static final long GET_TIMEOUT_MS = 80000;

    private final IJumpTracker.JobId jobId;
    final Timer timer;

    /**
     * Holds a single task, which subclasses replace on each request.
     */
    TimerTask timeoutTask;

    JobTracker(IJumpTracker.JobId jobId, Timer timer) {
        this.jobId = jobId;
        this.timer = timer;
    }

    /**
     * Nulling the field makes a second call harmless, for example when a response arrives after
     * the task was already cancelled.
     */
    final void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    final void startJob(Bundle contextData) {
        JumpTrackerProxy.getTracker().startJob(jobId, contextData);
    }

    final void startJobWithoutData() {
        JumpTrackerProxy.getTracker().startJob(jobId, null);
    }

    /**
     * Records the error and then ends the job, so a failed job needs no separate endJob call.
     */
    final void reportError(IJumpTracker.ErrorId errorId, Bundle contextData) {
        JumpTrackerProxy.getTracker().jobError(jobId, errorId, contextData);
        JumpTrackerProxy.getTracker().endJob(jobId);
    }

    final void reportError(IJumpTracker.ErrorId errorId) {
        reportError(errorId, null);
    }

    final void endJob() {
        JumpTrackerProxy.getTracker().endJob(jobId);
    }

    /**
     * Flattens the guidance error into the keys type, code and description.
     */
    protected static Bundle errorBundle(GuidanceError error) {
        final Bundle bundle = new Bundle();
        bundle.putString("type", error.getErrorTypeAsString());
        bundle.putInt("code", error.getErrorCode());
        bundle.putString("description", error.getErrorDescription());
        return bundle;
    }
}
