/*
 * Cancels the settings reset: it only hides the activity's question layout and leaves preferences,
 * destinations and caches untouched.
 */
package com.fenlerix.android.jump.activity.settings;

import android.view.View;

final class ResetCancelClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    ResetCancelClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.questionLayout.setVisibility(View.GONE);
    }
}
