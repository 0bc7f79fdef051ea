package com.fenlerix.android.icoyote.broadcast;

import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;

/**
 * Callback of {@link AudioThemeStateBroadcastReceiver}.
 */
public interface AudioThemeStateListener {
    /**
     * During the audio theme download process.
     *
     * @param downloadId downloader id.
     * @param themeKey theme key.
     * @param state state.
     */
    void onAudioThemeState(long downloadId, String themeKey, AudioThemeDownloader.ThemeState state);
}
