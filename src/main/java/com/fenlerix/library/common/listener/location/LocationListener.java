/*
 * Callbacks for location changes, for gaining and losing a GPS fix, and for tunnel activation.
 */
package com.fenlerix.library.common.listener.location;

import com.fenlerix.library.common.model.location.LocationModel;

public interface LocationListener {
    void onLocationChanged(LocationModel locationModel);
    void onGPSFix();
    void onGPSLost();
    void onTunnelActivation(boolean status);
}
