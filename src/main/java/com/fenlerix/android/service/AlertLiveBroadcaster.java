/*
 * Forwards alert-live callbacks as a broadcast carrying only the live zone count; the current and
 * updated callbacks are handled identically.
 */
package com.fenlerix.android.service;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.ui.intent.LiveZonesCountIntent;
import com.fenlerix.library.common.listener.alert.AlertLiveListener;
import com.fenlerix.library.common.model.alert.AlertLiveModel;

public final class AlertLiveBroadcaster implements AlertLiveListener {
    private Context context;

    public AlertLiveBroadcaster(Context c) {
        super();

        context = c;
    }

    @Override
    public final void onCurrentAlertLive(AlertLiveModel alertLiveData) {
        onAlertLiveUpdated(alertLiveData);
    }

    @Override
    public final void onAlertLiveUpdated(AlertLiveModel alertLiveModel) {
        // Only getLiveCount is taken from the model; nothing else in it is broadcast.
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new LiveZonesCountIntent(alertLiveModel.getLiveCount()));
    }
}
