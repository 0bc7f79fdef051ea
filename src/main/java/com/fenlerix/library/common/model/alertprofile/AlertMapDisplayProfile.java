/*
 * Reads map display settings for one alert type in one country from the string map inherited from
 * HashMapProfile. Each getter builds a key with generateKey from a setting name, the country and
 * the alert type value, then converts the stored text into an enum, a visibility flag, a zoom
 * limit, a priority or a boolean. When a key is absent or its value does not parse, the getter
 * falls back to the matching default constant. Icon and vector visibility share one integer per
 * alert type and country, and each bit of it stands for one display mode. Every read goes through
 * the synchronized accessors of the parent class.
 */
package com.fenlerix.library.common.model.alertprofile;

public final class AlertMapDisplayProfile extends HashMapProfile {

        public static final String KEY = "AlertMapDisplayConfig";

        /**
         * Setting names used as the base of generateKey; for example, the icon display type of
         * alert type 107 in "FR" is stored under "AlertMapDisplayConfigIconDisplayType_FR_107".
         */
        private static final String ALERT_MAP_CONFIG_ICON_DISPLAY_TYPE = "AlertMapDisplayConfigIconDisplayType";
        private static final String ALERT_MAP_CONFIG_DISPLAY_TYPE = "AlertMapDisplayConfigDisplayType";
        /**
         * The overlap and zoom names start with "MapConfig" rather than "AlertMapDisplayConfig",
         * so stored keys must use these exact literals or the defaults are returned.
         */
        private static final String ALERT_MAP_CONFIG_OVERLAP_PRIORITY = "MapConfigOverlapPriority";
        private static final String ALERT_MAP_CONFIG_VECTOR_MAP_MATCH = "AlertMapDisplayConfigVectorMapMatch";

        private static final String ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_MAP = "MapConfigIconZoomLevelMap";
        private static final String ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_MAP = "MapConfigVectorZoomLevelMap";

        private static final String ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_GUIDANCE = "MapConfigIconZoomLevelGuidance";
        private static final String ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_GUIDANCE = "MapConfigVectorZoomLevelGuidance";

        private static final String ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_DETAIL = "MapConfigIconZoomLevelDetail";
        private static final String ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_DETAIL = "MapConfigVectorZoomLevelDetail";

        // Default values
        private static final int icon_display_type_default = 0; // NONE
        /**
         * Zero sets no flag bit, so with no stored display type both icons and vectors are hidden
         * in every mode.
         */
        private static final int display_type_default = 0;

        /**
         * A zoom limit of 0 is returned whenever the key for that mode is missing or not numeric.
         */
        private static final int max_icon_zoom_level_map_default = 0;
        private static final int max_vector_zoom_level_map_default = 0;

        private static final int max_icon_zoom_level_guidance_default = 0;
        private static final int max_vector_zoom_level_guidance_default = 0;

        private static final int max_icon_zoom_level_detail_default = 0;
        private static final int max_vector_zoom_level_detail_default = 0;

        /**
         * Overlap priority used when no value is stored for the alert type and country.
         */
        private static final int overlap_priority_default = 100;

        private static final boolean vector_map_match_default = false;

        // Flags
        private static final int FLAG_ICON_MAP = 0x01;
        private static final int FLAG_ICON_GUIDANCE = 0x02;
        private static final int FLAG_ICON_DETAIL = 0x04;
        private static final int FLAG_VECTOR_MAP = 0x08;
        private static final int FLAG_VECTOR_GUIDANCE = 0x10;
        private static final int FLAG_VECTOR_DETAIL = 0x20;

        public enum IconDisplayType {
            NONE,
            BEGIN,
            END,
            BOTH
        }

        public enum DisplayTypeMode {
            MAP,
            GUIDANCE,
            DETAIL
        }

        /**
         * Maps 0 to 3 onto the enum in declaration order; any other value, such as -1 or 4, keeps
         * the initial NONE.
         */
        public static IconDisplayType iconDisplayTypeFromInteger(int value) {
            IconDisplayType cameraDisplayType = IconDisplayType.NONE;
            switch (value) {
                case 0 :
                    cameraDisplayType = IconDisplayType.NONE;
                    break;
                case 1:
                    cameraDisplayType = IconDisplayType.BEGIN;
                    break;
                case 2:
                    cameraDisplayType = IconDisplayType.END;
                    break;
                case 3:
                    cameraDisplayType = IconDisplayType.BOTH;
                    break;
            }
            return cameraDisplayType;
        }

        /**
         * Maps 0 to 2 onto MAP, GUIDANCE and DETAIL; any other value keeps the initial MAP.
         */
        public static DisplayTypeMode displayTypeModeFromInteger(int value) {
            DisplayTypeMode cameraDisplayTypeMode = DisplayTypeMode.MAP;
            switch (value) {
                case 0 :
                    cameraDisplayTypeMode = DisplayTypeMode.MAP;
                    break;
                case 1:
                    cameraDisplayTypeMode = DisplayTypeMode.GUIDANCE;
                    break;
                case 2:
                    cameraDisplayTypeMode = DisplayTypeMode.DETAIL;
                    break;
            }
            return cameraDisplayTypeMode;
        }

        // Getters
        public final IconDisplayType getIconDisplayType(int alertTypeValue, String countryName) {
            IconDisplayType iconDisplayType;
            // A missing or non-numeric value gives 0, which is NONE, and an out-of-range value
            // such as 7 also falls to NONE through the default branch.
            int type = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_ICON_DISPLAY_TYPE), icon_display_type_default);
            switch (type) {
                case 0:
                    iconDisplayType = IconDisplayType.NONE;
                    break;
                case 1:
                    iconDisplayType = IconDisplayType.BEGIN;
                    break;
                case 2:
                    iconDisplayType = IconDisplayType.END;
                    break;
                case 3:
                    iconDisplayType = IconDisplayType.BOTH;
                    break;
                default:
                    iconDisplayType = IconDisplayType.NONE;
                    break;
            }
            return iconDisplayType;
        }

        /**
         * Reads the same bitmask as isVectorVisible and tests only the icon bit for the mode; with
         * a stored "5" (0x01 | 0x04), MAP and DETAIL return true and GUIDANCE returns false.
         */
        public final boolean isIconVisible(final DisplayTypeMode mode, final int alertTypeValue, final String countryName){
            String key = generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_DISPLAY_TYPE);
            int displayType = getIntValue(key, display_type_default);
            switch (mode){
                case MAP:
                    return (displayType&FLAG_ICON_MAP)==FLAG_ICON_MAP;
                case GUIDANCE:
                    return (displayType&FLAG_ICON_GUIDANCE)==FLAG_ICON_GUIDANCE;
                case DETAIL:
                    return (displayType&FLAG_ICON_DETAIL)==FLAG_ICON_DETAIL;
            }
            return false;
        }

        /**
         * Tests the vector bits 0x08, 0x10 and 0x20; with a stored "24" (0x08 | 0x10), MAP and
         * GUIDANCE return true and DETAIL returns false.
         */
        public final boolean isVectorVisible(final DisplayTypeMode mode, final int alertTypeValue, final String countryName){
            String key = generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_DISPLAY_TYPE);
            int displayType = getIntValue(key, display_type_default);
            switch (mode){
                case MAP:
                    return (displayType&FLAG_VECTOR_MAP)==FLAG_VECTOR_MAP;
                case GUIDANCE:
                    return (displayType&FLAG_VECTOR_GUIDANCE)==FLAG_VECTOR_GUIDANCE;
                case DETAIL:
                    return (displayType&FLAG_VECTOR_DETAIL)==FLAG_VECTOR_DETAIL;
            }
            return false;
        }

        /**
         * Each mode has its own key and default, so a limit set for MAP has no effect on the
         * GUIDANCE or DETAIL result.
         */
        public final int getMaxIconZoomLevel(final DisplayTypeMode mode, final int alertTypeValue, final String countryName){
            int displayMaxZoomLevel = 0;
            switch (mode){
                case MAP:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_MAP),
                            max_icon_zoom_level_map_default);
                    break;
                case GUIDANCE:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_GUIDANCE),
                            max_icon_zoom_level_guidance_default);
                    break;
                case DETAIL:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_ICON_ZOOM_LEVEL_DETAIL),
                            max_icon_zoom_level_detail_default);
                    break;
            }
            return displayMaxZoomLevel;
        }

        /**
         * Same lookup as getMaxIconZoomLevel, but against the vector zoom keys for each mode.
         */
        public final int getMaxVectorZoomLevel(final DisplayTypeMode mode, final int alertTypeValue, final String countryName){
            int displayMaxZoomLevel = 0;
            switch (mode){
                case MAP:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_MAP),
                            max_vector_zoom_level_map_default);
                    break;
                case GUIDANCE:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_GUIDANCE),
                            max_vector_zoom_level_guidance_default);
                    break;
                case DETAIL:
                    displayMaxZoomLevel = getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_MAX_VECTOR_ZOOM_LEVEL_DETAIL),
                            max_vector_zoom_level_detail_default);
                    break;
            }
            return displayMaxZoomLevel;
        }

        public final int getOverlapPriority(final int alertTypeValue, final String countryName) {
            return getIntValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_OVERLAP_PRIORITY),
                    overlap_priority_default);
        }

        /**
         * Only a stored "true" or "1", in any letter case, gives true; any other stored text gives
         * false, and an absent key gives the false default.
         */
        public final boolean isMapMatched(final int alertTypeValue, final String countryName) {
            return getBooleanValue(generateKey(alertTypeValue, countryName, ALERT_MAP_CONFIG_VECTOR_MAP_MATCH),
                    vector_map_match_default);
        }

        /**
         * Check if "Premium" config (vector map) is enabled for alert type 107 in "FR"
         *
         * @return true if the vector is visible on map
         */
        public final boolean isPremium() {
            // Checks the 0x08 bit of the value stored under
            // "AlertMapDisplayConfigDisplayType_FR_107"; with no stored value the result is false.
            return isVectorVisible(DisplayTypeMode.MAP, 107, "FR");
        }

    }
