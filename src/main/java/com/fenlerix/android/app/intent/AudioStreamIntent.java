/*
 * Carries an audio stream number in the "stream" extra under a fixed action.
 */
package com.fenlerix.android.app.intent;

import android.content.Intent;

public class AudioStreamIntent extends Intent {
    public AudioStreamIntent(final int stream) {
        super("AudioStreamIntent");
        putExtra("stream",stream);
    }
}
