/*
 * Receives speed-limit updates from the engine, may play a beep, and rebroadcasts the limit and
 * its type as a local intent. register and unregister attach it to the engine, guarded by a flag.
 */
package com.fenlerix.android.service;

import com.lordevia.sound.CoyoteSoundManager;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SpeedLimitIntent;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.model.speedLimit.SpeedLimitModel;

public final class SpeedLimitBroadcaster implements SpeedLimitListener {
    private boolean registered = false;

    @Override
    public final void on_speed_limit_updated(SpeedLimitModel speedLimitModel) {
        // A null model is ignored, with no beep and no broadcast.
        if (speedLimitModel != null) {
            final int type = speedLimitModel.getType();
            final int limit = speedLimitModel.getSpeedLimit();

            // check if sound to alert user of new speed limit should be played
            SharedPreferencesSettings prefs = CoyoteApplication.getInstance().getPreferences();
            // No beep for type 3, when preferences are unavailable, or when the speed-limit change
            // beep setting is off; the intent is sent in every case.
            if (type != 3 && prefs != null && prefs.isSpeedLimitationChangeBeep()) {
                new StringBuilder("PLAY BEEP SPEED LIMIT CHANGED : ").append(limit).append(" (type : ").append(type);
                CoyoteSoundManager.sendSoundAction(SoundIntent.SoundAction.PLAY_BIP_SPEED_LIMIT_CHANGED);
            }

            SpeedLimitIntent intent = new SpeedLimitIntent(limit, type);
            CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(intent);
        }
    }

    public final void register() {
        final CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();
        // When the engine is not yet available the flag stays false, so a later call can still
        // register.
        if (!registered && engine != null) {
            engine.registerSpeedLimitListener(this);
            registered = true;
        }
    }

    public final void unregister() {
        final CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();
        // Detaches only when previously registered and the engine exists; otherwise the flag is
        // left as it is.
        if (registered && engine != null) {
            engine.unregisterSpeedLimitListener(this);
            registered = false;
        }
    }
}
