/*
 * Relays localisation state from CartoIntent broadcasts to a weakly held LocalizationListener, on
 * whichever thread callback the caller supplies.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CartoIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.carto.Localisation;

import java.lang.ref.WeakReference;

public class CartoBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<LocalizationListener> listener;
    
    public static IntentFilter createIntentFilter() {
    	// Matches only the literal action "CartoIntent".
    	return new IntentFilter("CartoIntent");
    }
    
    public CartoBroadcastReceiver(final CustomLocalBroadcastManager.ThreadCallback threadCallback, final LocalizationListener localizationListener) {
        super(threadCallback);
        // Because the reference is weak, a collected listener turns later broadcasts into no-ops.
        this.listener = new WeakReference<LocalizationListener>(localizationListener);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final LocalizationListener localizationListener = this.listener.get();
        if (localizationListener != null) {
            // The "state" extra is cast to Localisation; when the extra is missing,
            // getSerializableExtra returns null and the listener receives null.
            localizationListener.onLocalizationChanged((Localisation)((CartoIntent)intent).getSerializableExtra("state"));
        }
    }
}
