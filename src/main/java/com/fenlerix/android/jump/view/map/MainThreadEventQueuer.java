/*
 * Gives the map surface a queue that runs events on the main thread: each event is wrapped in a
 * SafeRunnable and posted to a main-looper Handler, so events run in posting order and exceptions
 * are swallowed.
 */
package com.fenlerix.android.jump.view.map;

import android.content.Context;
import android.os.Handler;

import com.vellavex.maplib.GEViewSurface;

/**
 * EventQueuer that posts events to the main thread
 */
public final class MainThreadEventQueuer implements GEViewSurface.EventQueuer {
    private Handler handler = null;

    public MainThreadEventQueuer(final Context context) {
        super();
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public final void queueMainThreadEvent(Runnable event) {
        handler.post(new SafeRunnable(event));
    }
}
