package com.rennorex.location.correction;

/**
 * Adds a fixed offset to every value. The offset is always 0.0 here, so adjust returns its input
 * unchanged.
 */
public final class OffsetAdjuster implements ValueAdjuster {

    private double offset = 0.0;

    /**
     * Create a new ValueAdjuster with a zero offset.
     */
    public OffsetAdjuster() {
        offset = 0.0;
    }

    /**
     * Adjusts all values by the currently set offset.
     */
    @Override
    public final double adjust(final double rawValue) {
        // With the zero offset, adjust(90.0) returns 90.0.
        return offset + rawValue;
    }
}
