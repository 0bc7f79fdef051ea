/*
 * Sends the user from the freemium migration screen to the store page and logs a custom analytics
 * event with the freemium source. It then stores "shouldDisplayMigrationMessage" as false and
 * closes the screen.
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

final class FreemiumDiscoverClickListener implements View.OnClickListener {
    final FreemiumMigrationActivity activity;

    FreemiumDiscoverClickListener(FreemiumMigrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=YOUR_APP_ID&utm_source=jump_android_application&utm_campaign=migration_to_icoyote&utm_content=freemium_screen"));
        // Fabric is started with Crashlytics on first use, so the Answers call below has an
        // initialised SDK.
        if (!Fabric.isInitialized()) {
            Fabric.with(activity.getApplicationContext(), new Crashlytics());
        }
        Answers.getInstance().logCustom(new CustomEvent(activity.getResources().getString(R.string.jump_migration_campaign_name))
            .putCustomAttribute("source", activity.getResources().getString(R.string.jump_migration_from_freemium)));
        // The activity is finished after this call whether or not an app could open the link.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app can open the link; the screen is still closed below.
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // commit() writes synchronously, and the flag is stored false even when no store app
        // opened the link.
        preferences.edit().putBoolean("shouldDisplayMigrationMessage", false).commit();
        activity.finish();
    }
}
