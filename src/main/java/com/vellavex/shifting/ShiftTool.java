package com.vellavex.shifting;

/**
 * Shifts WGS-84 positions inside China onto the GCJ-02 grid that Chinese map data uses.
 */
public final class ShiftTool {

    /** set once a shifting table is loaded; the formula below needs none */
    public static boolean initialized;

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private ShiftTool() {
    }

    /**
     * @return the shifted position as "latitude,longitude", or "0,0" when it cannot be shifted
     */
    public static String shift(int mode, double longitude, double latitude, int format) {
        // NaN input gives "0,0" instead of a result made of NaNs.
        if (Double.isNaN(longitude) || Double.isNaN(latitude))
            return "0,0";
        final double x = longitude - 105.0;
        final double y = latitude - 35.0;
        // dLat and dLon come out in metres and are turned into degrees below.
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
            + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
            + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
            + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
            + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
            + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
            + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        final double radLat = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic is 1 - e^2 sin^2(lat). A(1 - EE) / magic^1.5 is then the meridian radius of
        // curvature and A / sqrt(magic) * cos(lat) the radius of the parallel, so metres * 180 /
        // (radius * PI) gives degrees.
        magic = 1 - EE * magic * magic;
        final double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // Latitude comes first, the reverse of the parameter order.
        return (latitude + dLat) + "," + (longitude + dLon);
    }
}
