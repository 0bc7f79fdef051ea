package com.lordevia.poi;

import com.lordevia.alertsound.AlertSoundMapper;

/**
 * Names and filters POI types. Types below 200 are reported in real time by the community, the
 * others are static.
 */
public final class PoiFilter {

    /**
     * Returns the type's name, "POI_REALTIME_TYPE_" or "POI_STATIC_TYPE_" followed by the type.
     */
    public static String getTypeName(final int poiType) {
        // Type 199 gives "POI_REALTIME_TYPE_199" and type 200 gives "POI_STATIC_TYPE_200".
        return (poiType < 200 ? "POI_REALTIME_TYPE_" : "POI_STATIC_TYPE_") + poiType;
    }

    /**
     * Returns whether the POI stays on the guidance map when map alerts are turned off: only
     * traffic POIs do.
     */
    public static boolean isPoiAllowed(final int poiType) {
        // Which types count as traffic is decided by AlertSoundMapper, not here.
        return AlertSoundMapper.isTrafficAlert(poiType);
    }
}
