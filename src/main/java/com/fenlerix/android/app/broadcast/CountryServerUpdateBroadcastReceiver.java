/*
 * Forwards the country code of each CountryServerUpdateIntent to a weakly held StringListener,
 * which receives nothing once it has been collected.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.ACountryUpdateIntent;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CountryServerUpdateBroadcastReceiver extends CustomBroadcastReceiver {
    private WeakReference<StringListener> countryServerUpdateListener;

    /**
     * Matches only the action string CountryServerUpdateIntent.
     */
    public static final IntentFilter getIntentFilter() {
        return new IntentFilter("CountryServerUpdateIntent");
    }

    /**
     * Defaults the ThreadCallback to MAIN_THREAD.
     */
    public CountryServerUpdateBroadcastReceiver(StringListener listener) {
        this(ThreadCallback.MAIN_THREAD, listener);
    }

    public CountryServerUpdateBroadcastReceiver(ThreadCallback threadCallback, StringListener listener) {
        super(threadCallback);
        this.countryServerUpdateListener = new WeakReference<>(listener);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        StringListener listener = this.countryServerUpdateListener.get();
        if (listener != null) {
            // The intent must be a CountryServerUpdateIntent, or the cast throws
            // ClassCastException; it is then used through its ACountryUpdateIntent type.
            ACountryUpdateIntent countryServerUpdateIntent = (CountryServerUpdateIntent) intent;
            // getStringExtra returns null when countryCode is absent, and that null is passed on
            // to the listener unchanged.
            String countryCode = countryServerUpdateIntent.getStringExtra("countryCode");
            countryServerUpdateIntent.getIntExtra("serviceLevel", -1);
            listener.onStringReceived(countryCode);
        }
    }
}
