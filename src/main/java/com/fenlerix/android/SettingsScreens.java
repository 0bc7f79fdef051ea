/*
 * Maps settings screen keys to the preference XML resource each screen shows. The keys are read
 * from string resources through the application instance when the class is first loaded. A static
 * block then fills the lookup map from those keys. getSettingsXml picks the XML using the
 * "setting" entry of a bundle.
 */
package com.fenlerix.android;

import android.os.Bundle;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;

import java.util.HashMap;

public final class SettingsScreens {

    /**
     * Each key is resolved during class initialisation, so CoyoteApplication.getInstance() must
     * already return an instance with resources the first time this class is touched.
     */
    public static final String EXTRA_ICON_RESOURCE_KEY = getResourceString(R.string.setting_intent_extra_icon_resource);

    public static final String SETTINGS_KEY = getResourceString(R.string.setting_settings);

    public static final String MY_ACCOUNT_KEY = getResourceString(R.string.setting_screen_my_account);
    public static final String NICK_NAME_KEY = getResourceString(R.string.setting_screen_nick_name);
    public static final String AVATAR_KEY = getResourceString(R.string.setting_screen_avatar);
    public static final String FLUSH_ACCOUNT_KEY = getResourceString(R.string.setting_screen_flush_account);

    public static final String SKIN_KEY = getResourceString(R.string.setting_screen_skin);
    public static final String CHEVRON_KEY = getResourceString(R.string.setting_screen_chevron);
    public static final String MAP_STYLE_KEY = getResourceString(R.string.setting_screen_map_style);

    public static final String SOUND_ALERT_KEY = getResourceString(R.string.setting_screen_sound_alert);
    public static final String SOUND_GUIDANCE_KEY = getResourceString(R.string.setting_screen_sound_guidance);

    public static final String TECHNICAL_INFO_KEY = getResourceString(R.string.settings_screen_technical_information);

    /**
     * Key string to XML resource id. It is filled once by the static block below, which runs after
     * the key fields above it because static initialisers run in textual order.
     */
    private static final HashMap<String, Integer> xmlByKey = new HashMap<String, Integer>();

    static {
        xmlByKey.put(SETTINGS_KEY, R.xml.setting_settings);

        xmlByKey.put(MY_ACCOUNT_KEY, R.xml.setting_my_account);
        xmlByKey.put(NICK_NAME_KEY, R.xml.setting_nick_name);
        xmlByKey.put(AVATAR_KEY, R.xml.setting_avatar);
        xmlByKey.put(FLUSH_ACCOUNT_KEY, R.xml.setting_flush_account);

        xmlByKey.put(SKIN_KEY, R.xml.setting_skin);
        xmlByKey.put(CHEVRON_KEY, R.xml.setting_chevron);
        xmlByKey.put(MAP_STYLE_KEY, R.xml.setting_map_style);

        xmlByKey.put(SOUND_ALERT_KEY, R.xml.setting_sound_alert);
        xmlByKey.put(SOUND_GUIDANCE_KEY, R.xml.setting_sound_guidance);

        xmlByKey.put(TECHNICAL_INFO_KEY, R.xml.settings_technical_informations);
    }

    /**
     * A null bundle gives the root settings screen. A bundle whose "setting" value is absent or
     * matches no key falls back to setting_todo. Otherwise the mapped XML is returned: passing the
     * SKIN_KEY string yields setting_skin.
     */
    public static int getSettingsXml(Bundle argument) {
        final int result;

        if (argument == null) {
            result = R.xml.setting_settings;
        } else {
            final String key = argument.getString("setting");
            final Integer settingsId = xmlByKey.get(key);

            result = (settingsId == null) ? R.xml.setting_todo : settingsId;
        }

        return result;
    }

    private static final String getResourceString(final int resourceId) {
        return CoyoteApplication.getInstance().getResources().getString(resourceId);
    }
}
