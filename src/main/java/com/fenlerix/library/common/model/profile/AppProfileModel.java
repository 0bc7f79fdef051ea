/*
 * Holds application tuning values: timeouts, map frame rates, and the overspeed flash and beep
 * settings for zone and radar alerts. Each value is fixed by its field initializer, since the
 * class has no setters, and each getter returns its field unchanged. KEY names the entry under
 * which these parameters are stored and read.
 */
package com.fenlerix.library.common.model.profile;

/**
 * Application parameters profile
 *
 */
public class AppProfileModel {

    // strings constants needed to store and read parameters
    public static final String KEY = "AppConfig";

    /**
     * Five minutes is 5 * 60 * 1000 = 300000 ms; the Ms suffix, shared with the next three fields,
     * marks millisecond values.
     */
    private int mMainMenuEtaRefreshDelayMs = 5 * 60 * 1000;
    private int mAcknowledgementTimeoutMs = 5 * 1000;
    /**
     * The on and off values are both 10000 ms by default, but they are read through separate
     * getters, so they can differ.
     */
    private int mGpsLossGuidanceOnMs = 10 * 1000;
    private int mGpsLossGuidanceOffMs = 10 * 1000;
    /**
     * Three frame-rate levels, 30, 20 and 10, descending from performance to eco.
     */
    private int mMapFPSPerformance = 30;
    private int mMapFPSNormal = 20;
    private int mMapFPSEco = 10;
    /**
     * Zone flash settings pair a start and end threshold (55 to 80) with a start and end frequency
     * (2000 to 1000), so the higher threshold goes with the lower frequency value.
     */
    private int mZoneOverspeedFlashThresholdStart = 55;
    private int mZoneOverspeedFlashThresholdEnd = 80;
    private int mZoneOverspeedFlashStartFrequency = 2000;
    private int mZoneOverspeedFlashEndFrequency = 1000;
    /**
     * Radar flash uses the same pairing with higher thresholds, 75 to 100, and the same
     * frequencies, 2000 to 1000.
     */
    private int mRadarOverspeedFlashThresholdStart = 75;
    private int mRadarOverspeedFlashThresholdEnd = 100;
    private int mRadarOverspeedFlashStartFrequency = 2000;
    private int mRadarOverspeedFlashEndFrequency = 1000;
    /**
     * A single value for the degraded case, with no tiers or thresholds.
     */
    private int mDegradedOverspeedBeepFrequency = 20000;
    /**
     * Zone beep tier limits ascend, 25 < 55 < 80. Each tier has its own frequency, and the third
     * tier has a start and end value (450 to 250). A fourth-tier frequency of 2500 exists without
     * a matching limit.
     */
    private int mZoneOverspeedBeepFirstTierLimit = 25;
    private int mZoneOverspeedBeepSecondTierLimit = 55;
    private int mZoneOverspeedBeepThirdTierLimit = 80;
    private int mZoneOverspeedBeepFirstTierFrequency = 2000;
    private int mZoneOverspeedBeepSecondTierFrequency = 1000;
    private int mZoneOverspeedBeepThirdTierStartFrequency = 450;
    private int mZoneOverspeedBeepThirdTierEndFrequency = 250;
    private int mZoneOverspeedBeepFourthTierFrequency = 2500;
    /**
     * Radar beep mirrors the zone tiers with limits of 50, 75 and 100 and a second-tier frequency
     * of 1500 instead of 1000, but it has no fourth tier.
     */
    private int mRadarOverspeedBeepFirstTierLimit = 50;
    private int mRadarOverspeedBeepSecondTierLimit = 75;
    private int mRadarOverspeedBeepThirdTierLimit = 100;
    private int mRadarOverspeedBeepFirstTierFrequency = 2000;
    private int mRadarOverspeedBeepSecondTierFrequency = 1500;
    private int mRadarOverspeedBeepThirdTierStartFrequency = 450;
    private int mRadarOverspeedBeepThirdTierEndFrequency = 250;

    /**
     * Empty: every value comes from the field initializers.
     */
    public AppProfileModel() {
    }

    public final int getMainMenuEtaRefreshDelayMs() {
        return mMainMenuEtaRefreshDelayMs;
    }

    public final int getAcknowledgementTimeoutMs() {
        return mAcknowledgementTimeoutMs;
    }

    public final int getGpsLossGuidanceOnMs() {
        return mGpsLossGuidanceOnMs;
    }

    public final int getGpsLossGuidanceOffMs() {
        return mGpsLossGuidanceOffMs;
    }

    public final int getMapFPSPerformance() {
        return mMapFPSPerformance;
    }

    public final int getMapFPSNormal() {
        return mMapFPSNormal;
    }

    public final int getMapFPSEco() {
        return mMapFPSEco;
    }


    /**
     * From here on the getters are not final, unlike those above, so a subclass may override them.
     */
    public int getZoneOverspeedFlashThresholdStart() {
        return mZoneOverspeedFlashThresholdStart;
    }

    public int getZoneOverspeedFlashThresholdEnd() {
        return mZoneOverspeedFlashThresholdEnd;
    }

    public int getZoneOverspeedFlashStartFrequency() {
        return mZoneOverspeedFlashStartFrequency;
    }

    public int getZoneOverspeedFlashEndFrequency() {
        return mZoneOverspeedFlashEndFrequency;
    }

    public int getRadarOverspeedFlashThresholdStart() {
        return mRadarOverspeedFlashThresholdStart;
    }

    public int getRadarOverspeedFlashThresholdEnd() {
        return mRadarOverspeedFlashThresholdEnd;
    }

    public int getRadarOverspeedFlashStartFrequency() {
        return mRadarOverspeedFlashStartFrequency;
    }

    public int getRadarOverspeedFlashEndFrequency() {
        return mRadarOverspeedFlashEndFrequency;
    }

    public int getDegradedOverspeedBeepFrequency() {
        return mDegradedOverspeedBeepFrequency;
    }

    public int getZoneOverspeedBeepFirstTierLimit() {
        return mZoneOverspeedBeepFirstTierLimit;
    }

    public int getZoneOverspeedBeepSecondTierLimit() {
        return mZoneOverspeedBeepSecondTierLimit;
    }

    public int getZoneOverspeedBeepThirdTierLimit() {
        return mZoneOverspeedBeepThirdTierLimit;
    }

    public int getZoneOverspeedBeepFirstTierFrequency() {
        return mZoneOverspeedBeepFirstTierFrequency;
    }

    public int getZoneOverspeedBeepSecondTierFrequency() {
        return mZoneOverspeedBeepSecondTierFrequency;
    }

    public int getZoneOverspeedBeepThirdTierStartFrequency() {
        return mZoneOverspeedBeepThirdTierStartFrequency;
    }

    public int getZoneOverspeedBeepThirdTierEndFrequency() {
        return mZoneOverspeedBeepThirdTierEndFrequency;
    }

    public int getZoneOverspeedBeepFourthTierFrequency() {
        return mZoneOverspeedBeepFourthTierFrequency;
    }

    public int getRadarOverspeedBeepFirstTierLimit() {
        return mRadarOverspeedBeepFirstTierLimit;
    }

    public int getRadarOverspeedBeepSecondTierLimit() {
        return mRadarOverspeedBeepSecondTierLimit;
    }

    public int getRadarOverspeedBeepThirdTierLimit() {
        return mRadarOverspeedBeepThirdTierLimit;
    }

    public int getRadarOverspeedBeepFirstTierFrequency() {
        return mRadarOverspeedBeepFirstTierFrequency;
    }

    public int getRadarOverspeedBeepSecondTierFrequency() {
        return mRadarOverspeedBeepSecondTierFrequency;
    }

    public int getRadarOverspeedBeepThirdTierStartFrequency() {
        return mRadarOverspeedBeepThirdTierStartFrequency;
    }

    public int getRadarOverspeedBeepThirdTierEndFrequency() {
        return mRadarOverspeedBeepThirdTierEndFrequency;
    }
}
