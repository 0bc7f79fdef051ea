/*
 * Passes the audio stream number from each AudioStreamIntent to a weakly held int listener,
 * dropping broadcasts once the listener is collected.
 */
package com.fenlerix.android.app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.AudioStreamIntent;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;

import java.lang.ref.WeakReference;

public class AudioStreamBroadcastReceiver extends CustomBroadcastReceiver
{
    private WeakReference<IntValueListener> listener;
    
    public static IntentFilter createIntentFilter() {
        // Matches only broadcasts whose action is the literal "AudioStreamIntent".
        return new IntentFilter("AudioStreamIntent");
    }
    
    public AudioStreamBroadcastReceiver(final IntValueListener intValueListener) {
        // Delivery is fixed to the sound thread callback; no constructor accepts another.
        super(CustomLocalBroadcastManager.ThreadCallback.SOUND_THREAD);
        this.listener = new WeakReference<IntValueListener>(intValueListener);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final IntValueListener intValueListener = this.listener.get();
        if (intValueListener != null) {
            // Reads the "stream" int extra, falling back to 3 when it is absent.
            intValueListener.onIntValue(((AudioStreamIntent)intent).getIntExtra("stream", 3));
        }
    }
}
