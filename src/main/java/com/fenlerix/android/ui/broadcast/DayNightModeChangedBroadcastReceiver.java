/*
 * Passes the integer day/night mode from each DayNightModeChangedIntent to a weakly held
 * CountListener through onCount, with createIntentFilter supplying the matching action.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.DayNightModeChangedIntent;

import java.lang.ref.WeakReference;

public class DayNightModeChangedBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<CountListener> listener;

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DayNightModeChangedIntent");
        return filter;
    }

    /**
     * This convenience form picks ThreadCallback.DAY_NIGHT_MODE_THREAD; use the two-argument
     * constructor to choose another callback.
     */
    public DayNightModeChangedBroadcastReceiver(CountListener listener) {
        this(CustomLocalBroadcastManager.ThreadCallback.DAY_NIGHT_MODE_THREAD, listener);
    }

    public DayNightModeChangedBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, CountListener listener) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CountListener lis = this.listener.get();
        if(lis != null) {
            DayNightModeChangedIntent inte = (DayNightModeChangedIntent) intent;
            // The extra key is a fully qualified name string that senders must use verbatim; if
            // the extra is missing, mode 0 is reported to onCount.
            int mode = inte.getIntExtra("com.lordevia.android.view.DayNightModeController.DayNightMode", 0);
            lis.onCount(mode);
        }
    }
}
