/*
 * Handles an install referrer broadcast: it sets the server URLs, removes the debug flag from the
 * referrer string and passes the rest to the tracker. Any failure while parsing or sending is
 * reported through ErrorReporter, which then sends its pending reports.
 */
package com.melnovio.tracking.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fenlerix.android.app.jump.R;
import com.melnovio.tracking.core.TrackingConfig;
import com.melnovio.tracking.core.UniversalTracker;
import com.melnovio.tracking.core.dispatch.ErrorReporter;

public class TMInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // the servers setting: a melnovio_server_url preference stands for both, else the string array
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("melnovio_server_url", null);
        // A stored server preference fills both array entries; without it the bundled string array
        // is used as it is.
        TrackingConfig.serverUrls = server != null ? new String[] {server, server} : context.getResources().getStringArray(R.array.melnovio_server_urls);
        // Register everything in a try/catch.
        try {
            Bundle extras = intent.getExtras();
            // If the intent has no extras or no referrer, the split below throws and the catch
            // block reports it.
            String referrer = extras.getString("referrer");

            // Referrer with special params removed.
            StringBuilder mySocialReferrerBuilder = new StringBuilder();

            // Referrer values
            String values[] = referrer.split("&");

            for (String v : values) {
                // Keep only key=value pairs
                String keyValue[]= v.split("=");
                if (keyValue.length == 2) {

                    String param = keyValue[0];
                    String value = keyValue[1];


                    // Check if we should enter in Melnovio debug mode: the referrer string contains "debugMode=1"
                    if (param.equals("debugMode") && value.equals("1")) {
                        TrackingConfig.debugMode = true;
                    } else {
                        // The separator goes only between kept pairs, so the result never starts
                        // with '&'.
                        if (mySocialReferrerBuilder.length() != 0) {
                            mySocialReferrerBuilder.append("&");
                        }
                        mySocialReferrerBuilder.append(v);
                    }
                }
            }

            if (TrackingConfig.debugMode) {
                StringBuilder sb = new StringBuilder("Melnovio broadcast receiver got intent: ");
                sb.append(intent.getAction());
            }

            // Send everything
            new UniversalTracker(context).trackReferrer(mySocialReferrerBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Reports the exception together with the method and argument names, then sends every
            // pending report at once.
            ErrorReporter errorReporter = new ErrorReporter(context);
            errorReporter.reportError(e, "TMInstallBroadcastReceiver.onReceive", "context-intent");
            errorReporter.sendPending();
        }
    }
}
