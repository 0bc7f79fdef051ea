/*
 * Closes the premium migration screen on click; nothing is logged or stored, unlike the freemium
 * screen's discover button.
 */
package com.fenlerix.android.jump.activity.migration;

import android.view.View;

final class PremiumCloseClickListener implements View.OnClickListener {
    final PremiumMigrationActivity activity;

    PremiumCloseClickListener(PremiumMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
