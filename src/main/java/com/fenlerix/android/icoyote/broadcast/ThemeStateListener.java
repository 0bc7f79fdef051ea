package com.fenlerix.android.icoyote.broadcast;

import com.fenlerix.android.icoyote.downloader.ThemeDownloader;

/**
 * Callback of {@link ThemeStateBroadcastReceiver}.
 */
public interface ThemeStateListener {
    /**
     * During the theme download process.
     *
     * @param downloadId downloader id.
     * @param themeKey theme key.
     * @param state state.
     */
    void onAudioThemeState(long downloadId, String themeKey, ThemeDownloader.ThemeState state);
}
