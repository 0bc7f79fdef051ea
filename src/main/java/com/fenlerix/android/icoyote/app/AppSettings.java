/*
 * Holds the app's settings on top of a shared-preferences base class. The constructor registers
 * in-memory defaults in the inherited settings map, then runs one-time migrations. Each migration
 * writes a marker key when it is done, so later constructions skip it. Reads go through
 * getStringValue, which answers a few keys itself before falling back to the base lookup. Writes
 * go through the inherited setters or straight to a preferences editor. A stored app version code
 * ties the push registration ID to one build, so after an upgrade getGcmRegistrationId reports
 * none.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordevia.service.android.SharedPreferencesSettings;

import java.util.Date;

/**
 * Application settings, persisted in
 * {@link android.content.SharedPreferences SharedPreferences}.
 */
public final class AppSettings extends SharedPreferencesSettings {
	/**
	 * Defaults are registered first because the migration steps below read several of these keys
	 * and fall back on the registered default when nothing is stored.
	 */
	public AppSettings(Context context) {
		super(context);
		settings.put("map_mode_on_start_activation", new Boolean(false));
		settings.put("audiofileextension", ".mp3");
		settings.put("volume", Integer.valueOf(100));
		settings.put("twitter_enabled", new Boolean(false));
		settings.put("facebook_enabled", new Boolean(false));
		settings.put("heading_lock", new Boolean(true));
		settings.put("sattelite_mode", new Boolean(false));
		settings.put("map_zoom", new Integer(1000));
		settings.put("map_on_launch", new Boolean(false));
		settings.put("night_mode", new Boolean(false));
		settings.put("automatic_night_mode", new Boolean(false));
		settings.put("motorcycle_mode", new Boolean(false));
		settings.put("background_alert", new Boolean(true));
		settings.put("skip_login_activity", new Boolean(false));
		settings.put("manufacturer_offer_expired", Boolean.FALSE);
		settings.put("manufacturer_offer_over", Boolean.FALSE);
		settings.put("email_activated", Boolean.FALSE);
		// Stored as the decimal string of a fixed epoch-millisecond value, so this key holds text
		// rather than a Long.
		settings.put("email_last_check_date", Long.toString(new Date(964506600000L).getTime()));

		// First migration: single legacy keys are copied into the newer per-road-type keys. Each
		// legacy read uses the new key's current value as its default, so when the legacy key is
		// absent the new key keeps what it had.
		if (!getBooleanValue("settingsTransitionDone", false)) {

			String dataType = getStringValue("radar_sound_type", getString("radar_fixed_sound_type"));
			setString("radar_fixed_sound_type", dataType);
			setString("radar_mobile_sound_type", dataType);
			// The legacy value "off" is renamed "none". Any other value is written back unchanged,
			// and so is "none" when the key is absent.
			dataType = getStringValue("french_control_zone_sound_type", "none");
			if ("off".equals(dataType)) {
				dataType = "none";
			}
			setString("french_control_zone_sound_type", dataType);

			// One legacy distance fills all three road types: a stored radar_fixed_distance of 300
			// becomes "300" for the city, outside-city and highway fixed-camera keys. Distances
			// are always written as strings.
			int dataInt = getIntValue("radar_fixed_distance", getInt("fixed_camera_city_distance"));
			setString("fixed_camera_city_distance", Integer.toString(dataInt));
			setString("fixed_camera_outside_city_distance", Integer.toString(dataInt));
			setString("fixed_camera_highway_distance", Integer.toString(dataInt));
			dataInt = getIntValue("radar_mobile_distance", getInt("mobile_camera_city_distance"));
			setString("mobile_camera_city_distance", Integer.toString(dataInt));
			setString("mobile_camera_outside_city_distance", Integer.toString(dataInt));
			setString("mobile_camera_highway_distance", Integer.toString(dataInt));
			dataInt = getIntValue("zone_risk_frequent_distance", getInt("frequent_zone_city_distance"));
			setString("frequent_zone_city_distance", Integer.toString(dataInt));
			setString("frequent_zone_outside_city_distance", Integer.toString(dataInt));
			setString("frequent_zone_highway_distance", Integer.toString(dataInt));

			setString("settingsTransitionDone", Boolean.toString(true));
		}
		// Runs after the first migration, so on a fresh install the distances just copied are
		// replaced by these fixed per-road-type values. It also copies map_on_launch into
		// map_mode_on_start_activation.
		if (!getBooleanValue("settingsTransitionTo8.0Done", false)) {
			setBoolean("map_mode_on_start_activation", getBoolean("map_on_launch"));
			setString("fixed_camera_highway_distance", "700");
			setString("fixed_camera_outside_city_distance", "700");
			setString("fixed_camera_city_distance", "500");
			setString("mobile_camera_highway_distance", "2000");
			setString("mobile_camera_outside_city_distance", "1000");
			setString("mobile_camera_city_distance", "500");
			setString("frequent_zone_highway_distance", "2000");
			setString("frequent_zone_outside_city_distance", "1000");
			setString("frequent_zone_city_distance", "500");
			setString("settingsTransitionTo8.0Done", Boolean.toString(true));
		}
		// A frequent-risk sound left at "none" becomes "beep". The check uses
		// getFrequentRiskZoneSoundType, which reads the stored value directly and so bypasses the
		// enable-flag gating in getStringValue.
		if (!getBooleanValue("settingsRestoreFrequentRisk", false)) {
			if ("none".equals(getFrequentRiskZoneSoundType())) {
				setString("frequent_risk_zone_sound_type", "beep");
			}
			setString("settingsRestoreFrequentRisk", Boolean.toString(true));
		}
		// no itinerary on start !
		setString("route.itinerary", Boolean.toString(false));
	}

	@Override
	public final void setDisclaimerSeen() {
		setBoolean("disclaimer_already_seen", true);
	}

	@Override
	public final void incrementLaunchCounter() {
		// With nothing stored the count starts at 0, so the first call stores 1. commit writes
		// synchronously before returning.
		int counter = getIntValue("launch_counter", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("launch_counter", counter + 1);
		editor.commit();
	}

	@Override
	public final int getLaunchCounter() {
		return getIntValue("launch_counter", 0);
	}

	/**
	 * Reads the stored value directly, defaulting to "beep". All three risk-zone sound keys in
	 * getStringValue share this one value.
	 */
	private String getFrequentRiskZoneSoundType() {
		return getStringFromPreferences("frequent_risk_zone_sound_type", "beep");
	}

	@Override
	public final String getStringValue(String key, String defaultValue) {
		String value;
		if ("frequent_risk_zone_sound_type".equals(key)) {
			value = getBooleanValue("zone_risk_frequent", false) ? getFrequentRiskZoneSoundType() : "none";
		} else if ("very_frequent_risk_zone_sound_type".equals(key)) {
			value = getBooleanValue("zone_risk_very_frequent", false) ? getFrequentRiskZoneSoundType() : "none";
		} else if ("less_frequent_risk_zone_sound_type".equals(key)) {
			value = getBooleanValue("zone_risk_infrequent", false) ? getFrequentRiskZoneSoundType() : "none";
		} else if ("webShopUrl".equals(key)) {
			value = "http://shop.fenlerix.com/mobile/id";
		} else if ("language".equals(key)) {
			value = "fr";
		} else if ("web.pushnotification.url".equals(key)) {
			// A stored address (such as a push server on this machine) replaces the built-in one.
			value = getStringFromPreferences(key, super.getStringValue(key, defaultValue));
		} else {
			value = super.getStringValue(key, defaultValue);
		}
		return value;
	}

	public final void setCountryCode(String countryCode) {
		setString("country_code", countryCode);
	}

	/**
	 * Changes the value a setting has while it is not stored.
	 */
	public final void setDefaultBoolean(String key, boolean value) {
		// Replaces any default registered in the constructor for this key; stored values are not
		// touched.
		settings.put(key, Boolean.valueOf(value));
	}

	public final void clearDisclaimer() {
		setBoolean("disclaimer_already_seen", false);
	}

	public final void clearCreditActivationKey() {
		setString("credit_activation_key", "");
	}

	public final void disableSkipLoginActivity() {
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putBoolean("skip_login_activity", true);
		preferenceEditor.commit();
	}

	public final boolean markLocationChosen() {
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		preferenceEditor.putBoolean("location_chosen", true);
		// Returns commit's result, which is true only when the write reached storage.
		return preferenceEditor.commit();
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * settings.
	 * 
	 * @param registrationId
	 *            registration ID
	 */
	public final void saveGcmRegistrationId(final String registrationId) {
		// The running versionCode is stored next to the ID so that getGcmRegistrationId can reject
		// the ID after an upgrade. A failed version lookup stores Integer.MIN_VALUE.
		final int appVersion = getAppVersionCode(ICoyoteNewApplication.getInstance());
		setString("gcm.registration.id", registrationId);
		setInt("gcm.registration.version_code", appVersion);
	}

	/**
	 * Gets the stored registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if none is stored for the
	 *         current app version.
	 */
	public final String getGcmRegistrationId() {
		String registrationId = this.getStringValue("gcm.registration.id", "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// an ID stored by another app version is not returned
		int registeredVersion = this.getIntValue("gcm.registration.version_code", Integer.MIN_VALUE);
		int currentVersion = getAppVersionCode(ICoyoteNewApplication.getInstance());
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersionCode(Context context) {
		try {
			// Flag 0 requests no optional package details; only versionCode is read.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * @return capptain app id
	 */
	public final String getCapptainAppId() {
		// null is passed as the default for when nothing is stored under this key.
		return this.getStringValue("capptain_appid", null);
	}

	/**
	 * @return facebook app id
	 */
	public final String getFacebookAppId() {
		return this.getStringValue("facebook_appid", null);
	}
}
