/*
 * Receives "EventIntent" broadcasts and forwards three subscription events to the tracker. A
 * finished subscription sets remaining_days to 0, while accepted and refused each call their own
 * tracking method. TrackerController builds this receiver and registers it with createEventFilter
 * once its looper is ready.
 */
package com.lordevia.android.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.n3.service.N3Event;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.EventIntent;

import java.lang.ref.WeakReference;

final class EventReceiver extends CustomBroadcastReceiver {
    /**
     * Held weakly so this receiver does not keep the controller alive; once the controller is
     * collected, onReceive ignores every intent.
     */
    private WeakReference<TrackerController> trackerRef;

    public EventReceiver(TrackerController trackerController) {
        super(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER);
        this.trackerRef = new WeakReference<TrackerController>(trackerController);
    }

    static IntentFilter createEventFilter() {
        return new IntentFilter("EventIntent");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        TrackerController trackerController = trackerRef.get();
        if (trackerController != null) {
            if (intent.getAction().equals("EventIntent")) {
                // Every intent with this action is cast to EventIntent without a check.
                String event = ((EventIntent)intent).getEvent().getEvent();
                // The constant is compared against the event, so a null event string matches no
                // branch and is dropped.
                if (N3Event.EVENT_SUBSCRIPTION_FINISHED.getEvent().equals(event)) {
                    JumpTrackerProxy.getTracker().trackProperty("remaining_days",0);
                }
                else if (N3Event.EVENT_SUBSCRIPTION_ACCEPTED.getEvent().equals(event)) {
                    JumpTrackerProxy.getTracker().trackSubscriptionAccepted();
                }
                else if (N3Event.EVENT_SUBSCRIPTION_REFUSED.getEvent().equals(event)) {
                    JumpTrackerProxy.getTracker().trackSubscriptionRefused();
                }
            }
        }
    }
}
