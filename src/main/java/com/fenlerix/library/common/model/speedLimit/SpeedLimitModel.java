package com.fenlerix.library.common.model.speedLimit;

import java.io.Serializable;

/**
 * One speed limit update: the limit and its type, as the native service reports them.
 */
public class SpeedLimitModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both values are stored as the service gives them, with no range check.
     */
    private final int type;
    private final int speedLimit;

    public SpeedLimitModel(int type, int speedLimit) {
        this.type = type;
        this.speedLimit = speedLimit;
    }

    public int getType() {
        return type;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }
}
