/*
 * Listens for display mode changes from the engine and republishes switches to ROAD or ZONE as a
 * sticky DisplayModeIntent on the app's local broadcast manager. registerListener and
 * unregisterListener attach and detach this object through the engine facade, and the registered
 * flag turns a repeated call into a no-op. Both calls do nothing while getEngine returns null.
 * currentMode keeps the last mode sent so that repeats are filtered out.
 */
package com.fenlerix.android.service;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.ui.intent.DisplayModeIntent;
import com.fenlerix.library.common.listener.display.CoyoteDisplayListener;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel.CoyoteDisplayMode;

public final class DisplayModeBroadcaster implements CoyoteDisplayListener {

    /**
     * Starts as UNDEFINED, so the first ROAD or ZONE event is always broadcast.
     */
    private CoyoteDisplayModel.CoyoteDisplayMode currentMode = CoyoteDisplayModel.CoyoteDisplayMode.UNDEFINED;
    private boolean registered = false;

    public final void registerListener() {
        CoyoteServiceFacade serviceFacade = CoyoteApplication.getInstance().getEngine();
        // When getEngine returns null the flag stays false, so a later call can still register.
        if (!registered && serviceFacade != null) {
            serviceFacade.registerCoyoteDisplayListener(this);
            registered = true;
        }
    }

    public final void unregisterListener() {
        CoyoteServiceFacade serviceFacade = CoyoteApplication.getInstance().getEngine();
        if (registered && serviceFacade != null) {
            serviceFacade.unregisterCoyoteDisplayListener(this);
            registered = false;
        }
    }

    @Override
    public final void onCoyoteDisplayModeChanged(CoyoteDisplayModel coyoteDisplayModel) {
        final CoyoteDisplayModel.CoyoteDisplayMode coyoteDisplayMode = coyoteDisplayModel.getMode();
        switch (coyoteDisplayMode) {
            case ZONE:
            case ROAD:
                // Example: the events ROAD, ROAD, ZONE broadcast ROAD and then ZONE, and the
                // second ROAD is dropped as unchanged; any other mode falls to default and leaves
                // currentMode as it was.
                if (currentMode != coyoteDisplayMode &&
                        currentMode != CoyoteDisplayModel.CoyoteDisplayMode.GUIDANCE_FORECAST) {
                    currentMode = coyoteDisplayMode;
                    CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new DisplayModeIntent(coyoteDisplayMode));
                }
                break;
            default:
                break;
        }

    }

}
