package com.lordevia.time;

/**
 * The application's clock: the device time corrected by the offset to the server time, which the
 * time sync sets once the server's time is known. Until then the offset is 0.
 */
public final class Clock {

    /** Server time minus device time, in milliseconds. */
    private static volatile long offset;

    private Clock() {
    }

    /**
     * Returns the corrected time in milliseconds: the device time plus the server offset.
     */
    public static long now() {
        // Example: an offset of 500 makes now() read 500 ms ahead of the device clock.
        return System.currentTimeMillis() + offset;
    }

    /**
     * Returns the uncorrected device time in milliseconds.
     */
    public static long getNow() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the server time minus the device time, in milliseconds.
     */
    public static long getOffset() {
        return offset;
    }

    /**
     * Sets the offset from a server time read now.
     */
    public static void setServerTime(final long serverTime) {
        // Any delay between the server reading its clock and this call ends up in the offset.
        offset = serverTime - System.currentTimeMillis();
    }
}
