/*
 * Routes sound broadcasts, whose actions are SoundAction enum names, to a SoundListener held by
 * weak reference, dispatched on SOUND_THREAD. Callers register for one action with
 * createIntentFilter or for every action with createAllActionsFilter. The listener receives the
 * SoundIntent object itself.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class SoundBroadcastReceiver extends CustomBroadcastReceiver {

    public static IntentFilter createAllActionsFilter() {
        IntentFilter filter = new IntentFilter();
        // Each enum constant adds its name(), so new SoundAction values are included without
        // editing this method.
        for (SoundAction action : SoundAction.values()) {
            filter.addAction(action.name());
        }
        return filter;
    }

    public static IntentFilter createIntentFilter(SoundAction action) {
        // name() is the enum constant's identifier, so senders must use that same string as the
        // intent action.
        return new IntentFilter(action.name());
    }

    /**
     * Weak, so the listener can be garbage-collected while the receiver is registered.
     */
    private WeakReference<SoundListener> listenerRef;

    public SoundBroadcastReceiver(SoundListener listener) {
        super(ThreadCallback.SOUND_THREAD);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SoundListener listener = listenerRef.get();
        if (listener != null) {
            // The cast requires every broadcast with these actions to be a SoundIntent; a plain
            // Intent throws ClassCastException.
            listener.onSoundIntent((SoundIntent) intent);
        }
    }

}
