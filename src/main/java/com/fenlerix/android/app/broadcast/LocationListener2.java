/*
 * Callback that receives each Location forwarded by LocationBroadcastReceiver.
 */
package com.fenlerix.android.app.broadcast;

import com.rennorex.location.Location;

public interface LocationListener2 {
    void onLocationChanged2(Location location);
}
