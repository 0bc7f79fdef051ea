/*
 * Relays subscription actions to a weakly held listener. getIntentFilter matches the OPEN and
 * OPEN_AND_TERMINATE action names. onReceive checks the action against the same two names and
 * passes the matching action string to onSubscriptionAction, so the listener tells the two apart
 * by name.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.intent.SubscriptionIntent;

import java.lang.ref.WeakReference;

/**
 * Listen to {@link SubscriptionIntent} intents.
 */
public class SubscriptionBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Final and weak: it is set once, and after the listener is collected, intents are dropped.
     */
    private final WeakReference<SubscriptionListener> listener;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SubscriptionIntent.SubscriptionAction.OPEN.getName());
        filter.addAction(SubscriptionIntent.SubscriptionAction.OPEN_AND_TERMINATE.getName());
        return filter;
    }

    public SubscriptionBroadcastReceiver(SubscriptionListener listener) {
        super(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public String toString() {
        // A fixed name that does not depend on the listener.
        return "SubscriptionBroadcastReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SubscriptionListener localListener = listener.get();

        if (localListener != null) {
            // Checked again here because the receiver may be registered with a filter other than
            // getIntentFilter; other actions are not forwarded.
            if (SubscriptionIntent.SubscriptionAction.OPEN.getName().equals(intent.getAction()) ||
                SubscriptionIntent.SubscriptionAction.OPEN_AND_TERMINATE.getName().equals(intent.getAction())) {
                localListener.onSubscriptionAction(intent.getAction());
            } else {
                new StringBuilder().append("Unhandled action ").append(intent.getAction());
            }
        }
    }
}
