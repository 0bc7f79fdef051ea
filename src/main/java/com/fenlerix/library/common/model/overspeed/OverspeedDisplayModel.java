/*
 * Wraps one immutable OverspeedDisplayState. The state is given either directly as an enum value
 * or as an integer code, which is translated to a state once, at construction.
 */
package com.fenlerix.library.common.model.overspeed;

public class OverspeedDisplayModel {

    public enum OverspeedDisplayState {
        UNKNOWN,
        NONE,
        CLOSE,
        OVERSPEED_TUTOR_ONLY,
        OVERSPEED,
        OVERSPEED_TUTOR_FULL
    }

    private final OverspeedDisplayState state;

    /**
     * Maps codes 0 to 5 onto the enum constants in their declaration order, so 3 gives
     * OVERSPEED_TUTOR_ONLY; reordering the enum does not change this mapping.
     */
    public OverspeedDisplayModel(int value) {
        switch (value){
            case 0:
                state = OverspeedDisplayState.UNKNOWN;
                break;
            case 1:
                state = OverspeedDisplayState.NONE;
                break;
            case 2:
                state = OverspeedDisplayState.CLOSE;
                break;
            case 3:
                state = OverspeedDisplayState.OVERSPEED_TUTOR_ONLY;
                break;
            case 4:
                state = OverspeedDisplayState.OVERSPEED;
                break;
            case 5:
                state = OverspeedDisplayState.OVERSPEED_TUTOR_FULL;
                break;
            // Any code outside 0..5, such as -1 or 6, falls back to UNKNOWN, the same state as
            // code 0.
            default:
                state = OverspeedDisplayState.UNKNOWN;
                break;
        }
    }

    public OverspeedDisplayModel(OverspeedDisplayState state) {
        this.state = state;
    }

    public OverspeedDisplayState getState() {
        return state;
    }
}
