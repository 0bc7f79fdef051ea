/*
 * Republishes every speed limit authorization change as a sticky SpeedLimitAuthorizationIntent
 * that carries the received model.
 */
package com.fenlerix.android.service;

import android.content.Context;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SpeedLimitAuthorizationIntent;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitAuthorizationListener;
import com.fenlerix.library.common.model.speedLimit.SpeedLimitAuthorizationModel;

/**
 * Broadcasts speed limit authorization changes as a local intent
 */
public final class SpeedLimitAuthorizationBroadcaster implements SpeedLimitAuthorizationListener {

    private Context context;

    public SpeedLimitAuthorizationBroadcaster(Context context) {
        this.context = context;
    }

    @Override
    public final void onSpeedLimitAuthorizationChanged(SpeedLimitAuthorizationModel speedLimitAuthorizationModel) {
        // Unlike DisplayModeBroadcaster, nothing is filtered here, so each call sends a broadcast
        // even when the model equals the previous one.
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new SpeedLimitAuthorizationIntent(speedLimitAuthorizationModel));
    }

}
