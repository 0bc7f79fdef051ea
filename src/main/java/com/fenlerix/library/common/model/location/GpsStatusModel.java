/*
 * Immutable holder for a fix value and the counts of satellites used and visible; it is set once
 * in the constructor and read back through getters.
 */
package com.fenlerix.library.common.model.location;

public class GpsStatusModel {

    private final int _fix;
    private final int _satUsed;
    private final int _satVisible;

    public GpsStatusModel(int fix, int satUsed, int satVisible) {
        _fix = fix;
        _satUsed = satUsed;
        _satVisible = satVisible;
    }

    public int getFix() {
        return _fix;
    }

    public int getSatUsed() {
        return _satUsed;
    }

    public int getSatVisible() {
        return _satVisible;
    }
}
