/*
 * Immutable snapshot of one active alert. It holds identity (id, zone, POI type and country code),
 * current and average speeds, the numeric distance to the end and its text and unit, confirmation
 * counters, speed limits, progress, priority and flags such as muted, overspeed and at-end. The
 * constructor takes all 21 values by position and stores them unchanged with no checks, and the
 * getters return them. Many parameters of the same type sit next to each other, so two swapped
 * arguments at a call site still compile. Unlike the database models in this package, it is not
 * Serializable.
 */
package com.fenlerix.library.common.model.alert;

public class AlertModel {

    private final String id;
    private final int zoneId;
    private final int poiType;
    private final double currentSpeed;
    private final double currentAverageSpeed;
    private final double distanceToEnd;
    /**
     * This text form is stored apart from distanceToEnd and nothing keeps the two in step, so
     * whoever builds the model must format it to match.
     */
    private final String distanceToEndDisplayed;
    private final String distanceToEndUnitDisplayed;
    /**
     * Both counters are raw ints; no range is enforced and no order between them.
     */
    private final int confirmationCount;
    private final int lastConfirmation;
    private final boolean isMuted;
    /**
     * This is a stored flag, not derived from currentSpeed and speedLimit, so an instance can hold
     * a value that disagrees with those numbers.
     */
    private final boolean isOverSpeed;
    private final int speedLimit;
    private final int averageSpeedLimit;
    private final int progress;
    private final double recommendedAverageSpeed;
    private final int remainingTimeInJam;
    /**
     * This is a raw int with no bounds, and the class itself never compares alerts by it.
     */
    private final int priority;
    private final boolean atEnd;
    private final boolean confirmationAsked;
    private final String countryCode;

    public AlertModel(String id, int zoneId, int poiType, double currentSpeed, double currentAverageSpeed, double distanceToEnd,
                      String distanceToEndDisplayed, String distanceToEndUnitDisplayed,
                      int confirmationCount, int lastConfirmation, boolean isMuted, boolean isOverSpeed,
                      int speedLimit, int averageSpeedLimit, int progress, double recommendedAverageSpeed, int remainingTimeInJam,
                      int priority, boolean atEnd, boolean confirmationAsked, String countryCode) {
        this.id = id;
        this.zoneId = zoneId;
        this.poiType = poiType;
        this.currentSpeed = currentSpeed;
        this.currentAverageSpeed = currentAverageSpeed;
        this.distanceToEnd = distanceToEnd;
        this.distanceToEndDisplayed = distanceToEndDisplayed;
        this.distanceToEndUnitDisplayed = distanceToEndUnitDisplayed;
        this.confirmationCount = confirmationCount;
        this.lastConfirmation = lastConfirmation;
        this.isMuted = isMuted;
        this.isOverSpeed = isOverSpeed;
        this.speedLimit = speedLimit;
        this.averageSpeedLimit = averageSpeedLimit;
        this.progress = progress;
        this.recommendedAverageSpeed = recommendedAverageSpeed;
        this.remainingTimeInJam = remainingTimeInJam;
        this.priority = priority;
        this.atEnd = atEnd;
        this.confirmationAsked = confirmationAsked;
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getPoiType() {
        return poiType;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public double getCurrentAverageSpeed() {
        return currentAverageSpeed;
    }

    public double getDistanceToEnd() {
        return distanceToEnd;
    }

    public String getDistanceToEndDisplayed() {
        return distanceToEndDisplayed;
    }

    public String getDistanceToEndUnitDisplayed() {
        return distanceToEndUnitDisplayed;
    }

    public int getConfirmationCount() {
        return confirmationCount;
    }

    public int getLastConfirmation() {
        return lastConfirmation;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isOverSpeed() {
        return isOverSpeed;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public int getAverageSpeedLimit() {
        return averageSpeedLimit;
    }

    public int getProgress() {
        return progress;
    }

    public double getRecommendedAverageSpeed() {
        return recommendedAverageSpeed;
    }

    public int getRemainingTimeInJam() {
        return remainingTimeInJam;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    public boolean isConfirmationAsked() {
        return confirmationAsked;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
