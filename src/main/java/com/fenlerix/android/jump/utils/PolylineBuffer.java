/*
 * Holds a named polyline as a list of LatLon points plus a direct ByteBuffer of packed
 * coordinates. It can be built from points, with the length summed by haversine distance, or
 * decoded from a range of a shared buffer in which each point takes 16 bytes, longitude then
 * latitude. getDirectBuffer creates the buffer lazily when it is missing and rewinds it for
 * callers.
 */
package com.fenlerix.android.jump.utils;

import com.rennorex.location.GeoUtils;
import com.rennorex.location.LatLon;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe contennant les informations d'une polyligne, à savoir le nom, la longeur, et les points.
 */
public final class PolylineBuffer {
    public final int category;
    public final int endIndex;
    public final int length;
    public final String name;
    public final int priority;
    public final List<LatLon> points;
    public final int startIndex;
    private ByteBuffer buffer = null;

    /**
     * length is the haversine sum over consecutive points, truncated to int. A list of zero or one
     * point gives 0. endIndex equals the point count.
     */
    public PolylineBuffer(String name2, int category2, List<LatLon> list, int priority2) {
        double lengthParam = 0;
        LatLon last = null;

        for (LatLon current : list) {
            if (last != null)
                lengthParam += GeoUtils.haversineDistance(last.latitude, last.longitude, current.latitude, current.longitude);
            last = current;
        }

        this.name = name2;
        this.length = (int) lengthParam;
        this.category = category2;
        this.points = list;
        this.endIndex = list.size() + 0;
        this.priority = priority2;
        this.startIndex = 0;
    }

    /**
     * Reads the points from startIndex2 up to endIndex2, exclusive, at 16 bytes each. For example,
     * 2 to 5 reads bytes 32 to 79 as three points. This moves the shared buffer's position.
     */
    public PolylineBuffer(String name2, int length2, int category2, ByteBuffer byteBuffer, int startIndex2, int endIndex2, int priority2) {
        this.name = name2;
        this.length = length2;
        this.category = category2;
        this.buffer = byteBuffer;
        this.endIndex = endIndex2;
        this.priority = priority2;
        this.startIndex = startIndex2;

        this.points = new ArrayList<LatLon>();

        int index = startIndex2 * 16;
        int maxLength = endIndex2 * 16;
        ((Buffer) byteBuffer).position(index);
        while (index < maxLength) {
            double lon = byteBuffer.getDouble();
            double lat = byteBuffer.getDouble();
            this.points.add(new LatLon(lat, lon));

            index += 16;
        }
    }

    /**
     * Packs points as native-order doubles, longitude then latitude, 16 bytes each. The buffer is
     * built only once and rewound to position 0 on every call.
     */
    public final ByteBuffer getDirectBuffer() {
        if (this.buffer == null) {
            int pointsCount = this.points.size();
            this.buffer = ByteBuffer.allocateDirect(pointsCount * 2 * 8).order(ByteOrder.nativeOrder());
            for (int i = this.startIndex; i < pointsCount; i++) {
                LatLon current = this.points.get(i);

                this.buffer.putDouble(current.longitude);
                this.buffer.putDouble(current.latitude);
            }
        }
        ((Buffer) this.buffer).position(0);
        return this.buffer;
    }
}
