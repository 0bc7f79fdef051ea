/*
 * Hands the CoyoteDisplayMode carried by each DisplayModeIntent to a weakly held
 * DisplayModeListener. createIntentFilter matches the "DisplayModeIntent" action, and the
 * constructor passes its thread callback to CustomBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DisplayModeIntent;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel;

import java.lang.ref.WeakReference;

public class DisplayModeBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Held weakly so a registered receiver does not keep the listener alive; once the listener is
     * collected, onReceive does nothing.
     */
    private WeakReference<DisplayModeListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DisplayModeIntent");
        return filter;
    }

    public DisplayModeBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, DisplayModeListener listener) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DisplayModeListener lis = this.listener.get();
        if(lis != null) {
            DisplayModeIntent inte = (DisplayModeIntent) intent;
            // The extra is keyed by the enum's fully qualified name and cast to CoyoteDisplayMode;
            // an absent extra yields null, which is still passed to onDisplayMode.
            CoyoteDisplayModel.CoyoteDisplayMode mode =
                    (CoyoteDisplayModel.CoyoteDisplayMode) inte.getSerializableExtra(
                            "com.fenlerix.library.common.model.display.CoyoteDisplayModel.CoyoteDisplayMode");
            lis.onDisplayMode(mode);
        }
    }
}
