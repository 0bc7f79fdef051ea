/*
 * Holds the user's alert settings: highway, outside-city and city alert distances for fixed
 * cameras, mobile cameras and risk zones, a reliability level, a sound type per alert kind, a
 * scout opposite-way toggle and four user strings. An instance starts either from the no-argument
 * constructor's defaults or from the full constructor, and every field can then be changed through
 * its setter. Equality and hashing use the Commons Lang builders over the same 25 fields, so two
 * instances are equal exactly when every setting matches.
 */
package com.fenlerix.library.common.model.settings;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Every field is mutable and feeds hashCode, so changing a setting on an instance already used as
 * a key in a hash-based map or set changes its hash and later lookups for that key miss it.
 */
public class SettingsConfiguration {

    /**
     * Reliability levels run from 0, always trust, up to 4, never trust, with the star levels 1 to
     * 3 between them; the default constructor picks 4.
     */
    public static final int RELIABILITY_LEVEL_ALWAYS_TRUST = 0;
    public static final int RELIABILITY_LEVEL_TRUST_1_STAR = 1;
    public static final int RELIABILITY_LEVEL_TRUST_2_STARS = 2;
    public static final int RELIABILITY_LEVEL_TRUST_3_STARS = 3;
    public static final int RELIABILITY_LEVEL_NEVER_TRUST = 4;

    /**
     * Sound types run 0 to 3 from off to voice, and every sound-type field defaults to 2, beep;
     * setters store any int, so a value outside 0 to 3 is kept as is.
     */
    public static final int ALERT_SOUND_TYPE_OFF = 0;
    public static final int ALERT_SOUND_TYPE_DISPLAY = 1;
    public static final int ALERT_SOUND_TYPE_BEEP = 2;
    public static final int ALERT_SOUND_TYPE_VOICE = 3;

    /**
     * max_simultaneous_alerts *
     */
    private int _max_simultaneous_alerts;

    /**
     * fixed_camera_alert_distance_highway *
     */
    private int _fixed_camera_alert_distance_highway;

    /**
     * fixed_camera_alert_distance_outside_city *
     */
    private int _fixed_camera_alert_distance_outside_city;

    /**
     * fixed_camera_alert_distance_city *
     */
    private int _fixed_camera_alert_distance_city;

    /**
     * mobile_camera_alert_distance_highway *
     */
    private int _mobile_camera_alert_distance_highway;

    /**
     * mobile_camera_alert_distance_outside_city *
     */
    private int _mobile_camera_alert_distance_outside_city;

    /**
     * mobile_camera_alert_distance_city *
     */
    private int _mobile_camera_alert_distance_city;

    /**
     * risk_zone_alert_distance_highway *
     */
    private int _risk_zone_alert_distance_highway;

    /**
     * risk_zone_alert_distance_outside_city *
     */
    private int _risk_zone_alert_distance_outside_city;

    /**
     * risk_zone_alert_distance_city *
     */
    private int _risk_zone_alert_distance_city;

    /**
     * reliability_level *
     */
    private int _reliability_level;

    /**
     * danger_zone_sound_type *
     */
    private int _danger_zone_sound_type;

    /**
     * fixed_camera_sound_type *
     */
    private int _fixed_camera_sound_type;

    /**
     * risk_zone_sound_type *
     */
    private int _risk_zone_sound_type;

    /**
     * mobile_camera_sound_type *
     */
    private int _mobile_camera_sound_type;

    /**
     * french_frequent_risk_zone_sound_type *
     */
    private int _french_frequent_risk_zone_sound_type;

    /**
     * very_frequent_risk_zone_sound_type *
     */
    private int _very_frequent_risk_zone_sound_type;

    /**
     * frequent_risk_zone_sound_type *
     */
    private int _frequent_risk_zone_sound_type;

    /**
     * less_frequent_risk_zone_sound_type *
     */
    private int _less_frequent_risk_zone_sound_type;

    /**
     * trafic_alert_sound_type *
     */
    private int _trafic_alert_sound_type;

    /**
     * is_scout_opposite_way_enabled *
     */
    boolean _is_scout_opposite_way_enabled;

    /**
     * user_mail *
     */
    private String _user_mail;

    /**
     * language *
     */
    private String _language;

    /**
     * user_country *
     */
    private String _user_country;

    /**
     * credit_activation_key *
     */
    private String _credit_activation_key;

    /**
     * Default constructor with the default settings values.
     */
    public SettingsConfiguration() {
        // Integer.MAX_VALUE is the largest int, so no int count can be greater than this default
        // limit.
        _max_simultaneous_alerts = Integer.MAX_VALUE;
        // Fixed camera defaults are 700 on highway and outside city and 500 in city, the only
        // distance group whose city value is the smallest.
        _fixed_camera_alert_distance_highway = 700;
        _fixed_camera_alert_distance_outside_city = 700;
        _fixed_camera_alert_distance_city = 500;
        // Mobile camera and risk zone defaults follow the same pattern, growing from 500 on
        // highway to 1000 outside city and 2000 in city.
        _mobile_camera_alert_distance_highway = 500;
        _mobile_camera_alert_distance_outside_city = 1000;
        _mobile_camera_alert_distance_city = 2000;
        _risk_zone_alert_distance_highway = 500;
        _risk_zone_alert_distance_outside_city = 1000;
        _risk_zone_alert_distance_city = 2000;
        _reliability_level = RELIABILITY_LEVEL_NEVER_TRUST;
        // Nine sound-type fields start at 2; a configuration built with the full constructor
        // equals a default one only if all nine are passed as 2 and every other argument also
        // matches these defaults.
        _danger_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _fixed_camera_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _risk_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _mobile_camera_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _french_frequent_risk_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _very_frequent_risk_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _frequent_risk_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _less_frequent_risk_zone_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        _trafic_alert_sound_type = SettingsConfiguration.ALERT_SOUND_TYPE_BEEP;
        // Starts enabled; unlike the other fields this one has package visibility, so classes in
        // this package can change it without going through the setter.
        _is_scout_opposite_way_enabled = true ;
        // Mail and activation key start as empty strings, and language and country as "fr" and
        // "FR", so a default instance returns no null from its string getters.
        _user_mail = "";
        _language = "fr";
        _user_country ="FR";
        _credit_activation_key = "";
    }

    /**
     * Parameters follow the field declaration order; the 20 int parameters all share one type, so
     * two swapped arguments still compile and silently land in the wrong fields.
     */
    public SettingsConfiguration(int maxSimultaneousAlerts, int fixedCameraAlertDistanceHighway,
                                 int fixedCameraAlertDistanceOutsideCity,
                                 int fixedCameraAlertDistanceCity,
                                 int mobileCameraAlertDistanceHighway,
                                 int mobileCameraAlertDistanceOutsideCity,
                                 int mobileCameraAlertDistanceCity,
                                 int riskZoneAlertDistanceHighway,
                                 int riskZoneAlertDistanceOutsideCity,
                                 int riskZoneAlertDistanceCity,
                                 int reliabilityLevel,
                                 int dangerZoneSoundType,
                                 int fixedCameraSoundType,
                                 int riskZoneSoundType,
                                 int mobileCameraSoundType,
                                 int frenchFrequentRiskZoneSoundType,
                                 int veryFrequentRiskZoneSoundType,
                                 int frequentRiskZoneSoundType,
                                 int lessFrequentRiskZoneSoundType,
                                 int traficAlertSoundType,
                                 boolean isScoutOppositeWayEnabled,
                                 String userMail,
                                 String language,
                                 String userCountry,
                                 String creditActivationKey) {

        // Copies each argument unchanged: distances, levels and sound types get no range check,
        // and null strings are kept, unlike the empty-string defaults.
        _max_simultaneous_alerts = maxSimultaneousAlerts;
        _fixed_camera_alert_distance_highway = fixedCameraAlertDistanceHighway;
        _fixed_camera_alert_distance_outside_city = fixedCameraAlertDistanceOutsideCity;
        _fixed_camera_alert_distance_city = fixedCameraAlertDistanceCity;
        _mobile_camera_alert_distance_highway = mobileCameraAlertDistanceHighway;
        _mobile_camera_alert_distance_outside_city = mobileCameraAlertDistanceOutsideCity;
        _mobile_camera_alert_distance_city = mobileCameraAlertDistanceCity;
        _risk_zone_alert_distance_highway = riskZoneAlertDistanceHighway ;
        _risk_zone_alert_distance_outside_city = riskZoneAlertDistanceOutsideCity ;
        _risk_zone_alert_distance_city = riskZoneAlertDistanceCity;
        _reliability_level = reliabilityLevel ;
        _danger_zone_sound_type = dangerZoneSoundType ;
        _fixed_camera_sound_type = fixedCameraSoundType ;
        _risk_zone_sound_type = riskZoneSoundType ;
        _mobile_camera_sound_type = mobileCameraSoundType;
        _french_frequent_risk_zone_sound_type = frenchFrequentRiskZoneSoundType ;
        _very_frequent_risk_zone_sound_type = veryFrequentRiskZoneSoundType ;
        _frequent_risk_zone_sound_type = frequentRiskZoneSoundType ;
        _less_frequent_risk_zone_sound_type = lessFrequentRiskZoneSoundType;
        _trafic_alert_sound_type  = traficAlertSoundType ;
        _is_scout_opposite_way_enabled = isScoutOppositeWayEnabled ;
        _user_mail = userMail ;
        _language = language;
        _user_country = userCountry ;
        _credit_activation_key = creditActivationKey;
    }

    public int getMaxSimultaneousAlerts() {
        return _max_simultaneous_alerts;
    }

    /**
     * Any int is stored, including zero or a negative value.
     */
    public void setMaxSimultaneousAlerts(int max_simultaneous_alerts) {
        this._max_simultaneous_alerts = max_simultaneous_alerts;
    }

    public int getFixedCameraAlertDistanceHighway() {
        return _fixed_camera_alert_distance_highway;
    }

    public void setFixedCameraAlertDistanceHighway(int fixed_camera_alert_distance_highway) {
        this._fixed_camera_alert_distance_highway = fixed_camera_alert_distance_highway;
    }

    public int getFixedCameraAlertDistanceOutsideCity() {
        return _fixed_camera_alert_distance_outside_city;
    }

    public void setFixedCameraAlertDistanceOutsideCity(int fixed_camera_alert_distance_outside_city) {
        this._fixed_camera_alert_distance_outside_city = fixed_camera_alert_distance_outside_city;
    }

    public int getFixedCameraAlertDistanceCity() {
        return _fixed_camera_alert_distance_city;
    }

    public void setFixedCameraAlertDistanceCity(int fixed_camera_alert_distance_city) {
        this._fixed_camera_alert_distance_city = fixed_camera_alert_distance_city;
    }

    public int getMobileCameraAlertDistanceHighway() {
        return _mobile_camera_alert_distance_highway;
    }

    public void setMobileCameraAlertDistanceHighway(int mobile_camera_alert_distance_highway) {
        this._mobile_camera_alert_distance_highway = mobile_camera_alert_distance_highway;
    }

    public int getMobileCameraAlertDistanceOutsideCity() {
        return _mobile_camera_alert_distance_outside_city;
    }

    public void setMobileCameraAlertDistanceOutsideCity(int mobile_camera_alert_distance_outside_city) {
        this._mobile_camera_alert_distance_outside_city = mobile_camera_alert_distance_outside_city;
    }

    public int getMobileCameraAlertDistanceCity() {
        return _mobile_camera_alert_distance_city;
    }

    public void setMobileCameraAlertDistanceCity(int mobile_camera_alert_distance_city) {
        this._mobile_camera_alert_distance_city = mobile_camera_alert_distance_city;
    }

    public int getRiskZoneAlertDistanceHighway() {
        return _risk_zone_alert_distance_highway;
    }

    public void setRiskZoneAlertDistanceHighway(int risk_zone_alert_distance_highway) {
        this._risk_zone_alert_distance_highway = risk_zone_alert_distance_highway;
    }

    public int getRiskZoneAlertDistanceOutsideCity() {
        return _risk_zone_alert_distance_outside_city;
    }

    public void setRiskZoneAlertDistanceOutsideCity(int risk_zone_alert_distance_outside_city) {
        this._risk_zone_alert_distance_outside_city = risk_zone_alert_distance_outside_city;
    }

    public int getRiskZoneAlertDistanceCity() {
        return _risk_zone_alert_distance_city;
    }

    public void setRiskZoneAlertDistanceCity(int risk_zone_alert_distance_city) {
        this._risk_zone_alert_distance_city = risk_zone_alert_distance_city;
    }

    public int getReliabilityLevel() {
        return _reliability_level;
    }

    /**
     * Stores the level without checking that it lies in the 0 to 4 range of the reliability
     * constants.
     */
    public void setReliabilityLevel(int reliability_level) {
        this._reliability_level = reliability_level;
    }

    public int getDangerZoneSoundType() {
        return _danger_zone_sound_type;
    }

    public void setDangerZoneSoundType(int danger_zone_sound_type) {
        this._danger_zone_sound_type = danger_zone_sound_type;
    }

    public int getFixedCameraSoundType() {
        return _fixed_camera_sound_type;
    }

    /**
     * Like every setter here, this alters a field that equals and hashCode read, so the object's
     * equality with other configurations changes with it.
     */
    public void setFixedCameraSoundType(int fixed_camera_sound_type) {
        this._fixed_camera_sound_type = fixed_camera_sound_type;
    }

    public int getRiskZoneSoundType() {
        return _risk_zone_sound_type;
    }

    public void setRiskZoneSoundType(int risk_zone_sound_type) {
        this._risk_zone_sound_type = risk_zone_sound_type;
    }

    public int getMobileCameraSoundType() {
        return _mobile_camera_sound_type;
    }

    public void setMobileCameraSoundType(int mobile_camera_sound_type) {
        this._mobile_camera_sound_type = mobile_camera_sound_type;
    }

    public int getFrenchFrequentRiskZoneSoundType() {
        return _french_frequent_risk_zone_sound_type;
    }

    public void setFrenchFrequentRiskZoneSoundType(int french_frequent_risk_zone_sound_type) {
        this._french_frequent_risk_zone_sound_type = french_frequent_risk_zone_sound_type;
    }

    public int getVeryFrequentRiskZoneSoundType() {
        return _very_frequent_risk_zone_sound_type;
    }

    public void setVeryFrequentRiskZoneSoundType(int very_frequent_risk_zone_sound_type) {
        this._very_frequent_risk_zone_sound_type = very_frequent_risk_zone_sound_type;
    }

    public int getFrequentRiskZoneSoundType() {
        return _frequent_risk_zone_sound_type;
    }

    public void setFrequentRiskZoneSoundType(int frequent_risk_zone_sound_type) {
        this._frequent_risk_zone_sound_type = frequent_risk_zone_sound_type;
    }

    public int getLessFrequentRiskZoneSoundType() {
        return _less_frequent_risk_zone_sound_type;
    }

    public void setLessFrequentRiskZoneSoundType(int less_frequent_risk_zone_sound_type) {
        this._less_frequent_risk_zone_sound_type = less_frequent_risk_zone_sound_type;
    }

    public int getTraficAlertSoundType() {
        return _trafic_alert_sound_type;
    }

    public void setTraficAlertSoundType(int trafic_alert_sound_type) {
        this._trafic_alert_sound_type = trafic_alert_sound_type;
    }

    public boolean isScoutOppositeWayEnabled() {
        return _is_scout_opposite_way_enabled;
    }

    public void setIsScoutOppositeWayEnabled(boolean is_scout_opposite_way_enabled) {
        this._is_scout_opposite_way_enabled = is_scout_opposite_way_enabled;
    }

    public String getUserMail() {
        return _user_mail;
    }

    /**
     * Accepts null; equals and hashCode tolerate a null string, but getUserMail then returns null
     * instead of the empty default.
     */
    public void setUserMail(String user_mail) {
        this._user_mail = user_mail;
    }

    public String getLanguage() {
        return _language;
    }

    /**
     * Language is compared case-sensitively in equals, so "fr" and "FR" count as different
     * settings.
     */
    public void setLanguage(String language) {
        this._language = language;
    }

    public String getUserCountry() {
        return _user_country;
    }

    /**
     * Country is compared the same case-sensitive way, so "FR" and "fr" make two configurations
     * unequal.
     */
    public void setUserCountry(String user_country) {
        this._user_country = user_country;
    }

    public String getCreditActivationKey() {
        return _credit_activation_key;
    }

    /**
     * The key takes part in equals and hashCode, so two configurations differing only in this key
     * are unequal.
     */
    public void setCreditActivationKey(String credit_activation_key) {
        this._credit_activation_key = credit_activation_key;
    }

    /**
     * Appends all 25 fields to a HashCodeBuilder, the same set that equals compares, so equal
     * instances always hash alike; a new field has to be appended both here and in equals to keep
     * that.
     */
    @Override
    public int hashCode() {
        // The default builder starts at 17 and multiplies by 37 before adding each value, so the
        // order of appends changes the number but not its agreement with equals.
        HashCodeBuilder hashBuilder = new HashCodeBuilder();

        hashBuilder.append(_danger_zone_sound_type);
        hashBuilder.append(_fixed_camera_alert_distance_city);
        hashBuilder.append(_fixed_camera_alert_distance_highway);
        hashBuilder.append(_fixed_camera_alert_distance_outside_city);
        hashBuilder.append(_fixed_camera_sound_type);
        hashBuilder.append(_french_frequent_risk_zone_sound_type);
        hashBuilder.append(_frequent_risk_zone_sound_type);
        hashBuilder.append(_is_scout_opposite_way_enabled);
        hashBuilder.append(_less_frequent_risk_zone_sound_type);
        hashBuilder.append(_max_simultaneous_alerts);
        hashBuilder.append(_mobile_camera_alert_distance_city);
        hashBuilder.append(_mobile_camera_alert_distance_highway);
        hashBuilder.append(_mobile_camera_alert_distance_outside_city);
        hashBuilder.append(_mobile_camera_sound_type);
        hashBuilder.append(_reliability_level);
        hashBuilder.append(_risk_zone_alert_distance_city);
        hashBuilder.append(_risk_zone_alert_distance_highway);
        hashBuilder.append(_risk_zone_alert_distance_outside_city);
        hashBuilder.append(_risk_zone_sound_type);
        hashBuilder.append(_trafic_alert_sound_type);
        // String fields may be null after the full constructor or a setter; the builder handles a
        // null append without throwing.
        hashBuilder.append(_user_country);
        hashBuilder.append(_user_mail);
        hashBuilder.append(_very_frequent_risk_zone_sound_type);
        hashBuilder.append(_credit_activation_key);
        hashBuilder.append(_language);

        // For example, a builder holding only the int 2 would return 17 * 37 + 2 = 631; here the
        // 25 appends chain the same way.
        return hashBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean toReturn;
        // instanceof is false for null, so a null argument lands here and gives false without a
        // cast; subclass instances pass this test.
        if (!(obj instanceof SettingsConfiguration)) {
            toReturn = false;
        } else if (obj == this) {
            toReturn = true;
        } else {
            // Fields are read directly from the other instance, private ones included, which Java
            // allows within the same class.
            SettingsConfiguration settingsConfiguration = (SettingsConfiguration) obj;

            // The builder keeps one flag that turns false at the first differing pair and stays
            // false, so later appends skip their comparison.
            EqualsBuilder equalsBuilder = new EqualsBuilder();

            // Ints and the boolean compare with ==, strings with equals, so two null strings match
            // but null and "" do not; for example, two default instances are equal, but after
            // setLanguage("en") on one the language pair differs and the result is false.
            equalsBuilder.append(_danger_zone_sound_type, settingsConfiguration._danger_zone_sound_type);
            equalsBuilder.append(_fixed_camera_alert_distance_city, settingsConfiguration._fixed_camera_alert_distance_city);
            equalsBuilder.append(_fixed_camera_alert_distance_highway, settingsConfiguration._fixed_camera_alert_distance_highway);
            equalsBuilder.append(_fixed_camera_alert_distance_outside_city, settingsConfiguration._fixed_camera_alert_distance_outside_city);
            equalsBuilder.append(_fixed_camera_sound_type, settingsConfiguration._fixed_camera_sound_type);
            equalsBuilder.append(_french_frequent_risk_zone_sound_type, settingsConfiguration._french_frequent_risk_zone_sound_type);
            equalsBuilder.append(_frequent_risk_zone_sound_type, settingsConfiguration._frequent_risk_zone_sound_type);
            equalsBuilder.append(_is_scout_opposite_way_enabled, settingsConfiguration._is_scout_opposite_way_enabled);
            equalsBuilder.append(_less_frequent_risk_zone_sound_type, settingsConfiguration._less_frequent_risk_zone_sound_type);
            equalsBuilder.append(_max_simultaneous_alerts, settingsConfiguration._max_simultaneous_alerts);
            equalsBuilder.append(_mobile_camera_alert_distance_city, settingsConfiguration._mobile_camera_alert_distance_city);
            equalsBuilder.append(_mobile_camera_alert_distance_highway, settingsConfiguration._mobile_camera_alert_distance_highway);
            equalsBuilder.append(_mobile_camera_alert_distance_outside_city, settingsConfiguration._mobile_camera_alert_distance_outside_city);
            equalsBuilder.append(_mobile_camera_sound_type, settingsConfiguration._mobile_camera_sound_type);
            equalsBuilder.append(_reliability_level, settingsConfiguration._reliability_level);
            equalsBuilder.append(_risk_zone_alert_distance_city, settingsConfiguration._risk_zone_alert_distance_city);
            equalsBuilder.append(_risk_zone_alert_distance_highway, settingsConfiguration._risk_zone_alert_distance_highway);
            equalsBuilder.append(_risk_zone_alert_distance_outside_city, settingsConfiguration._risk_zone_alert_distance_outside_city);
            equalsBuilder.append(_risk_zone_sound_type, settingsConfiguration._risk_zone_sound_type);
            equalsBuilder.append(_trafic_alert_sound_type, settingsConfiguration._trafic_alert_sound_type);
            equalsBuilder.append(_user_country, settingsConfiguration._user_country);
            equalsBuilder.append(_user_mail, settingsConfiguration._user_mail);
            equalsBuilder.append(_very_frequent_risk_zone_sound_type, settingsConfiguration._very_frequent_risk_zone_sound_type);
            equalsBuilder.append(_credit_activation_key, settingsConfiguration._credit_activation_key);
            equalsBuilder.append(_language, settingsConfiguration._language);
            // True only if all 25 pairs matched.
            toReturn = equalsBuilder.isEquals();
        }
        return toReturn;
    }

}
