/*
 * Holds a display route's id, country code, type and point list, and packs those points into a
 * direct buffer of doubles in native byte order the first time the buffer is requested. Each point
 * takes two doubles, longitude first and then latitude, so a list of n points fills 16n bytes.
 */
package com.fenlerix.library.common.model.guidance;

import com.rennorex.location.LatLon;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class GuidanceRouteDisplay {

    private static final int DOUBLE_SIZE_IN_BYTES = 8;
    private static final int DOUBLE_PER_LONLAT = 2; // Longitude + Latitude

    /**
     * Built lazily by getVRByteBuffer and reused after that. mBuffSize stays 0 until that first
     * call.
     */
    private ByteBuffer mBuff = null;
    private int mBuffSize = 0;
    private final String mId;
    private final String mCountryCode;
    private final int mPoiType;
    private final List<LatLon> mList;

    public GuidanceRouteDisplay(String id, String countryCode, int poiType, List<LatLon> list) {
        mId = id;
        mCountryCode = countryCode;
        mPoiType = poiType;
        mList = list;
    }

    public String getId() {
        return mId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public int getPoiType() {
        return mPoiType;
    }

    public List<LatLon> getVR() {
        return mList;
    }

    public ByteBuffer getVRByteBuffer() {
        if ( mBuff == null ) {
            mBuff = convertLatLonToBuffer(mList);
            // Records the point count, not the byte length: 3 points give 3 here and a 48-byte
            // buffer.
            mBuffSize = mList.size();
        }
        return mBuff;
    }

    public static final ByteBuffer convertLatLonToBuffer(List<LatLon> array) {
        // Capacity is 2 doubles of 8 bytes each per point, for example 10 points need 160 bytes.
        ByteBuffer buff = ByteBuffer.allocateDirect(DOUBLE_PER_LONLAT * array.size() * DOUBLE_SIZE_IN_BYTES).order(ByteOrder.nativeOrder());
        ((Buffer) buff).position(0);
        for(LatLon latLon : array) {
            buff.putDouble(latLon.longitude);
            buff.putDouble(latLon.latitude);
        }
        ((Buffer) buff).position(0);
        // The position was reset after writing, so a reader starts at the first longitude.
        return buff;
    }

    /**
     * Writes each pair's second element before its first, so {a, b} becomes b, a. With
     * latitude-first input this gives the same longitude-first layout as the list version. The
     * array length must be even, or array[i+1] goes out of range on the last step.
     */
    public static final ByteBuffer convertLatLonToBuffer(double[] array) {
        ByteBuffer buff = ByteBuffer.allocateDirect(array.length * DOUBLE_SIZE_IN_BYTES).order(ByteOrder.nativeOrder());
        ((Buffer) buff).position(0);
        for(int i = 0; i < array.length; i+=2) {
            buff.putDouble(array[i+1]);
            buff.putDouble(array[i]);
        }
        ((Buffer) buff).position(0);
        return buff;
    }

    public int getBuffSize() {
        return mBuffSize;
    }
}
