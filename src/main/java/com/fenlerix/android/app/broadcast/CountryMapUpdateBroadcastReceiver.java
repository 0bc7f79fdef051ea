/*
 * Receives country map update intents and, while the weakly held listener is still reachable,
 * reads the countryCode string extra from the intent, which must be a CountryMapUpdateIntent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.CountryMapUpdateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CountryMapUpdateBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<CountryMapUpdateListener> countryMapUpdateListener;

    @Override
    public final void onReceive(Context context, Intent intent) {
        CountryMapUpdateListener listener = this.countryMapUpdateListener.get();
        if (listener != null) {
            ((CountryMapUpdateIntent) intent).getStringExtra("countryCode");
        }
    }

    /**
     * Protected, and passes a null ThreadCallback to the base class.
     */
    protected CountryMapUpdateBroadcastReceiver() {
        super(null);
    }
}
