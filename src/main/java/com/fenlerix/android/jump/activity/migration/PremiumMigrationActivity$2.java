package com.fenlerix.android.jump.activity.migration;

import android.view.View;

/**
 * Close button: finishes the screen and changes no preference.
 */
final class PremiumMigrationActivity$2 implements View.OnClickListener {
    final PremiumMigrationActivity activity;

    PremiumMigrationActivity$2(PremiumMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
