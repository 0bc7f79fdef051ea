package com.fenlerix.android.icoyote.broadcast;

import com.fenlerix.android.icoyote.downloader.CartoDownloader;

/**
 * Callback of {@link CartoStateBroadcastReceiver}.
 */
public interface CartoStateListener {
    /**
     * During the carto download process.
     *
     * @param downloadId downloader id.
     * @param state      state.
     * @param extra      optional.
     */
    void onCartoState(long downloadId, CartoDownloader.CartoState state, String extra);
}
