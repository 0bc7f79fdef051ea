/*
 * Packs one audio theme download's progress into the extras "id", "themeKey", "state",
 * "state.extra" and "embedded" under a fixed action. The state enum travels as a Serializable
 * extra.
 */
package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;

/**
 * State of an audio theme download, read by AudioThemeStateBroadcastReceiver.
 */
public class AudioThemeStateIntent extends Intent {

    public AudioThemeStateIntent(final long id, final String themeKey, final AudioThemeDownloader.ThemeState state,
                                 final String extra, final boolean embedded) {
        super("AudioThemeStateIntent");
        putExtra("id", id);
        putExtra("themeKey", themeKey);
        putExtra("state", state);
        putExtra("state.extra", extra);
        putExtra("embedded", embedded);
    }
}
