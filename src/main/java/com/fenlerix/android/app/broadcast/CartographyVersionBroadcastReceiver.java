/*
 * Receives cartography version broadcasts and, while its weakly held listener is reachable, reads
 * the "model" serializable extra from the CartographyVersionIntent.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;

import com.fenlerix.android.app.intent.CartographyVersionIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class CartographyVersionBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<CartographyVersionListener> listener;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (this.listener.get() != null) {
            ((CartographyVersionIntent)intent).getSerializableExtra("model");
        }
    }

    /**
     * Protected; passes a null thread callback up to the superclass.
     */
    protected CartographyVersionBroadcastReceiver() {
        super(null);
    }
}
