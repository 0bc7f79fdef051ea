/*
 * Maps numeric POI type ids to fixed name strings. getPoiTypeName groups several ids under one
 * PoiMap name, and getArrowName prefixes that name with "Arrow". getDeclarationName uses a
 * separate table of Declaration prefixes, then appends flag suffixes. Unknown ids never fail: they
 * fall back to a default name in both tables.
 */
package com.fenlerix.android.jump.utils;

/**
 * Classe avec des méthodes statiques pour manipuler les poiTypes.
 */
public final class PoiTypeNames {
    // Methods -----------------------------------------------------------------------------------

    public static String getPoiTypeName(final int poiTypeId) {
        // Several ids share one name, for example 102, 122, 123 and 124 all give
        // "PoiMapCongestion".
        switch (poiTypeId) {
            case 101:
            case 110:
                return "PoiMapGenericPerturbation";
            case 102:
            case 122:
            case 123:
            case 124:
                return "PoiMapCongestion";
            case 104:
                return "PoiMapVehicleAgainstDirection";
            case 108:
                return "PoiMapRadarMobile";
            case 118:
                return "PoiMapMovingRiskZone";
            case 109:
            case 115:
            case 219:
            case 241:
                return "PoiMapAccident";
            case 119:
            case 120:
                return "PoiMapClosureWarning";
            case 114:
            case 127:
                return "PoiMapSlipperyRoad";
            case 117:
                return "PoiMapNarrow";
            case 125:
                return "PoiMapDistoredRoad";
            case 126:
                return "PoiMapReducedVisibility";
            case 107:
            case 235:
            case 236:
            case 237:
            case 238:
                return "PoiMapRiskZone";
            case 230:
            case 220:
                return "PoiMapTutor";
            case 201:
            case 209:
                return "PoiMapRadarStopLight";
            case 208:
                return "PoiMapRadarFixed";
            case 202:
                return "PoiMapRadarDistance";
            case 231:
            case 232:
            case 233:
            case 234:
            case 239:
                return "PoiMapDangerZone";
            case 111:
                return "PoiMapObjectOnLane";
            case 112:
                return "PoiMapVehicleStopped";
            case 121:
                return "PoiMapRadarMobileMobile";
            case 240:
                return "PoiMapZTL";

            // Any id not listed, including negatives and 0, gets the same name as 101 and 110.
            default:
                return "PoiMapGenericPerturbation";
        }
    }

    /**
     * Always derived from getPoiTypeName, for example 108 gives "ArrowPoiMapRadarMobile", and an
     * unknown id gives "ArrowPoiMapGenericPerturbation".
     */
    public static String getArrowName(final int pPoiType) {
        return "Arrow" + getPoiTypeName(pPoiType);
    }

    /**
     * The prefix table covers fewer ids than getPoiTypeName: ids such as 101, 119, 201 or 240 have
     * their own PoiMap name but fall to the default here. Suffixes are appended in a fixed order,
     * so 208 with isOwn and isOptimistic gives "DeclarationRadarFixedLockedPushed".
     */
    public static String getDeclarationName(final int poiType, final boolean isOptimistic, final boolean isOwn) {
        StringBuilder result = new StringBuilder();
        // Préfixe
        switch (poiType) {
            case 102:
            case 122:
            case 123:
            case 124:
                // Congestion
                result.append("DeclarationCongestion");
                break;
            case 104:
                // Contresens
                result.append("DeclarationContraflow");
                break;
            case 108:
                // radar mobile
                result.append("DeclarationRadarMobile");
                break;
            case 109:
            case 115:
            case 219:
            case 241:
                // accident
                result.append("DeclarationAccident");
                break;
            case 125:
                // distorted
                result.append("DeclarationDistordedRoad");
                break;
            case 111:
                result.append("DeclarationObject");
                break;
            case 114:
            case 127:
                result.append("DeclarationSlipperyRoad");
                break;
            case 112:
                result.append("DeclarationIncident");
                break;
            case 117:
                result.append("DeclarationNarrow");
                break;
            case 126:
                result.append("DeclarationReducedVisibility");
                break;
            case 231:
            case 232:
            case 233:
            case 234:
            case 239:
                result.append("DeclarationDangerZone");
                break;
            case 107:
            case 235:
            case 236:
            case 237:
            case 238:
                result.append("DeclarationRiskZone");
                break;
            case 118:
                result.append("DeclarationMovingRiskZone");
                break;
            case 208:
                result.append("DeclarationRadarFixed");
                break;
            case 121:
                result.append("DeclarationRadarMobileMobile");
                break;

            // Unlisted ids share the accident prefix used by 109, 115, 219 and 241.
            default:
                result.append("DeclarationAccident");
        }
        // Suffixe
        if (isOwn) {
            result.append("Locked");
        }
        if (isOptimistic) {
            result.append("Pushed");
        }
        return result.toString();
    }
}
