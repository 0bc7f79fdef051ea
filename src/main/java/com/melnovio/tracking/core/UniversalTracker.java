/*
 * Builds the tracking pipeline for one Context and passes install referrer strings to a dispatcher
 * that all trackers share. The constructor wraps the application context in a PreferenceStore,
 * creates the static EventDispatcher only on first use, creates an ErrorReporter and marks the SDK
 * active in the store. If enqueueing a referrer throws, reportError only buffers the details, so
 * sendPending must follow it to post them.
 */
package com.melnovio.tracking.core;

import android.content.Context;

import com.melnovio.tracking.core.dispatch.ErrorReporter;
import com.melnovio.tracking.core.dispatch.EventDispatcher;
import com.melnovio.tracking.core.storage.PreferenceStore;

import java.util.Timer;
import java.util.Vector;

public final class UniversalTracker {
    private final PreferenceStore store;
    private final ErrorReporter errorReporter;
    private static EventDispatcher dispatcher = null;
    private static Vector<Object> pendingEvents;
    private Context context;
    private Timer timer;

    public UniversalTracker(Context context) {
        this.context = context;
        Context appContext = this.context.getApplicationContext();
        this.store = new PreferenceStore(appContext);
        synchronized (this) {
            // Later trackers reuse the first dispatcher, which keeps the store and application
            // context it was built with.
            if (dispatcher == null) {
                dispatcher = new EventDispatcher(this.store, appContext);
            }
        }
        this.errorReporter = new ErrorReporter(context);
        this.store.markSdkActive();
        this.timer = new Timer();
        if (pendingEvents == null) {
            pendingEvents = new Vector<Object>();
        }
    }

    public final void trackReferrer(String referrer) {
        try {
            dispatcher.enqueue(referrer);
        } catch (Exception e) {
            this.errorReporter.reportError(e, "TMUniversalTracking.trackReferrerStart", referrer);
            this.errorReporter.sendPending();
        }
    }
}
