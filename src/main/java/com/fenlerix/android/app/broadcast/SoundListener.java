/*
 * Callback that receives the whole SoundIntent forwarded by SoundBroadcastReceiver.
 */
package com.fenlerix.android.app.broadcast;

import com.fenlerix.android.app.intent.SoundIntent;

public interface SoundListener {
    void onSoundIntent(SoundIntent soundIntent);
}
