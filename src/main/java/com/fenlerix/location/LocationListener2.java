package com.fenlerix.location;

import com.rennorex.location.BasicLocation;

/**
 * Interface that must implement classe that want to have location updates.
 */
public interface LocationListener2 {

    /**
     * Method called when new location is received
     * @param loc the new location
     */
    void onLocation(BasicLocation loc);

}
