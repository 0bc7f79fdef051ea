package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.monitoring.MonitoringManager;

/**
 * Removes a ServerConnexionPreference from network updates once its creating view is detached, if
 * that view still shows the row.
 */
final class ServerConnexionNetworkDetachListener implements View.OnAttachStateChangeListener {
    private final ServerConnexionPreference preference;
    private final View view;

    ServerConnexionNetworkDetachListener(ServerConnexionPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // A detach of any other view, or of an older view while a newer one shows the row, keeps
        // the listener registered.
        if (this.view == onView) {
            onView.removeOnAttachStateChangeListener(this);
            if (this.preference.value == onView.findViewById(R.id.value))
                MonitoringManager.getInstance().removeNetworkListener(this.preference);
        }
    }
}
