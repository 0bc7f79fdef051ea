/*
 * Handles an incoming intent that may carry a destination. If one is present and the N3
 * application is initialized, it opens search prefilled with the destination text and closes.
 * Otherwise it stores the text as the application's pending id and starts ICoyoteStartupActivity.
 * It also starts ICoyoteStartupActivity when there is no destination at all.
 */
package com.fenlerix.android.jump.activity.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.app.ICoyoteStartupActivity;
import com.fenlerix.android.jump.activity.JumpNavigator;
import com.fenlerix.android.jump.utils.ExternalUriParser;
import com.fenlerix.android.n3.app.N3Application;

public class AddressActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent routingIntent = getIntent();
        N3Application n3Application = N3Application.getInstance2();
        if (routingIntent != null && ExternalUriParser.hasDestination(routingIntent)) {
            String addressText = ExternalUriParser.getDestination(routingIntent);
            if (n3Application.isInitialized()) {
                JumpNavigator.openSearchWithText(this,addressText,false);
                finish();
                // Returning here skips the startup launch below, so an initialized app goes
                // straight to search.
                return;
            } else {
                ((ICoyoteNewApplication)getApplication()).setPendingId(addressText);
            }


        }
        startActivity(new Intent(getApplicationContext(),ICoyoteStartupActivity.class));
        finish();
    }
}
