package com.fenlerix.android.jump.activity.migration;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenlerix.android.app.jump.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

final class EndServiceStoreClickListener implements View.OnClickListener {
    final JumpEndService activity;

    EndServiceStoreClickListener(JumpEndService activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=YOUR_APP_ID&utm_source=jump_android_application&utm_campaign=migration_to_icoyote&utm_content=end_service_screen"));
        // Fabric is set up with Crashlytics here when needed, so the Answers call below has an
        // initialised SDK.
        if (!Fabric.isInitialized()) {
            Fabric.with(activity.getApplicationContext(), new Crashlytics());
        }
        // Event name and source both come from string resources: the end screen and freemium
        // screen share the campaign name but differ in source.
        Answers.getInstance().logCustom(new CustomEvent(activity.getResources().getString(R.string.jump_migration_campaign_name))
            .putCustomAttribute("source", activity.getResources().getString(R.string.jump_migration_from_end_screen)));
        activity.startActivity(intent);
        activity.finish();
    }
}
