package com.fenlerix.library.common.model.scouts;

/**
 * This model is used to display an active scouts summary
 */
public class ScoutRoadModel {

    /**
     * The three NOT_AVAILABLE values share -1, so a getter's result can be tested against any of
     * them; nothing in this class substitutes them, so callers must pass them in.
     */
    public final static int SCOUT_COUNT_NOT_AVAILABLE = -1;
    public final static int SCOUT_DISTANCE_NOT_AVAILABLE = -1;
    public final static int SCOUT_QUALITY_NOT_AVAILABLE = -1;

    /**
     * Placeholder road name; this class never assigns it, so any use depends on what the caller
     * passes as roadName.
     */
    public final static String NOROAD = "###";

    private final int _scoutsCountOnSameWay;
    private final int _scoutsCountOnOppositeWay;
    private final int _distanceWithClosestSameWayScout;
    private final int _roadId;
    private final String _roadName;
    private final boolean _isRoadValid;
    private final int _scoutQualityOnSameWay;
    private final int _scoutQualityOnOppositeWay;
    private final int _scoutsCount;

    /**
     * Immutable snapshot: every value is stored as given, with no range or null check, so -1
     * sentinels and a null roadName pass through unchanged.
     */
    public ScoutRoadModel(int roadId,
                        String roadName,
                        boolean isRoadValid,
                        int scoutsCountOnSameWay,
                        int scoutsCountOnOppositeWay,
                        int distanceWithClosestSameWayScout,
                        int scoutQualityOnSameWay,
                        int scoutQualityOnOppositeWay,
                        int scoutsCount){
        _roadId = roadId;
        _roadName = roadName;
        _isRoadValid = isRoadValid;
        _scoutsCountOnSameWay = scoutsCountOnSameWay;
        _scoutsCountOnOppositeWay = scoutsCountOnOppositeWay;
        _distanceWithClosestSameWayScout = distanceWithClosestSameWayScout;
        _scoutQualityOnSameWay=scoutQualityOnSameWay;
        _scoutQualityOnOppositeWay=scoutQualityOnOppositeWay;
        // The overall count is taken as given and is not derived from the same-way and
        // opposite-way counts, so it need not equal their sum.
        _scoutsCount=scoutsCount;
    }

    /**
     * Get the number of active scouts in the current zone
     * @return
     */
    public int getScoutsCount() {
        return _scoutsCount;
    }

    /**
     * Get the name of the current road
     * @return
     */
    public String getRoadName() {
        return _roadName;
    }

    /**
     * @return Return true if product road model is valid for this road
     */
    public boolean isRoadValid() {
        return _isRoadValid;
    }


    /**
     * Get the id of the current road
     * @return
     */
    public int getRoadId(){
        return _roadId;
    }
    public int getScoutsCountOnSameWay() {
        return _scoutsCountOnSameWay;
    }
    public int getScoutsCountOnOppositeWay() {
        return _scoutsCountOnOppositeWay;
    }
    /**
     * May hold SCOUT_DISTANCE_NOT_AVAILABLE (-1), so check for it before comparing or doing
     * arithmetic with the distance.
     */
    public int getDistanceWithClosestSameWayScout() {
        return _distanceWithClosestSameWayScout;
    }
    public int getScoutQualityOnSameWay() {
        return _scoutQualityOnSameWay;
    }
    public int getScoutQualityOnOppositeWay() {
        return _scoutQualityOnOppositeWay;
    }
}
