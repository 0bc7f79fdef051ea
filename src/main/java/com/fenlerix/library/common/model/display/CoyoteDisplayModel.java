/*
 * Wraps an integer display code in an immutable, serializable enum mode.
 */
package com.fenlerix.library.common.model.display;

import java.io.Serializable;

public class CoyoteDisplayModel implements Serializable {

    private static final long serialVersionUID = -5865729776344967875L;

    public enum CoyoteDisplayMode {UNDEFINED, ZONE, ROAD, GUIDANCE_FORECAST}

    private final CoyoteDisplayMode mMode;

    public CoyoteDisplayModel(int coyoteDisplayMode) {
        // 0 and any unknown code give UNDEFINED, 1 gives ZONE and 2 gives ROAD; this constructor
        // never produces GUIDANCE_FORECAST.
        switch (coyoteDisplayMode) {
            case 0:
                mMode = CoyoteDisplayMode.UNDEFINED;
                break;
            case 1:
                mMode = CoyoteDisplayMode.ZONE;
                break;
            case 2:
                mMode = CoyoteDisplayMode.ROAD;
                break;
            default:
                mMode = CoyoteDisplayMode.UNDEFINED;
                break;
        }

    }

    public CoyoteDisplayMode getMode() {
        return mMode;
    }
}
