package com.fenlerix.library.common.model.speedLimit;

import java.io.Serializable;

/**
 * One speed limit database, as activated or current.
 */
public class SpeedLimitDatabaseModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
