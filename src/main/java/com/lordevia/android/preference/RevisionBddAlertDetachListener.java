package com.lordevia.android.preference;

import android.view.View;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.monitoring.MonitoringManager;

/**
 * Removes a RevisionBddPreference from alert database updates once its creating view is detached,
 * if that view still shows the row.
 */
final class RevisionBddAlertDetachListener implements View.OnAttachStateChangeListener {
    private final RevisionBddPreference preference;
    private final View view;

    RevisionBddAlertDetachListener(RevisionBddPreference preference, View view) {
        this.preference = preference;
        this.view = view;
    }

    public final void onViewAttachedToWindow(View v) {
    }

    public final void onViewDetachedFromWindow(View onView) {
        // Only the captured view, while it still shows the row, ends the registration; other
        // detaches are ignored.
        if (this.view == onView) {
            onView.removeOnAttachStateChangeListener(this);
            if (this.preference.value == onView.findViewById(R.id.value))
                MonitoringManager.getInstance().removeAlertListener(this.preference);
        }
    }
}
