/*
 * Closes the freemium migration screen on click without touching preferences, so the migration
 * message flag keeps its value.
 */
package com.fenlerix.android.jump.activity.migration;

import android.view.View;

final class FreemiumCloseClickListener implements View.OnClickListener {
    final FreemiumMigrationActivity activity;

    FreemiumCloseClickListener(FreemiumMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
