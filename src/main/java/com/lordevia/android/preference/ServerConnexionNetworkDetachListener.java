package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.monitoring.MonitoringManager;

/**
 * Removes a ServerConnexionPreference from network updates once its creating view is detached.
 */
final class ServerConnexionNetworkDetachListener implements View.OnAttachStateChangeListener {
    private final ServerConnexionPreference preference;
    private final View view;

    ServerConnexionNetworkDetachListener(ServerConnexionPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    /**
     * Nothing happens on attach, so the registration is not restored if the view returns.
     */
    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // A detach of any other view keeps the listener registered.
        if (this.view == onView) {
            // One-shot: after removing itself, the listener does not unregister the preference a
            // second time.
            onView.removeOnAttachStateChangeListener(this);
            MonitoringManager.getInstance().removeNetworkListener(this.preference);
        }
    }
}
