/*
 * Packs a carto download's id, state and detail text into the extras "id", "state" and
 * "state.extra" under a fixed action, with the enum sent as Serializable.
 */
package com.fenlerix.android.icoyote.intent;

import android.content.Intent;

import com.fenlerix.android.icoyote.downloader.CartoDownloader;

/**
 * State of a carto download, read by CartoStateBroadcastReceiver.
 */
public class CartoStateIntent extends Intent {

    public CartoStateIntent(final long id, final CartoDownloader.CartoState state, final String extra) {
        super("CartoStateIntent");
        putExtra("id", id);
        putExtra("state", state);
        putExtra("state.extra", extra);
    }
}
