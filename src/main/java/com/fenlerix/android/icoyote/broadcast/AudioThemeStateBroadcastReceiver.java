/*
 * Forwards audio theme download-state broadcasts to a single listener that is held only weakly. A
 * caller registers an instance with the filter from getIntentFilter. For each matching intent,
 * onReceive unpacks the download id, theme key and state and hands them to the listener's
 * onAudioThemeState.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.intent.AudioThemeStateIntent;

import java.lang.ref.WeakReference;

/**
 * Listen to {@link AudioThemeStateIntent} intents.
 */
public class AudioThemeStateBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Held weakly so the receiver does not keep the listener alive; once the listener is
     * collected, broadcasts are dropped.
     */
    private WeakReference<AudioThemeStateListener> listener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("AudioThemeStateIntent");
    }

    public AudioThemeStateBroadcastReceiver(AudioThemeStateListener listener) {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, listener);
    }

    private AudioThemeStateBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, AudioThemeStateListener listener) {
        super(threadCallback);

        this.listener = new WeakReference<>(listener);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        AudioThemeStateListener localListener = listener.get();

        if (localListener != null) {
            // The cast needs the delivered object to be an AudioThemeStateIntent; any other Intent
            // subclass throws ClassCastException.
            AudioThemeStateIntent stateIntent = (AudioThemeStateIntent) intent;

            // A missing id yields -1, and missing keys give null for the theme key and state.
            long downloadId = stateIntent.getLongExtra("id", -1L);
            String themeKey = (String) stateIntent.getSerializableExtra("themeKey");
            AudioThemeDownloader.ThemeState state = (AudioThemeDownloader.ThemeState) stateIntent.getSerializableExtra("state");
            stateIntent.getSerializableExtra("state.extra");
            stateIntent.getBooleanExtra("embedded", false);

            localListener.onAudioThemeState(downloadId, themeKey, state);
        }
    }
}
