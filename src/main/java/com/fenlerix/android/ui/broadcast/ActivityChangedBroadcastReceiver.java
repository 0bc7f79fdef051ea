/*
 * Forwards each ActivityChangedIntent's "activityName" text to a weakly held TextListener.
 * createIntentFilter supplies the matching action, and the constructor binds the listener and
 * hands the thread callback to CustomBroadcastReceiver.
 */
package com.fenlerix.android.ui.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.ui.intent.ActivityChangedIntent;

import java.lang.ref.WeakReference;

public class ActivityChangedBroadcastReceiver extends CustomBroadcastReceiver {

    private WeakReference<TextListener> listener;

    /**
     * Matches only the "ActivityChangedIntent" action, so senders must broadcast under that exact
     * string.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActivityChangedIntent");
        return filter;
    }

    public ActivityChangedBroadcastReceiver(TextListener listener, CustomLocalBroadcastManager.ThreadCallback threadCallback) {
        super(threadCallback);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TextListener lis = this.listener.get();
        if(lis != null) {
            // The cast requires the delivered intent to be an ActivityChangedIntent; a plain
            // Intent with the same action would throw ClassCastException.
            ActivityChangedIntent inte = (ActivityChangedIntent) intent;
            lis.showText(inte.getStringExtra("activityName"));
        }
    }

}
