/*
 * Receives parameter-update broadcasts whose action string is a ParametersUpdateIntent.Type name,
 * so each filter matches exactly one type. A ParametersUpdateListener is held weakly. While it is
 * alive, the intent is cast to ParametersUpdateIntent and its 'param' parcelable list is read.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.ParametersUpdateIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class ParametersUpdateBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * The action comes from type.getName(); following several types needs one filter, and so one
     * registration, per type.
     */
    public static IntentFilter createIntentFilter(ParametersUpdateIntent.Type type) {
        return new IntentFilter(type.getName());
    }

    /**
     * Weak, so the listener can be collected even while this receiver is registered.
     */
    private WeakReference<ParametersUpdateListener> listenerRef;

    /**
     * There is no default thread here; callers must pass the ThreadCallback explicitly.
     */
    public ParametersUpdateBroadcastReceiver(ThreadCallback threadCallback, ParametersUpdateListener listener) {
        super(threadCallback);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ParametersUpdateListener listener = listenerRef.get();
        if (listener != null) {
            // The cast requires a ParametersUpdateIntent object; a plain Intent with the type's
            // action name throws ClassCastException.
            ParametersUpdateIntent parametersUpdateIntent = (ParametersUpdateIntent) intent;
            parametersUpdateIntent.getParcelableArrayListExtra("param");
        }
    }

}
