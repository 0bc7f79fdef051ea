/*
 * Handles a tap on the premium migration screen's discover button. It builds a store link, starts
 * Fabric if needed and logs an Answers event for the migration campaign. It then tries to open the
 * store, turns off the migration message flag and closes the activity. A failed store launch still
 * lets the flag write and the finish happen.
 */
package com.fenlerix.android.jump.activity.migration;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.fenlerix.android.app.jump.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

final class PremiumDiscoverClickListener implements View.OnClickListener {
    final PremiumMigrationActivity activity;

    PremiumDiscoverClickListener(PremiumMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=YOUR_APP_ID&utm_source=jump_android_application&utm_campaign=migration_to_icoyote&utm_content=premium_screen"));
        // Answers.getInstance() relies on Fabric being set up, so Fabric is started here with
        // Crashlytics if nothing has started it yet.
        if (!Fabric.isInitialized()) {
            Fabric.with(activity.getApplicationContext(), new Crashlytics());
        }
        Answers.getInstance().logCustom(new CustomEvent(activity.getResources().getString(R.string.jump_migration_campaign_name))
            .putCustomAttribute("source", activity.getResources().getString(R.string.jump_migration_from_premium)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app can open the link; the screen is still closed below.
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // commit() writes synchronously, so the false flag is stored before the activity finishes.
        preferences.edit().putBoolean("shouldDisplayMigrationMessage", false).commit();
        activity.finish();
    }
}
