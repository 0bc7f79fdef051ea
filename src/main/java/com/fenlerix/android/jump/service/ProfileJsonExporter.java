/*
 * Builds indented JSON text from the current profiles for one country and, for most exports, one
 * POI type, so that their settings can be read as text. Each export method takes its profile from
 * the application's guidance service, copies that profile's answers into a json-simple object or
 * array under underscore-prefixed keys, and passes the serialized string through formatJson. The
 * per-POI exports begin with the same header of alert type, alert subtype and country, where the
 * type comes from resolveAlertType and the subtype from the engine's flags. Enum values are
 * written as the name followed by the ordinal in parentheses.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.library.common.exception.PlayNoSoundException;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.library.common.model.profile.UnlockProfileModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Helper class for profile exports.
 */
public final class ProfileJsonExporter {

    /**
     * Uses the engine's alert count for the POI type, with -1 meaning it has no value. In that
     * case the engine's status for the type is returned instead. For example, a count of 3 is
     * returned as 3, while a count of -1 returns whatever getStatusFor gives.
     */
    public static final int resolveAlertType(final int poiType) {
        final CoyoteServiceFacade engine = CoyoteApplication.getInstance().getEngine();
        int typeValue = engine.getAlertCount(poiType);
        // Only the exact value -1 triggers the fallback; any other negative number is returned
        // unchanged.
        if (typeValue == -1) {
            typeValue = engine.getStatusFor(poiType);
        }
        return typeValue;
    }

    /**
     * Indents by plain text replacement. Each opening brace is followed by a newline and four
     * spaces, each comma directly before a quote starts a new indented line, and each closing
     * brace moves onto its own line. For example, {"a":1,"b":2} becomes an opening brace, then
     * "a":1, and "b":2 on indented lines, then a closing brace on its own line. Replacement
     * applies to every matching character sequence in the string, including any inside string
     * values.
     */
    private static final String formatJson(final String json) {
        return json.replace("{", "{\n    ").replace(",\"", ",\n    \"").replace("}", "\n}");
    }

    /**
     * Builds an array with one object per declaration model for the country, in two passes over
     * the model lists requested with true and then false. The two passes write the same keys, and
     * the boolean becomes the _is_on_user_direction value.
     */
    public static final String declarationProfilesToJson(final String country) {
        final JSONArray jsonArray = new JSONArray();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        // Both passes read from this one profile instance taken from the guidance service, not
        // from the engine directly.
        final AlertDeclarationProfile declarationProfile = application.getGuidanceService().getAlertDeclarationProfile();

        final CoyoteServiceFacade engine = application.getEngine();
        // Each model is exported as its own object in the output array.
        for (final AlertDeclarationProfile.AlertDeclarationProfileModel profile : declarationProfile.getModelList(country, true)) {
            final JSONObject jsonObject = new JSONObject();
            // Type and subtype are looked up per model through its POI type, so two models sharing
            // a POI type get the same two values.
            jsonObject.put("_alert_type", resolveAlertType(profile.getPoiType()));
            jsonObject.put("_alert_stype", engine.getFlags(profile.getPoiType()));
            jsonObject.put("_country", country);
            jsonObject.put("_position", profile.getPosition());
            int packLevel = profile.getPackLevel();
            // The pack level is used directly as an index into the DeclarationPackLevel constants,
            // so a level outside 0 to one less than the constant count throws
            // ArrayIndexOutOfBoundsException. A level of 2 is written as the name of the third
            // constant followed by "(2)".
            jsonObject.put("_pack_level", AlertDeclarationProfile.DeclarationPackLevel.values()[packLevel].name() + "(" + packLevel + ")");
            jsonObject.put("_is_poi_locked", profile.isPoiLocked());
            jsonObject.put("_is_on_user_direction", true);
            jsonObject.put("_is_pack_lock(TODO)", profile.isPackLocked());
            jsonArray.add(jsonObject);
        }
        // This loop runs after the first, so its models follow the first loop's entries, with
        // _is_on_user_direction set to false.
        for (final AlertDeclarationProfile.AlertDeclarationProfileModel profile : declarationProfile.getModelList(country, false)) {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("_alert_type", resolveAlertType(profile.getPoiType()));
            jsonObject.put("_alert_stype", engine.getFlags(profile.getPoiType()));
            jsonObject.put("_country", country);
            jsonObject.put("_position", profile.getPosition());
            int packLevel = profile.getPackLevel();
            jsonObject.put("_pack_level", AlertDeclarationProfile.DeclarationPackLevel.values()[packLevel].name() + "(" + packLevel + ")");
            jsonObject.put("_is_poi_locked", profile.isPoiLocked());
            jsonObject.put("_is_on_user_direction", false);
            jsonObject.put("_is_pack_lock(TODO)", profile.isPackLocked());
            jsonArray.add(jsonObject);
        }

        // Returns [] with no entries when both lists are empty.
        return formatJson(jsonArray.toJSONString());
    }

    /**
     * Dumps every timing, frame-rate, flash and beep setting of the application profile into one
     * flat object. The object takes no country or POI type because these values have no per-alert
     * lookup.
     */
    public static final String appProfileToJson() {
        final JSONObject jsonObject = new JSONObject();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        final AppProfileModel appProfileModel = application.getGuidanceService().getAppProfileModel();

        // json-simple's JSONObject is a HashMap, so key order in the text follows hashing rather
        // than the order of these put calls.
        jsonObject.put("_menu_eta_refresh_delay_ms", appProfileModel.getMainMenuEtaRefreshDelayMs());
        jsonObject.put("_acknowledgement_timeout_ms", appProfileModel.getAcknowledgementTimeoutMs());
        jsonObject.put("_gpsloss_guidanceon_ms", appProfileModel.getGpsLossGuidanceOnMs());
        jsonObject.put("_gpsloss_guidanceoff_ms", appProfileModel.getGpsLossGuidanceOffMs());
        jsonObject.put("_map_fps_performance", appProfileModel.getMapFPSPerformance());
        jsonObject.put("_map_fps_normal", appProfileModel.getMapFPSNormal());
        jsonObject.put("_map_fps_eco", appProfileModel.getMapFPSEco());
        jsonObject.put("_zone_overspeed_flash_threshold_start", appProfileModel.getZoneOverspeedFlashThresholdStart());
        jsonObject.put("_zone_overspeed_flash_threshold_end", appProfileModel.getZoneOverspeedFlashThresholdEnd());
        jsonObject.put("_zone_overspeed_flash_start_frequency", appProfileModel.getZoneOverspeedFlashStartFrequency());
        jsonObject.put("_zone_overspeed_flash_end_frequency", appProfileModel.getZoneOverspeedFlashEndFrequency());
        jsonObject.put("_radar_overspeed_flash_threshold_start", appProfileModel.getRadarOverspeedFlashThresholdStart());
        jsonObject.put("_radar_overspeed_flash_threshold_end", appProfileModel.getRadarOverspeedFlashThresholdEnd());
        jsonObject.put("_radar_overspeed_flash_start_frequency", appProfileModel.getRadarOverspeedFlashStartFrequency());
        jsonObject.put("_radar_overspeed_flash_end_frequency", appProfileModel.getRadarOverspeedFlashEndFrequency());
        jsonObject.put("_degraded_overspeed_beep_frequency", appProfileModel.getDegradedOverspeedBeepFrequency());
        jsonObject.put("_zone_overspeed_beep_first_tier_limit", appProfileModel.getZoneOverspeedBeepFirstTierLimit());
        jsonObject.put("_zone_overspeed_beep_second_tier_limit", appProfileModel.getZoneOverspeedBeepSecondTierLimit());
        jsonObject.put("_zone_overspeed_beep_third_tier_limit", appProfileModel.getZoneOverspeedBeepThirdTierLimit());
        jsonObject.put("_zone_overspeed_beep_first_tier_frequency", appProfileModel.getZoneOverspeedBeepFirstTierFrequency());
        jsonObject.put("_zone_overspeed_beep_second_tier_frequency", appProfileModel.getZoneOverspeedBeepSecondTierFrequency());
        jsonObject.put("_zone_overspeed_beep_third_tier_start_frequency", appProfileModel.getZoneOverspeedBeepThirdTierStartFrequency());
        jsonObject.put("_zone_overspeed_beep_third_tier_end_frequency", appProfileModel.getZoneOverspeedBeepThirdTierEndFrequency());
        jsonObject.put("_zone_overspeed_beep_fourth_tier_frequency", appProfileModel.getZoneOverspeedBeepFourthTierFrequency());
        jsonObject.put("_radar_overspeed_beep_first_tier_limit", appProfileModel.getRadarOverspeedBeepFirstTierLimit());
        jsonObject.put("_radar_overspeed_beep_second_tier_limit", appProfileModel.getRadarOverspeedBeepSecondTierLimit());
        jsonObject.put("_radar_overspeed_beep_third_tier_limit", appProfileModel.getRadarOverspeedBeepThirdTierLimit());
        jsonObject.put("_radar_overspeed_beep_first_tier_frequency", appProfileModel.getRadarOverspeedBeepFirstTierFrequency());
        jsonObject.put("_radar_overspeed_beep_second_tier_frequency", appProfileModel.getRadarOverspeedBeepSecondTierFrequency());
        jsonObject.put("_radar_overspeed_beep_third_tier_start_frequency", appProfileModel.getRadarOverspeedBeepThirdTierStartFrequency());
        jsonObject.put("_radar_overspeed_beep_third_tier_end_frequency", appProfileModel.getRadarOverspeedBeepThirdTierEndFrequency());

        // A single flat object, so formatJson puts every key on its own indented line between the
        // two braces.
        return formatJson(jsonObject.toJSONString());
    }

    /**
     * Exports the audio behaviour of one POI type in one country: the three beep values, the
     * overspeed type, the quarter-beep policy and the two voice flags, after the shared type,
     * subtype and country header.
     */
    public static final String audioProfileToJson(final String country, final int poiType) {
        final JSONObject jsonObject = new JSONObject();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        final AlertAudioProfile alertAudioProfile = application.getGuidanceService().getAlertAudioProfile();

        final CoyoteServiceFacade engine = application.getEngine();
        jsonObject.put("_alert_type", resolveAlertType(poiType));
        jsonObject.put("_alert_stype", engine.getFlags(poiType));
        jsonObject.put("_country", country);
        // Each beep lookup has its own try block, so a PlayNoSoundException from one beep writes a
        // marker string for that key only and the remaining keys are still exported.
        try {
            jsonObject.put("_start_beep", alertAudioProfile.getStartBeep(poiType, country));
        } catch (final PlayNoSoundException e) {
            jsonObject.put("_start_beep", "## PlayNoSoundException ##");
        }
        try {
            jsonObject.put("_quarter_beep", alertAudioProfile.getQuarterBeep(poiType, country));
        } catch (final PlayNoSoundException e) {
            jsonObject.put("_quarter_beep", "## PlayNoSoundException ##");
        }
        try {
            jsonObject.put("_overspeed_beep", alertAudioProfile.getOverspeedBeep(poiType, country));
        } catch (final PlayNoSoundException e) {
            jsonObject.put("_overspeed_beep", "## PlayNoSoundException ##");
        }
        //noinspection ConstantConditions
        final AlertAudioProfile.OverspeedType overspeedType = alertAudioProfile.getOverspeedType(poiType, country);
        // The returned enum is dereferenced with no null check, so a null overspeed type would
        // throw NullPointerException and end the export. The char '(' is appended to a String
        // here, so it joins as text, giving NAME(ordinal).
        jsonObject.put("_overspeed_type", overspeedType.name() + '(' + overspeedType.ordinal() + ')');
        //noinspection ConstantConditions
        final AlertAudioProfile.QuarterBeepPolitic quarterBeepPolitic = alertAudioProfile.getQuarterBeepPolitic(poiType, country);
        // Uses the same NAME(ordinal) form as the overspeed type, with the same assumption that
        // the lookup result is not null.
        jsonObject.put("_quarter_beep_politic", quarterBeepPolitic.name() + '(' + quarterBeepPolitic.ordinal() + ')');
        jsonObject.put("_play_voice_announce", alertAudioProfile.shouldPlayVoiceAnnounce(poiType, country));
        jsonObject.put("_play_speedlimit_change", alertAudioProfile.shouldPlaySpeedLimitChange(poiType, country));

        return formatJson(jsonObject.toJSONString());
    }


    /**
     * Exports which parts of an alert are shown for one POI type in one country: the five display
     * flags plus the forecast display type, after the shared header.
     */
    public static final String displayProfileToJson(final String country, final int poiType) {
        final JSONObject jsonObject = new JSONObject();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        final AlertDisplayProfile alertDisplayProfile = application.getGuidanceService().getAlertDisplayProfile();

        final CoyoteServiceFacade engine = application.getEngine();
        jsonObject.put("_alert_type", resolveAlertType(poiType));
        jsonObject.put("_alert_stype", engine.getFlags(poiType));
        jsonObject.put("_country", country);
        jsonObject.put("_should_display_panel", alertDisplayProfile.shouldDisplayPanel(poiType, country));
        jsonObject.put("_should_display_quarter", alertDisplayProfile.shouldDisplayQuarter(poiType, country));
        jsonObject.put("_should_display_realtime_information", alertDisplayProfile.shouldDisplayRealtimeInformation(poiType, country));
        jsonObject.put("_should_display_label", alertDisplayProfile.shouldDisplayLabel(poiType, country));
        jsonObject.put("_should_display_speed_limit", alertDisplayProfile.shouldDisplaySpeedLimit(poiType, country));

        //noinspection ConstantConditions
        final AlertDisplayProfile.ForecastDisplayType forecastDisplayType = alertDisplayProfile.getForecastDisplayType(poiType, country);
        // The forecast type is formatted as NAME(ordinal) and, like the audio enums, is read
        // without a null check.
        jsonObject.put("_forecast_display_type", forecastDisplayType.name() + '(' + forecastDisplayType.ordinal() + ')');

        return formatJson(jsonObject.toJSONString());
    }

    /**
     * Exports map rendering rules for one POI type in one country. It gives the icon display type
     * and then, for each of the GUIDANCE, MAP and DETAIL modes, the maximum icon and vector zoom
     * levels and whether the icon and the vector are visible.
     */
    public static final String mapDisplayProfileToJson(final String country, final int poiType) {
        final JSONObject jsonObject = new JSONObject();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        final AlertMapDisplayProfile mapDisplayProfile = application.getGuidanceService().getAlertMapDisplayProfile();

        final CoyoteServiceFacade engine = application.getEngine();
        jsonObject.put("_alert_type", resolveAlertType(poiType));
        jsonObject.put("_alert_stype", engine.getFlags(poiType));
        jsonObject.put("_country", country);

        // This is the only lookup here without a display mode argument, so a single icon display
        // type is exported for all three modes.
        final AlertMapDisplayProfile.IconDisplayType iconDisplayType = mapDisplayProfile.getIconDisplayType(poiType, country);
        jsonObject.put("_icon_display_type", iconDisplayType.name() + '(' + iconDisplayType.ordinal() + ')');
        // Each zoom key pairs one mode with one kind of element, giving six zoom entries in all.
        jsonObject.put("_max_icon_zoom_level_guidance", mapDisplayProfile.getMaxIconZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.GUIDANCE, poiType, country));
        jsonObject.put("_max_vector_zoom_level_guidance", mapDisplayProfile.getMaxVectorZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.GUIDANCE, poiType, country));
        jsonObject.put("_max_icon_zoom_level_map", mapDisplayProfile.getMaxIconZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.MAP, poiType, country));
        jsonObject.put("_max_vector_zoom_level_map", mapDisplayProfile.getMaxVectorZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.MAP, poiType, country));
        jsonObject.put("_max_icon_zoom_level_detail", mapDisplayProfile.getMaxIconZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.DETAIL, poiType, country));
        jsonObject.put("_max_vector_zoom_level_detail", mapDisplayProfile.getMaxVectorZoomLevel(AlertMapDisplayProfile.DisplayTypeMode.DETAIL, poiType, country));
        // Visibility is exported for the same mode and element pairs as the zoom levels, so each
        // zoom entry has a matching boolean.
        jsonObject.put("_should_display_icon_on_guidance", mapDisplayProfile.isIconVisible(AlertMapDisplayProfile.DisplayTypeMode.GUIDANCE, poiType, country));
        jsonObject.put("_should_display_vector_on_guidance", mapDisplayProfile.isVectorVisible(AlertMapDisplayProfile.DisplayTypeMode.GUIDANCE, poiType, country));
        jsonObject.put("_should_display_icon_on_map", mapDisplayProfile.isIconVisible(AlertMapDisplayProfile.DisplayTypeMode.MAP, poiType, country));
        jsonObject.put("_should_display_vector_on_map", mapDisplayProfile.isVectorVisible(AlertMapDisplayProfile.DisplayTypeMode.MAP, poiType, country));
        jsonObject.put("_should_display_icon_on_detail", mapDisplayProfile.isIconVisible(AlertMapDisplayProfile.DisplayTypeMode.DETAIL, poiType, country));
        jsonObject.put("_should_display_vector_on_detail", mapDisplayProfile.isVectorVisible(AlertMapDisplayProfile.DisplayTypeMode.DETAIL, poiType, country));
        // Map matching is looked up by POI type and country only, with no mode argument.
        jsonObject.put("_vector_map_match", mapDisplayProfile.isMapMatched(poiType, country));

        return formatJson(jsonObject.toJSONString());
    }

    /**
     * Exports each unlock flag of the unlock profile as a boolean, with no country or POI type
     * because the profile is read as a whole.
     */
    public static final String unlockProfileToJson() {
        final JSONObject jsonObject = new JSONObject();

        final CoyoteApplication application = CoyoteApplication.getInstance();
        final UnlockProfileModel appProfileModel = application.getGuidanceService().getUnlockProfileModel();

        // Each key holds the result of one isXxxUnlocked getter on the unlock profile read above.
        jsonObject.put("_alert_overspeed_beep", appProfileModel.isAlertOverspeedBeepUnlocked());
        jsonObject.put("_alert_overspeed_flash", appProfileModel.isAlertOverspeedFlashUnlocked());
        jsonObject.put("_long_press_map", appProfileModel.isLongPressMapMenuUnlocked());
        jsonObject.put("_long_press_map_goto", appProfileModel.isLongPressMapGoToUnlocked());
        jsonObject.put("_long_press_vehicule", appProfileModel.isLongPressVehiculeUnlocked());
        jsonObject.put("_map_overspeed_beep", appProfileModel.isMapOverspeedBeepUnlocked());
        jsonObject.put("_map_overspeed_flash", appProfileModel.isMapOverspeedFlashUnlocked());
        jsonObject.put("_pulse_vehicule", appProfileModel.isPulseVehiculeUnlocked());
        jsonObject.put("_sonar", appProfileModel.isSonarUnlocked());
        jsonObject.put("_speed_limit", appProfileModel.isSpeedLimitUnlocked());

        // Formatted like the other single-object exports, one key per line.
        return formatJson(jsonObject.toJSONString());
    }
}
