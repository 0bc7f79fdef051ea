/*
 * Base activity that finishes at once when the application is not yet initialized. When it stops,
 * it posts a sticky BACKGROUND activity-change broadcast, but only if ActivityCounter reports no
 * resumed activity and the background_alert preference is set.
 */
package com.fenlerix.android.jump.activity;

import android.os.Bundle;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.n3.app.N3WakeLockActivity;
import com.fenlerix.android.ui.intent.ActivityChangedIntent;

public class JumpActivity extends N3WakeLockActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // finish() does not end onCreate, so a subclass's onCreate keeps running after this
        // returns.
        if (!CoyoteApplication.getInstance().isInitialized()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (ActivityCounter.isNoneResumed()
                && CoyoteApplication.getInstance().getPreferences().getBoolean("background_alert")) {
            CustomLocalBroadcastManager.getInstance()
                    .sendBroadcastSticky(new ActivityChangedIntent("BACKGROUND"));
        }
        super.onStop();
    }

}
