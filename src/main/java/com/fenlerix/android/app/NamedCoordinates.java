/*
 * Pairs a name with an optional coordinate string and can build that string from a pairs input,
 * writing each point as fixed-width longitude,latitude text in reverse order. The two-argument
 * constructor stores both values as given, the one-argument form leaves coordinates null, and
 * hasCoordinates reports that null case.
 */
package com.fenlerix.android.app;

import com.rennorex.location.LatLon;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class NamedCoordinates {
    private final String name;
    private final String coordinates;

    public NamedCoordinates(final String name, final String coordinates) {
        this.name = name;
        this.coordinates = coordinates;
    }

    public NamedCoordinates(final String name) {
        this(name, null);
    }

    /**
     * With exactly 3 integer and 5 fraction digits and a '.' separator, 2.35 always formats as
     * 002.35000 whatever the locale, and an empty pairs array yields an empty but non-null string.
     */
    public static NamedCoordinates fromPairs(final String name, final String pairs) {
        final DecimalFormat format = new DecimalFormat();
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(decimalFormatSymbols);
        format.setMinimumIntegerDigits(3);
        format.setMaximumIntegerDigits(3);
        format.setMinimumFractionDigits(5);
        format.setMaximumFractionDigits(5);
        final LatLon[] array = LatLon.getFromPairs(pairs);
        int n = array.length - 1;
        final StringBuffer sb = new StringBuffer();
        // Walks the pairs backwards, writing each one as "longitude,latitude "
        while (true) {
            final int i = n;
            if (i >= 0) {
                sb.append(String.format("%s,%s ", format.format(array[i].longitude), format.format(array[i].latitude)));
                n = i - 1;
            }
            else {
                break;
            }
        }
        // For points A then B the result is "B.lon,B.lat A.lon,A.lat ", with each pair followed by
        // one space.
        return new NamedCoordinates(name, sb.toString());
    }

    public final String getName() {
        return this.name;
    }

    public final String getCoordinates() {
        return this.coordinates;
    }

    public final boolean hasCoordinates() {
        return this.coordinates != null;
    }
}
