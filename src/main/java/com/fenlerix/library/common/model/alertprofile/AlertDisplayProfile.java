package com.fenlerix.library.common.model.alertprofile;

/**
 * Profile class handling all alert display-related settings.
 */
public final class AlertDisplayProfile extends HashMapProfile {

    /**
     * Forecast display settings, for each alert.
     */
    public enum ForecastDisplayType {

        // Nothing should be displayed.
        NONE ,

        /**
         * Stored integer mapping used here: 1 POI, 2 ZONE, 3 POI_ZONE, any other value NONE.
         */
        POI,

        ZONE,

        // Both previous should be displayed.
        POI_ZONE

    }

    public static final String KEY = "AlertDisplayConfig";
    private static final String ALERT_CONFIG_SHOULD_DISPLAY_PANEL = "AlertDisplayConfigShouldDisplayPanel";
    private static final String ALERT_CONFIG_SHOULD_DISPLAY_LABEL = "AlertDisplayConfigShouldDisplayLabel";
    private static final String ALERT_CONFIG_SHOULD_DISPLAY_REALTIME_INFORMATION = "AlertDisplayConfigShouldDisplayRealtimeInformation";
    private static final String ALERT_CONFIG_SHOULD_DISPLAY_QUARTER = "AlertDisplayConfigShouldDisplayQuarter";
    private static final String ALERT_CONFIG_FORECAST_DISPLAY_TYPE = "AlertDisplayConfigForecastDisplayType";
    private static final String ALERT_CONFIG_SHOULD_DISPLAY_SPEED_LIMIT = "AlertDisplayConfigShouldDisplaySpeedLimit";

    private static final boolean should_display_panel_default = true;
    private static final boolean should_display_label_default = true;
    /**
     * This is the only display flag that defaults to off; the other flags show their element when
     * unconfigured.
     */
    private static final boolean should_display_realtime_information_default = false;
    private static final boolean should_display_quarter_default = true;
    /**
     * Default 1 maps to POI, so an unconfigured alert still shows the POI forecast.
     */
    private static final int forecast_display_type_default = 1;
    private static final boolean should_display_speed_limit_default = true;

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the alert panel should be displayed, false otherwise.
     */
    public final boolean shouldDisplayPanel(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_SHOULD_DISPLAY_PANEL), should_display_panel_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the alert label should be displayed, false otherwise.
     */
    public final boolean shouldDisplayLabel(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_SHOULD_DISPLAY_LABEL), should_display_label_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the alert realtime information should be displayed, false otherwise.
     */
    public final boolean shouldDisplayRealtimeInformation(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_SHOULD_DISPLAY_REALTIME_INFORMATION), should_display_realtime_information_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the alert quarter should be displayed, false otherwise.
     */
    public final boolean shouldDisplayQuarter(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_SHOULD_DISPLAY_QUARTER), should_display_quarter_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return The alert forecast display type, if any.
     */
    public final ForecastDisplayType getForecastDisplayType(int poiPosition, String destination) {
        ForecastDisplayType returnedForecastDisplayType = ForecastDisplayType.NONE;
        // A missing key yields the default 1, which maps to POI, not NONE.
        int returnedIntegerValue = getIntValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_FORECAST_DISPLAY_TYPE), forecast_display_type_default);
        switch(returnedIntegerValue) {
            case 1 :
                returnedForecastDisplayType = ForecastDisplayType.POI;
                break;
            case 2:
                returnedForecastDisplayType = ForecastDisplayType.ZONE;
                break;
            case 3:
                returnedForecastDisplayType = ForecastDisplayType.POI_ZONE;
                break;
            default:
                returnedForecastDisplayType = ForecastDisplayType.NONE;
        }
        return returnedForecastDisplayType;
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the alert speed limit should be displayed, false otherwise.
     */
    public final boolean shouldDisplaySpeedLimit(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_CONFIG_SHOULD_DISPLAY_SPEED_LIMIT), should_display_speed_limit_default);
    }

    /**
     * Same integer mapping as getForecastDisplayType, but for values that do not come from a
     * profile lookup. Keep the two switches in step.
     */
    public static ForecastDisplayType forecastDisplayTypeFromInteger(int forecastDisplayInt) {
        ForecastDisplayType forecastDisplayType = ForecastDisplayType.NONE;
        switch (forecastDisplayInt) {
            case 1:
                forecastDisplayType = ForecastDisplayType.POI;
                break;
            case 2:
                forecastDisplayType = ForecastDisplayType.ZONE;
                break;
            case 3:
                forecastDisplayType = ForecastDisplayType.POI_ZONE;
                break;
            default:
                break;
        }
        return forecastDisplayType;
    }
}
