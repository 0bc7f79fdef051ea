/*
 * Holds a fixed snapshot of left, right and front scout counts, a quality value and a zone radius;
 * the five ints are set once here and only read afterwards.
 */
package com.fenlerix.library.common.model.scouts;

/**
 * This model is used to display an active scouts summary
 */
public class ScoutZoneModel {

    private final int _leftCount;
    private final int _rightCount;
    private final int _frontCount;
    private final int _quality;
    private final int _zoneRadius;

    /* default */ ScoutZoneModel(int leftCount, int rightCount, int frontCount, int quality, int zoneRadius) {
        _leftCount = leftCount;
        _rightCount = rightCount;
        _frontCount = frontCount;
        _quality = quality;
        _zoneRadius = zoneRadius;
    }

    public final int getLeftCount() {
        return _leftCount;
    }

    public final int getRightCount() {
        return _rightCount;
    }

    public final int getFrontCount() {
        return _frontCount;
    }

    public final int getQuality() {
        return _quality;
    }

    public final int getZoneRadius() {
        return _zoneRadius;
    }
}
