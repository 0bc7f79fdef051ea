/*
 * Holds an in-memory table of default settings and exposes typed getters that pass each default on
 * to abstract lookups, which a subclass answers from its own storage. Each getter reads the table,
 * checks the stored object's class, and hands either that object or a fixed fallback (null, false
 * or 0) to getStringValue, getBooleanValue or getIntValue; the subclass decides whether a stored
 * value overrides it. Defaults must therefore be put with the Java type their getter expects, or
 * the fallback is used instead. Subclass constructors run after this one and can add or replace
 * entries.
 */
package com.lordevia.service;

import java.util.Hashtable;

/**
 * Client settings manager. This class stores a minimum set of default values
 * that are returned to the rest of the application in case they have not been
 * set in the underlying storage.
 */
public abstract class SettingsBase {
    // Initialize the settings with default values
    protected final Hashtable settings = new Hashtable();

    /**
     * Numeric distances and thresholds are stored as Strings, while flags and a few numbers are
     * Boolean or Integer objects; getInt accepts both numeric forms, but getString and getBoolean
     * accept only their own type.
     */
    protected SettingsBase() {
        this.settings.put("audiostream", "STREAM_MUSIC");
        this.settings.put("audiofileextension", ".ogg");

        // radar alert
        this.settings.put("radar_fixed_distance", "700");
        this.settings.put("radar_stop_light_distance", "500");
        this.settings.put("radar_mobile_distance", "2000");
        // risk alert
        this.settings.put("zone_risk_frequent_distance", "2000");
        this.settings.put("disturbance_distance", "2000");
        this.settings.put("accident_distance", "2000");

        // types sonores des alertes
        // radar alert
        this.settings.put("radar_fixed_sound_type", "beep");
        this.settings.put("radar_mobile_sound_type", "beep");
        this.settings.put("very_frequent_risk_zone_sound_type", "beep");
        this.settings.put("frequent_risk_zone_sound_type", "beep");
        this.settings.put("less_frequent_risk_zone_sound_type", "none");
        this.settings.put("disturbance_sound_type", "beep");
        this.settings.put("french_dangerous_zone_sound_type", "beep");
        this.settings.put("french_risk_zone_sound_type", "beep");
        this.settings.put("french_control_zone_sound_type", "none"); // No beep on control zone
        // Boolean objects are what getBoolean needs; a "true" String in the table would be ignored
        // and false passed on instead.
        this.settings.put("radar_fixed_sound_type_reminder", new Boolean(true));
        this.settings.put("radar_mobile_sound_type_reminder",
                new Boolean(true));
        this.settings.put("frequent_risk_zone_sound_type_reminder", new Boolean(false));
        this.settings.put("french_dangerous_zone_sound_type_reminder",
                new Boolean(true));
        this.settings.put("french_risk_zone_sound_type_reminder", new Boolean(true));
        this.settings.put("french_control_zone_sound_type_reminder",
                new Boolean(false));

        // vibreur
        this.settings.put("vibrator", new Boolean(false));
        this.settings.put("zone_risk_frequent", new Boolean(false));
        this.settings.put("zone_risk_infrequent", new Boolean(false));
        this.settings.put("zone_risk_very_frequent", new Boolean(false));
        this.settings.put("gps_problem", new Boolean(true));
        this.settings.put("gps_problem_sound", new Boolean(true));
        this.settings.put("volume", new Integer(50));
        this.settings.put("sound_mute_state", new Boolean(false));

        this.settings.put("overspeed_sound", new Boolean(true));
        this.settings.put("overspeed_flash", new Boolean(true));
        this.settings.put("opposite_scout", new Boolean(true));
        this.settings.put("background_alert", new Boolean(true));
        this.settings.put("language", "fr");
        this.settings.put("webServiceMethod", "http");
        this.settings.put("webServiceHost", "webservice.example");
        this.settings.put("webServicePath", "api/websrv.php");
        this.settings.put("webServicePort", new Integer(80));

        this.settings.put("country_code", "NONE");

        // An empty string is still a String, so getString passes "" as the default; getInt on this
        // key finds no number and falls back to 0.
        this.settings.put("creditEndDate", "");
        // Stored as an Integer, so getInt passes -1 through, whereas getString passes null because
        // the value is not a String.
        this.settings.put("subscriptionEndDate", new Integer(-1));
        this.settings.put("userQuality", new Integer(0));
        this.settings.put("subscriptionStatus", new Boolean(false));

        this.settings.put("OST_DANGER_ZONE", "100");
        this.settings.put("OST_FIXED_CAMERA", "100");
        this.settings.put("OST_MOBILE_CAMERA", "100");
        this.settings.put("OST_RISK_ZONE", "100");
        this.settings.put("OST_FREQUENT_MOBILE", "0");
        this.settings.put("OST_FREQUENT_RISK", "0");
        this.settings.put("OST_SPEEDLIMIT", "100");
        this.settings.put("speed_limitation_change_beep", new Boolean(false));
        // luminosité automatique
        this.settings.put("automatic_brightness", new Boolean(true));
        this.settings.put("automatic_brightness_slider", "120");
        this.settings.put("drowsiness_warning", new Boolean(true));
        this.settings.put("fixed_camera_highway_distance", "700");
        this.settings.put("fixed_camera_outside_city_distance", "700");
        this.settings.put("fixed_camera_city_distance", "500");
        this.settings.put("mobile_camera_highway_distance", "2000");
        this.settings.put("mobile_camera_outside_city_distance", "1000");
        this.settings.put("mobile_camera_city_distance", "500");
        this.settings.put("frequent_zone_highway_distance", "2000");
        this.settings.put("frequent_zone_outside_city_distance", "1000");
        this.settings.put("frequent_zone_city_distance", "500");

        this.settings.put("map_encryption_key", "none");
        this.settings.put("map_encryption_key_version", "-1");

        this.settings.put("key_stop_service_when_no_subscription", new Boolean(false));

        // credits
        this.settings.put("credit_activation_key", "");

    }

    /**
     * @param aKey
     * @return a String value or null
     */
    public final String getString(final String aKey) {
        // A missing key and a non-String value both lead to a null default; e.g.
        // getString("volume") passes null because 50 is stored as an Integer.
        Object object = this.settings.get(aKey);
        Object value;
        if (object instanceof String) {
            value = this.getStringValue(aKey, (String) object);
        } else {
            value = this.getStringValue(aKey, null);
        }
        return (String) value;
    }

    /**
     * @param aKey
     * @return the boolean value or false
     */
    public final boolean getBoolean(final String aKey) {
        // A missing key or a non-Boolean entry such as "audiostream" passes false as the default.
        Object object = this.settings.get(aKey);
        boolean value;
        if (object instanceof Boolean) {
            value = this.getBooleanValue(aKey, ((Boolean) object).booleanValue());
        } else {
            value = this.getBooleanValue(aKey, false);
        }
        return value;
    }

    /**
     * Takes an Integer as is or parses a decimal String; a missing key, any other type or an
     * unparsable String gives null.
     */
    private Integer getInteger(final String aKey) {
        Object object = this.settings.get(aKey);
        Integer value = null;
        if (object instanceof Integer) {
            value = (Integer) object;
        }
        else if (object instanceof String) {
            try {
                value = Integer.valueOf((String) object);
            } catch (final NumberFormatException anException) {
                value = null;
            }
        }
        return value;
    }

    /**
     * @param aKey
     * @return an int and an integer value or 0
     */
    public final int getInt(final String aKey) {
        // A null from getInteger becomes a default of 0; e.g. getInt("webServicePort") passes 80,
        // while getInt("language") finds "fr", cannot parse it and passes 0.
        Object value;
        Integer integer = this.getInteger(aKey);
        if (integer != null) {
            value = new Integer(this.getIntValue(aKey, integer.intValue()));
        } else {
            value = new Integer(this.getIntValue(aKey, 0));
        }

        return ((Integer) value).intValue();
    }

    /**
     * @return the status if speed limit change will produce beep sound
     */
    public final boolean isSpeedLimitationChangeBeep() {
        return this.getBoolean("speed_limitation_change_beep");
    }

    /**
     * @return status of gps problem sound enabled
     */
    public final boolean isGpsProblemSound() {
        return getBoolean("gps_problem_sound");
    }

    /**
     * @return true if a non-empty coyoteId is stored
     */
    public final boolean hasCoyoteId() {
        // Null and empty are both treated as absent; the table holds no default for this key, so
        // getStringValue receives null as the default.
        final String coyoteId = getString("coyoteId");
        return (coyoteId != null && !coyoteId.isEmpty());
    }

    /**
     * @return the stored Coyote id
     */
    public final String getCoyoteId() {
        return getString("coyoteId");
    }

    /**
     * Given a key and the default derived from the table, returns the stored value or that
     * default.
     */
    public abstract int getIntValue(String aKey, int aDefaultValue);

    public abstract String getStringValue(String aKey, String aDefaultValue);

    public abstract boolean getBooleanValue(String aKey, boolean aDefaultValue);
}
