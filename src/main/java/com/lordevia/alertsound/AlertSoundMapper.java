/*
 * Classifies integer alert codes for sound handling. getAlertSoundType picks, per code, which
 * sound-type getter of a SettingsConfiguration to read, while each boolean predicate tests
 * membership in its own fixed list. Those lists only partly match the getter groups, so a code can
 * belong to one group here and another there. All methods are static and keep no state.
 */
package com.lordevia.alertsound;

import com.fenlerix.library.common.model.settings.SettingsConfiguration;

public final class AlertSoundMapper {

    /**
     * Several codes share one getter, so one setting serves many codes: 102 and 241 both return
     * the traffic sound type, 107 and 118 the risk zone type. settingsConfig is only dereferenced
     * for codes that have a case, so an unlisted code with a null configuration still returns 0.
     */
    public static int getAlertSoundType(final int alertCode, final SettingsConfiguration settingsConfig) {
        int alertSoundType = 0;
        switch (alertCode) {
            case 102:
            case 104:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 117:
            case 119:
            case 120:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 219:
            case 241:
                alertSoundType = settingsConfig.getTraficAlertSoundType();
                break;
            case 107:
            case 118:
                alertSoundType = settingsConfig.getRiskZoneSoundType();
                break;
            case 108:
            case 121:
                alertSoundType = settingsConfig.getMobileCameraSoundType();
                break;
            case 201:
            case 208:
            case 209:
            case 220:
            case 230:
            case 239:
                alertSoundType = settingsConfig.getFixedCameraSoundType();
                break;
            case 202:
            case 231:
            case 232:
            case 233:
            case 234:
                alertSoundType = settingsConfig.getDangerZoneSoundType();
                break;
            case 235:
                alertSoundType = settingsConfig.getFrequentRiskZoneSoundType();
                break;
            case 236:
                alertSoundType = settingsConfig.getVeryFrequentRiskZoneSoundType();
                break;
            case 237:
                alertSoundType = settingsConfig.getLessFrequentRiskZoneSoundType();
                break;
            case 238:
                alertSoundType = settingsConfig.getFrenchFrequentRiskZoneSoundType();
                break;
            case 240:
                // Code 240 shares the fixed-camera setting with 201, 208, 209, 220, 230 and 239
                // but, unlike them, never returns 3.
                alertSoundType = settingsConfig.getFixedCameraSoundType();
                //la voix n'est pas proposée pour ce type d'alerte : on repasse au bip
                if (3 == alertSoundType) {
                    alertSoundType = 2;
                }

                break;
            default:
                break;
        }
        return alertSoundType;
    }

    /**
     * True only for 107, 202 and 231; in getAlertSoundType these read different getters (107 the
     * risk zone one, 202 and 231 the danger zone one).
     */
    public static boolean isDangerZoneSoundAlert(final int alertCode) {
        boolean isDangerZoneAlertSound;
        switch (alertCode) {
            case 107:
            case 202:
            case 231:
                isDangerZoneAlertSound = true;
                break;
            default:
                isDangerZoneAlertSound = false;
                break;
        }
        return isDangerZoneAlertSound;
    }

    /**
     * Matches 108, 201, 208 and 209 only; other fixed-camera codes from getAlertSoundType, such as
     * 220 or 239, return false.
     */
    public static boolean isCameraAlert(final int alertCode) {
        boolean isCameraAlert;
        switch (alertCode) {
            case 108:
            case 201:
            case 208:
            case 209:
                isCameraAlert = true;
                break;
            default:
                isCameraAlert = false;
                break;
        }
        return isCameraAlert;
    }

    /**
     * Any value of 3 or above counts as voice, so 0 to 2 and negative values return false.
     */
    public static boolean isVoiceSoundType(final int audibleSoundType) {
        return (audibleSoundType >= 3);
    }

    /**
     * Includes 101, 103 and 115, for which getAlertSoundType returns 0, and 235 to 238, whose
     * sound comes from the risk zone getters rather than the traffic one.
     */
    public static boolean isTrafficAlert(final int alertCode) {
        boolean isTrafficAlert;
        switch (alertCode) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 117:
            case 119:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 219:
            case 235:
            case 236:
            case 237:
            case 238:
            case 241:
                isTrafficAlert = true;
                break;
            default:
                isTrafficAlert = false;
                break;
        }
        return isTrafficAlert;
    }

    /**
     * True for 220, which takes the fixed-camera sound type, and for 232 to 234, which take the
     * danger zone one; 202 and 231 return false here.
     */
    public static boolean isDangerZoneAlert(final int coyoteAlert) {
        final boolean isDangerZoneAlert;
        switch (coyoteAlert) {
            case 220:
            case 232:
            case 233:
            case 234:
                isDangerZoneAlert = true;
                break;
            default:
                isDangerZoneAlert = false;
                break;
        }
        return isDangerZoneAlert;
    }

    /**
     * True only for 118 and 121; 108, although also read from the mobile-camera setting, returns
     * false.
     */
    public static boolean isRiskZoneOrMobileAlert(final int alertCode) {
        boolean isRiskZoneOrMobile;
        switch (alertCode) {
            case 118:
            case 121:
                isRiskZoneOrMobile = true;
                break;
            default:
                isRiskZoneOrMobile = false;
                break;
        }
        return isRiskZoneOrMobile;
    }
}
