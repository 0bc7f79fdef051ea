/*
 * Uses the same extras as the audio theme state intent, but with ThemeDownloader's state enum and
 * the action "ThemeStateIntent", so the two are told apart by action.
 */
package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

import com.fenlerix.android.icoyote.downloader.ThemeDownloader;

/**
 * State of a theme download, read by ThemeStateBroadcastReceiver.
 */
public class ThemeStateIntent extends Intent {

    public ThemeStateIntent(final long id, final String themeKey, final ThemeDownloader.ThemeState state,
                            final String extra, final boolean embedded) {
        super("ThemeStateIntent");
        putExtra("id", id);
        putExtra("themeKey", themeKey);
        putExtra("state", state);
        putExtra("state.extra", extra);
        putExtra("embedded", embedded);
    }
}
