/*
 * Forwards theme download-state broadcasts to one weakly held listener. Once registered with the
 * filter from getIntentFilter, each intent is unpacked into a download id, a theme key and a
 * ThemeDownloader state, which go to the listener's onAudioThemeState.
 */
package com.fenlerix.android.icoyote.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.icoyote.intent.ThemeStateIntent;

import java.lang.ref.WeakReference;

/**
 * Listen to {@link ThemeStateIntent} intents.
 */
public class ThemeStateBroadcastReceiver extends CustomBroadcastReceiver {

    /**
     * Weak, so a collected listener silently stops receiving states.
     */
    private WeakReference<ThemeStateListener> listener;

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("ThemeStateIntent");
    }

    public ThemeStateBroadcastReceiver(ThemeStateListener listener) {
        this(CustomLocalBroadcastManager.ThreadCallback.MAIN_THREAD, listener);
    }

    private ThemeStateBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback threadCallback, ThemeStateListener listener) {
        super(threadCallback);

        this.listener = new WeakReference<>(listener);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeStateListener localListener = listener.get();

        if (localListener != null) {
            // Requires a ThemeStateIntent; any other Intent subclass makes this cast throw
            // ClassCastException.
            ThemeStateIntent stateIntent = (ThemeStateIntent) intent;

            // Absent extras give -1 for the id and null for the key and state, because a cast on
            // null succeeds.
            long downloadId = stateIntent.getLongExtra("id", -1L);
            String themeKey = (String) stateIntent.getSerializableExtra("themeKey");
            ThemeDownloader.ThemeState state = (ThemeDownloader.ThemeState) stateIntent.getSerializableExtra("state");
            stateIntent.getSerializableExtra("state.extra");
            stateIntent.getBooleanExtra("embedded", false);

            localListener.onAudioThemeState(downloadId, themeKey, state);
        }
    }
}
