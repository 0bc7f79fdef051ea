/*
 * Backs SettingsBase with Android SharedPreferences: the base getters feed their table defaults
 * into the overrides here, which either return a fixed value for certain keys or read the default
 * preferences file, tolerating values stored under another type. Each setter writes one key and
 * commits synchronously. The constructor adds extra defaults to the table and seeds a separate
 * app-info preferences file once. applyToConfiguration reads settings through the base getters,
 * turns sound-type names into codes 0–3 and distance Strings into ints, and copies them into a
 * SettingsConfiguration.
 */
package com.lordevia.service.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lordevia.service.SettingsBase;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;

import java.util.Map;

/**
 * Concrete implementation of {@link SettingsBase} using Android
 * SharedPreferences class to store settings.
 */
public class SharedPreferencesSettings extends SettingsBase {
    @SuppressWarnings("unused")
    private final String settingsName = "Settings";
    /**
     * The default SharedPreferences of the given context; every read and write in this class goes
     * through it, except the app-info seeding in the constructor.
     */
    protected final SharedPreferences preferences;

    public SharedPreferencesSettings(final Context aContext) {

        // These entries are added after the base constructor has filled the table; autoboxing
        // stores Boolean objects, so getBoolean accepts them. sound_mute_state is put again with
        // the same false value.
        this.settings.put("animation", true);
        this.settings.put("display_alert_quarters", true);
        this.settings.put("display_streets_name", true);
        this.settings.put("display_map_alerts", true);
        this.settings.put("zoom_auto", true);
        this.settings.put("display_traffic_on_map", true);
        this.settings.put("automatic_night_mode", true);
        this.settings.put("map_mode", "perspective");

        //sound keys
        this.settings.put("sound_mute_state", false);
        this.settings.put("guidance_announce", true);
        //alerts
        this.settings.put("sound_alert_beep", true);
        this.settings.put("sound_alert_overspeed", true);
        this.settings.put("sound_alert_beep_3_4", false);
        //voice
        this.settings.put("sound_guidance_voice_annoucement", true);

        this.settings.put("reset_application", false);

        this.preferences = PreferenceManager.getDefaultSharedPreferences(aContext);

        //save default values in the appinfo shared preferences
        final SharedPreferences appInfoPreferencess = aContext.getSharedPreferences("com.fenlerix.android.capptain.appinfo", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = appInfoPreferencess.edit();
        // The app-info file is seeded only when it holds no entries at all, so a single existing
        // key stops every other value here from being written.
        Map<String, ?> allPrefs = appInfoPreferencess.getAll();
        if (allPrefs.isEmpty()) {//do it only if nothing is stored
            editor.putString("pack", "default");
            editor.putBoolean("display_streets_name", true);
            editor.putBoolean("display_map_alerts", true);
            editor.putBoolean("zoom_auto", true);
            editor.putBoolean("overspeed_flash", true);
            editor.putBoolean("vibrator", true);
            editor.putBoolean("guidance_announce", true);
            editor.putBoolean("touch_beep", true);
            editor.putBoolean("sound_alert_beep", true);
            editor.putBoolean("sound_alert_overspeed", true);
            editor.commit(); // en synchro !
        }
    }

    public final void setFirstStart(final boolean isFistStart) {
        // Each setter opens an editor and calls commit(), which writes synchronously before
        // returning.
        final Editor editor = this.preferences.edit();
        editor.putBoolean("first_start", isFistStart);
        editor.commit();
    }

    public final void setSoundMuteState(final boolean isMute) {
        setBoolean("sound_mute_state", isMute);
    }

    public final void setGuidanceAnnounce(final boolean isEnable) {
        setBoolean("guidance_announce", isEnable);
    }


    public void incrementLaunchCounter() {
        final Editor editor = this.preferences.edit();
        // getLaunchCounter goes through getIntValue, so a counter stored as a String is still
        // parsed; a stored 4 is written back as the int 5, and a first launch writes 1.
        int previous = getLaunchCounter();
        editor.putInt("launch_counter", previous + 1);
        editor.commit();
    }

    public int getLaunchCounter() {
        return getIntValue("launch_counter", 0);
    }

    public void setDisclaimerSeen() {
        setBoolean("disclaimer_already_seen", true);
    }

    public final String getSoftwareVersion() {
        return getStringValue("softwareVersion", "0");
    }

    public final void setUserStatus(final String userStatus) {
        final Editor editor = this.preferences.edit();
        editor.putString("user_status", userStatus);
        editor.commit();
    }

    public final void setMapMode(final String mapMode) {
        final Editor editor = this.preferences.edit();
        editor.putString("map_mode", mapMode);
        editor.commit();
    }

    public final void setResetApplication(final boolean rstApp) {
        final Editor editor = this.preferences.edit();
        editor.putBoolean("reset_application", rstApp);
        editor.commit();
    }

    @Override
    public String getStringValue(final String aKey, final String aDefaultValue) {

        // Keys matched in this chain return fixed values and never reach the preferences file,
        // whatever was stored or passed as the default.
        if ("webServicePartnerId".equals(aKey)) {
            return "YOUR_PARTNER_ID";
        } else if ("webServiceKey".equals(aKey)) {
            return "YOUR_WEB_SERVICE_KEY";
        } else if ("softwareVersion".equals(aKey)) {
            return "1.042";
        } else if ("protocolSoftwareVersion".equals(aKey)) {
            return "1.042";
        } else if ("buildVersion".equals(aKey)) {
            return Integer.toString(15206);
        } else if ("webHelpUrl".equals(aKey)) {
            return "http://help.example/help/8";
        } else if ("webHelpMLUrl".equals(aKey)) {
            return "http://help.example/help/8/ml";
        } else if ("webShopKey".equals(aKey)) {
            return "YOUR_WEB_SHOP_KEY";
        } else if ("webServiceMethod".equals(aKey)
                || "webServiceHost".equals(aKey)
                || "webServicePath".equals(aKey)) {
            // lues depuis les préférences
        } else if ("proxyMethod".equals(aKey)) {
            return "";
        } else if ("proxyHost".equals(aKey)) {
            return "";
        } else if ("proxyPath".equals(aKey)) {
            return "";
        } else if ("web.pushnotification.url".equals(aKey)) {
            return "http://push.example/webservice/tr/register/index.php";
        } else if ("audiofileextension".equals(aKey)) {
            return ".mp3";
        }
        else if ("language".equals(aKey)) {
            return "fr";
        }
        // Example: getString("radar_fixed_distance") arrives here with the table default "700" and
        // returns the stored String or "700".
        return getStringFromPreferences(aKey, aDefaultValue);
    }

    /**
     * A ClassCastException means the key holds a non-String value; when the default is "true" or
     * "false" the value is re-read as a boolean and returned as text, otherwise the default is
     * returned.
     */
    protected final String getStringFromPreferences(final String aKey, final String aDefaultValue) {
        String value;
        try {
            value = this.preferences.getString(aKey, aDefaultValue);
        } catch (ClassCastException anException) {
            if ("true".equals(aDefaultValue) || "false".equals(aDefaultValue)) {
                //we try to cast with boolean
                boolean defaultValue = "true".equals(aDefaultValue);
                boolean booleanValue = this.preferences.getBoolean(aKey, defaultValue);
                value = booleanValue ? "true" : "false";
            } else {
                //aucun type connu.
                value = aDefaultValue;
            }
        }
        return value;
    }

    @Override
    public final boolean getBooleanValue(final String aKey,
                                         final boolean aDefaultValue) {
        boolean booleanValue;
        try {
            booleanValue = this.preferences
                    .getBoolean(aKey, aDefaultValue);
        } catch (ClassCastException e) {
            // A value stored as a String counts as true only when it equals "true" exactly; any
            // other text gives false.
            if (("true").equals(this.preferences.getString(aKey,
                    Boolean.toString(aDefaultValue)))) {
                booleanValue = true;
            } else {
                booleanValue = false;
            }
        }
        return booleanValue;
    }

    public final void setBoolean(final String aKey, final boolean aValue) {
        final Editor editor = this.preferences.edit();
        editor.putBoolean(aKey, aValue);
        editor.commit();
    }

    @Override
    public final int getIntValue(final String aKey, final int aDefaultValue) {
        int intValue;
        // Both webServicePort and ordinary keys are read from preferences with the given default;
        // only proxyPort is fixed, at -1.
        if ("webServicePort".equals(aKey)) {
            intValue = getIntFromPreferences(aKey, aDefaultValue);
        } else if ("proxyPort".equals(aKey)) {
            intValue = Integer.parseInt("-1");
        } else {
            intValue = getIntFromPreferences(aKey, aDefaultValue);
        }
        return intValue;
    }

    /**
     * An int stored as a String is parsed as a fallback; a non-numeric String makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    private int getIntFromPreferences(final String aKey, final int aDefaultValue) {
        int value;
        try {
            value = this.preferences.getInt(aKey, aDefaultValue);
        } catch (ClassCastException e) {
            // valeur stockée sous forme de String
            value = Integer.parseInt(this.preferences.getString(aKey,
                    Integer.toString(aDefaultValue)));
        }
        return value;
    }

    public final void setInt(final String aKey, final int aValue) {
        final Editor editor = this.preferences.edit();
        editor.putInt(aKey, aValue);
        editor.commit();
    }

    public final void setString(final String aKey, final String aValue) {
        final Editor editor = this.preferences.edit();
        editor.putString(aKey, aValue);
        editor.commit();
    }

    // Voice = 3 , Beep = 2 , Display = 1 , None = 0
    private int getSoundTypeCode(final String pref) {
        // getString goes through getStringValue, so a stored name overrides the table default.
        // Unknown names and null map to 2, the same as "beep"; e.g. the default "none" for
        // less_frequent_risk_zone_sound_type gives 0.
        final String stringValue = getString(pref);
        final int intValue;
        if ("none".equals(stringValue)) {
            intValue = 0;
        } else if ("display".equals(stringValue)) {
            intValue = 1;
        } else if ("beep".equals(stringValue)) {
            intValue = 2;
        } else if ("voice".equals(stringValue)) {
            intValue = 3;
        } else {
            // par défaut
            intValue = 2;
        }
        return intValue;
    }

    /**
     * Reads each value through the base getters, so stored preferences override table defaults;
     * sound names follow getSoundTypeCode, so the default "beep" for radar_fixed_sound_type
     * becomes 2.
     */
    public final void applyToConfiguration(final SettingsConfiguration configuration) {

        configuration.setIsScoutOppositeWayEnabled(getBoolean("opposite_scout"));
        configuration.setLanguage(getString("language"));
        // default_country_code has no table entry, so the preference lookup gets a null default
        // and null is passed on when nothing is stored.
        configuration.setUserCountry(getString("default_country_code"));
        // The simultaneous-alert limit is fixed at 2 rather than read from settings.
        configuration.setMaxSimultaneousAlerts(2);

        // 0=None, 1=Display, 2=Beep, 3=Voice
        configuration
                .setFixedCameraSoundType(getSoundTypeCode("radar_fixed_sound_type"));
        configuration
                .setMobileCameraSoundType(getSoundTypeCode("radar_mobile_sound_type"));

        configuration
                .setFrequentRiskZoneSoundType(getSoundTypeCode("frequent_risk_zone_sound_type"));
        configuration
                .setVeryFrequentRiskZoneSoundType(getSoundTypeCode("very_frequent_risk_zone_sound_type"));
        configuration
                .setLessFrequentRiskZoneSoundType(getSoundTypeCode("less_frequent_risk_zone_sound_type"));
        configuration
                .setTraficAlertSoundType(getSoundTypeCode("disturbance_sound_type"));
        configuration
                .setDangerZoneSoundType(getSoundTypeCode("french_dangerous_zone_sound_type"));
        configuration
                .setRiskZoneSoundType(getSoundTypeCode("french_risk_zone_sound_type"));
        configuration
                .setFrenchFrequentRiskZoneSoundType(getSoundTypeCode("french_control_zone_sound_type"));
        // ---
        configuration
                .setFixedCameraAlertDistanceCity(Integer.parseInt(getString("fixed_camera_city_distance")));
        configuration
                .setFixedCameraAlertDistanceOutsideCity(Integer.parseInt(getString("fixed_camera_outside_city_distance")));
        configuration
                .setFixedCameraAlertDistanceHighway(Integer.parseInt(getString("fixed_camera_highway_distance")));
        configuration
                .setMobileCameraAlertDistanceCity(Integer.parseInt(getString("mobile_camera_city_distance")));
        configuration
                .setMobileCameraAlertDistanceOutsideCity(Integer.parseInt(getString("mobile_camera_outside_city_distance")));
        configuration
                .setMobileCameraAlertDistanceHighway(Integer.parseInt(getString("mobile_camera_highway_distance")));
        configuration
                .setRiskZoneAlertDistanceCity(Integer.parseInt(getString("frequent_zone_city_distance")));
        configuration
                .setRiskZoneAlertDistanceOutsideCity(Integer.parseInt(getString("frequent_zone_outside_city_distance")));
        configuration
                .setRiskZoneAlertDistanceHighway(Integer.parseInt(getString("frequent_zone_highway_distance")));

        // The table default is "", so an unset key passes an empty activation key rather than
        // null.
        configuration.setCreditActivationKey(getString("credit_activation_key"));
    }
}
