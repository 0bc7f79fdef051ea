package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.monitoring.MonitoringManager;

/**
 * Removes a RevisionBddPreference from alert database updates once its creating view is detached.
 */
final class RevisionBddAlertDetachListener implements View.OnAttachStateChangeListener {
    private final RevisionBddPreference preference;
    private final View view;

    RevisionBddAlertDetachListener(RevisionBddPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    /**
     * Nothing happens on attach, so the registration is not restored if the view returns.
     */
    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // Only the captured view ends the registration; other detaches are ignored.
        if (this.view == onView) {
            // One-shot: after removing itself, the preference is unregistered at most once by this
            // listener.
            onView.removeOnAttachStateChangeListener(this);
            MonitoringManager.getInstance().removeAlertListener(this.preference);
        }
    }
}
