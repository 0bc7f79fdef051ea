package com.vellavex.maneuvergen.impl;

/**
 * Polynomial interpolation over evenly spaced table entries, and the Mercator tables that
 * PolylineRasterizer reads through it.
 * <p>
 * Both tables hold y = ln(tan(45 + lat / 2)) as unsigned 32-bit fixed point, for latitudes in
 * steps of 90 / 1024 degree (the rasterizer's v = lat * 1024 / 90):
 * interpTableScaled[k] = y(v = k) * 2^32 / PI, for v up to 897;
 * interpTableShifted[k] = y(v = (3583 + k) / 4) * 2^31 / PI, one bit less, in quarter steps from
 * just below v = 896 to the pole, saturated at 2^32 - 1 where y passes 2 PI.
 */
public final class CubicInterpolation {

    /**
     * 898 entries cover v = 0..897, latitude 0 to about 78.8 degrees. Example: v = 512 is 45
     * degrees, y = ln(tan 67.5) ~ 0.8814, entry ~ 1.205e9. From about v = 757 (66.5 degrees)
     * entries pass 2^31 and are stored as negative ints.
     */
    public static final int[] interpTableScaled = new int[898];

    /**
     * 512 entries at v = 895.75 + k / 4, up to v = 1023.5 (about 89.96 degrees). They overlap the
     * first table from 895.75 to 897; the halved scale lets y up to 2 PI fit before clamping.
     */
    public static final int[] interpTableShifted = new int[512];

    static {
        for (int k = 0; k < interpTableScaled.length; k++) {
            interpTableScaled[k] = fixed(mercator(k), 32);
        }
        for (int k = 0; k < interpTableShifted.length; k++) {
            interpTableShifted[k] = fixed(mercator((3583 + k) / 4.0), 31);
        }
    }

    /** Mercator y in radians of the latitude v * 90 / 1024 degrees. */
    private static double mercator(double v) {
        final double lat = Math.toRadians(v * 90.0 / 1024.0);
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    /** y * 2^bits / PI, rounded, kept as an unsigned 32-bit value. */
    private static int fixed(double y, int bits) {
        // rint rounds half to even. The value is clamped at 2^32 - 1, and the long-to-int cast
        // keeps the low 32 bits, so values of 2^31 and above come out negative and must be read
        // back unsigned.
        final double f = Math.rint(y * Math.pow(2, bits) / Math.PI);
        return (int) (long) Math.min(f, 4294967295.0);
    }

    /**
     * The quadratic through c0, c1 and c2 at t = 0, 1 and 2, taken at t. Entries are read as
     * unsigned.
     */
    public static double interpolateCubic3(double t, int c0, int c1, int c2) {
        // Lagrange form: t = 0, 1 and 2 return c0, c1 and c2 exactly. Example: c = 0, 1, 4 (t
        // squared) at t = 1.5 gives 2.25. Widening through toUnsignedLong keeps entries above 2^31
        // positive.
        final double p0 = Integer.toUnsignedLong(c0);
        final double p1 = Integer.toUnsignedLong(c1);
        final double p2 = Integer.toUnsignedLong(c2);
        return p0 * (t - 1) * (t - 2) / 2 - p1 * t * (t - 2) + p2 * t * (t - 1) / 2;
    }

    /**
     * The cubic through c0, c1, c2 and c3 at t = -1, 0, 1 and 2, taken at t (between c1 and c2
     * for t in 0..1). Entries are read as unsigned.
     */
    public static double interpolateCubic4(double t, int c0, int c1, int c2, int c3) {
        // Lagrange form: t = 0 returns c1 and t = 1 returns c2. The four weights sum to 1, so c =
        // 5, 5, 5, 5 gives 5 for any t.
        final double p0 = Integer.toUnsignedLong(c0);
        final double p1 = Integer.toUnsignedLong(c1);
        final double p2 = Integer.toUnsignedLong(c2);
        final double p3 = Integer.toUnsignedLong(c3);
        return -p0 * t * (t - 1) * (t - 2) / 6 + p1 * (t + 1) * (t - 1) * (t - 2) / 2
                - p2 * (t + 1) * t * (t - 2) / 2 + p3 * (t + 1) * t * (t - 1) / 6;
    }
}
