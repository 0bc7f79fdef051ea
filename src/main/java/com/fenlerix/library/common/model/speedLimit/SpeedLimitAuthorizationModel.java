package com.fenlerix.library.common.model.speedLimit;

import java.io.Serializable;

/**
 * Speed limit authorization state, passed whole as the "model" extra.
 */
public class SpeedLimitAuthorizationModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
