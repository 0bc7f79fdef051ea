/*
 * Timer task that applies a scheduled driving mode. Under the controller's lock it switches the
 * mode and broadcasts it only when it differs from the current one. It always clears the
 * controller's timer3 reference.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.ui.intent.DriveModeIntent;

import java.util.TimerTask;

// scheduleModeChange()
final class DrivingModeChangeTask extends TimerTask {
    final DrivingModeController controller;
    final DriveModeIntent.DrivingMode mode;

    DrivingModeChangeTask(DrivingModeController controller, DriveModeIntent.DrivingMode mode) {
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Holding controller.lock makes the compare, the write and the timer3 reset one step with
        // respect to other code synchronized on that lock.
        synchronized (controller.lock) {
            if (controller.drivingMode != mode) {
                String.format("Change driving mode from %s to %s", controller.drivingMode.name(), mode.name());
                controller.drivingMode = mode;
                // Sent sticky, so receivers that register later still get the current mode.
                CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new DriveModeIntent(mode));
            }
            controller.timer3 = null;
        }
    }
}
