package com.fenlerix.library.common.model.alertprofile;

import com.fenlerix.library.common.exception.PlayNoSoundException;

/**
 * Profile class handling alert audio settings.
 */
public final class AlertAudioProfile extends HashMapProfile {

    /**
     * Detail of how a user may be warned when he's overspeeding.
     */
    public enum OverspeedType {

        // No overspeed warning
        NONE,

        /**
         * These enum constants map from stored integers in getOverspeedType: 1 DEGRADED, 2 NORMAL,
         * 3 ACCORDING_TO_QUARTER. Any other value gives NONE.
         */
        DEGRADED,

        NORMAL,

        ACCORDING_TO_QUARTER

    }

    /**
     * Detail of the beeps to play for each quarter of an alert.
     */
    public enum QuarterBeepPolitic {

        NONE,

        /**
         * Maps from stored integers in getQuarterBeepPolitic: 1 JUMP, 2 COYOTE, anything else
         * NONE.
         */
        JUMP,

        COYOTE

    }

    public static final String KEY =                                  "AlertAudioConfig";
    private static final String ALERT_AUDIO_CONFIG_START_BEEP =         "AlertAudioConfigStartBeep";
    private static final String ALERT_AUDIO_CONFIG_QUARTER_BEEP =       "AlertAudioConfigQuarterBeep";
    private static final String ALERT_AUDIO_CONFIG_OVERSPEED_BEEP =     "AlertAudioConfigOverspeedBeep";
    private static final String ALERT_AUDIO_CONFIG_OVERSPEED_TYPE =     "AlertAudioConfigOverspeedType";
    private static final String ALERT_AUDIO_CONFIG_QUARTER_BEEP_POLITIC = "AlertAudioConfigQuarterBeepPolitic";
    private static final String ALERT_AUDIO_CONFIG_PLAY_VOICE_ANNOUNCE = "AlertAudioConfigPlayVoiceAnnounce";
    private static final String ALERT_AUDIO_CONFIG_PLAY_SPEED_LIMIT_CHANGE = "AlertAudioConfigPlaySpeedLimitChange";

    // constants indicating that no sound file should be played for a given audio event
    private static final String NO_SOUND = "";

    // default values
    private static final String start_beep_default = NO_SOUND;
    private static final String quarter_beep_default = NO_SOUND;
    private static final String overspeed_beep_default = NO_SOUND;
    /**
     * Must match the integer that getOverspeedType maps to NORMAL.
     */
    private static final int overspeed_type_default = 2; // default is normal
    /**
     * Must match the integer that getQuarterBeepPolitic maps to JUMP.
     */
    private static final int quarter_beep_politic_default = 1 ;  // default is jump
    private static final boolean play_voice_announce_default = false;
    private static final boolean play_speedlimit_change_default = false;

    /**
     * Get the start beep for the POI at the given position/destination, if any.
     * @param poiPosition The position of the POI for which to retrieve the alert start sound.
     * @param destination The zone to which the given POI position belongs to.
     * @return
     *      a non-empty String referencing a sound
     * @throws PlayNoSoundException
     *      if no sound file is set for the given POI
     */
    public final String getStartBeep( int poiPosition, String destination) throws PlayNoSoundException {
        // A missing key falls back to NO_SOUND, so an unconfigured POI ends up throwing below.
        String startBeep = getStringValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_START_BEEP), start_beep_default);
        if (NO_SOUND.equals(startBeep)) {
            throw new PlayNoSoundException();
        }
        return startBeep;
    }

    /**
     * Get the quarter beep for the POI at the given position/destination, if any.
     * @param poiPosition The position of the POI for which to retrieve the quarter sound.
     * @param destination The zone to which the given POI position belongs to.
     * @return
     *      a non-empty String referencing a sound
     * @throws PlayNoSoundException
     *      if no sound file is set for the given POI
     */
    public final String getQuarterBeep( int poiPosition, String destination) throws PlayNoSoundException {
        String quarterBeep = getStringValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_QUARTER_BEEP), quarter_beep_default);
        if (NO_SOUND.equals(quarterBeep)) {
            throw new PlayNoSoundException();
        }
        return quarterBeep;
    }

    /**
     * Get the overspeed beep for the POI at the given position/destination, if any.
     * @param poiPosition The position of the POI for which to retrieve the overspeed sound.
     * @param destination The zone to which the given POI position belongs to.
     * @return
     *      a non-empty String referencing a sound
     * @throws PlayNoSoundException
     *      if no sound file is set for the given POI
     */
    public final String getOverspeedBeep( int poiPosition, String destination) throws PlayNoSoundException {
        String overspeedBeep = getStringValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_OVERSPEED_BEEP), overspeed_beep_default);
        if (NO_SOUND.equals(overspeedBeep)) {
            throw new PlayNoSoundException();
        }
        return overspeedBeep;
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return The kind of overspeed alert to emit
     */
    public final OverspeedType getOverspeedType( int poiPosition, String destination) {
        // The initial value is always overwritten by the switch; default still yields NONE for
        // unknown integers.
        OverspeedType returnedOverspeedType = OverspeedType.NONE;
        int returnedIntegerValue = getIntValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_OVERSPEED_TYPE), overspeed_type_default);
        switch(returnedIntegerValue){
            case 1 :
                returnedOverspeedType = OverspeedType.DEGRADED;
                break;
            case 2:
                returnedOverspeedType = OverspeedType.NORMAL;
                break;
            case 3:
                returnedOverspeedType = OverspeedType.ACCORDING_TO_QUARTER;
                break;
            default:
                returnedOverspeedType = OverspeedType.NONE;
        }
        return returnedOverspeedType;
    }

    /**
     *
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return The quarter beep politic to apply for the alert.
     */
    public final QuarterBeepPolitic getQuarterBeepPolitic( int poiPosition, String destination) {
        QuarterBeepPolitic returnedQuarterBeepPolitic = QuarterBeepPolitic.NONE;
        int returnedIntegerValue = getIntValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_QUARTER_BEEP_POLITIC), quarter_beep_politic_default);
        switch(returnedIntegerValue){
            case 1 :
                returnedQuarterBeepPolitic = QuarterBeepPolitic.JUMP;
                break;
            case 2:
                returnedQuarterBeepPolitic = QuarterBeepPolitic.COYOTE;
                break;
            default:
                returnedQuarterBeepPolitic = QuarterBeepPolitic.NONE;

        }
        return returnedQuarterBeepPolitic;
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the voice announce for the given alert should be played, false otherwise.
     */
    public final boolean shouldPlayVoiceAnnounce(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_PLAY_VOICE_ANNOUNCE), play_voice_announce_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the voice to announce the new speed limit upon its change should be played, false otherwise.
     */
    public final boolean shouldPlaySpeedLimitChange(int poiPosition, String destination) {
        return getBooleanValue(HashMapProfile.generateKey(poiPosition, destination, ALERT_AUDIO_CONFIG_PLAY_SPEED_LIMIT_CHANGE), play_speedlimit_change_default);
    }

    /**
     * @param poiPosition The position of the POI for which to retrieve the setting.
     * @param destination The zone to which the given POI position belongs to.
     * @return true if the user should be warned about it's current overspeed, false otherwise
     */
    public final boolean shouldWarnAboutOverspeed(int poiPosition, String destination) {
        // True for DEGRADED, NORMAL and ACCORDING_TO_QUARTER. With no stored value, the default 2
        // maps to NORMAL, so this returns true.
        return getOverspeedType(poiPosition, destination) != OverspeedType.NONE;
    }
}
