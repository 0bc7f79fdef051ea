/*
 * Delivers the DrivingMode carried by each DriveModeIntent to a weakly held DriveModeListener,
 * with createIntentFilter matching the "DriveModeIntent" action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DriveModeIntent;

import java.lang.ref.WeakReference;

public class DriveModeBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<DriveModeListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DriveModeIntent");
        return filter;
    }

    /**
     * This constructor is private, so outside code cannot pick the thread callback; the public
     * constructor fixes it to ThreadCallback.MAIN_THREAD.
     */
    private DriveModeBroadcastReceiver(DriveModeListener listener,CustomLocalBroadcastManager.ThreadCallback callback) {
        super(callback);
        this.listener = new WeakReference<>(listener);
    }

    public DriveModeBroadcastReceiver(DriveModeListener listener) {
        this(listener,CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Once the weakly held listener is collected, get() returns null and the broadcast is
        // dropped.
        DriveModeListener lis = this.listener.get();
        if(lis != null) {
            DriveModeIntent inte = (DriveModeIntent) intent;
            // The "driveMode" extra is cast to DrivingMode; when it is absent, null is passed to
            // onDrivingMode.
            DriveModeIntent.DrivingMode mode = (DriveModeIntent.DrivingMode) inte.getSerializableExtra("driveMode");
            lis.onDrivingMode(mode);
        }
    }

}
