package com.fenlerix.library.common.model.speedLimit;

import java.io.Serializable;

/**
 * Holds information when the speed limit database is updated.
 */
public class SpeedLimitDatabaseUpdateModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
