/*
 * Lists the guidance engine's configuration keys. Each key has a property string, a mandatory flag
 * and a default, which is null where there is none. Callers read the fields directly, get the
 * fallback from defaultAsString, and pass values through pretty before showing them.
 */
package com.vellavex.config;

/**
 * The configuration keys of the guidance engine, with their defaults. Booleans always carry a
 * default, because their readers unbox them.
 */
public enum Config {
	APPLICATION_DIR("application.dir", true, null),
	DATA_DIR("data.dir", true, null),
	LOG_DIR("log.dir", true, null),
	CONFIG_DIR("config.dir", true, null),
	RESOURCE_DIR("resource.dir", false, null),
	GUIDANCE_HOST("guidance.host", true, null),
	GUIDANCE_PORT("guidance.port", true, null),
	GUIDANCE_URL("guidance.url", false, "/guidance"),
	GUIDANCE_DATASET("guidance.dataset", false, ""),
	GUIDANCE_ONBOARD_ONLY("guidance.onboard.only", false, "false"),
	TRIBE("tribe", false, "vellavex"),
	TARIFF_TOKEN("tariff.token", false, null),
	PREREGISTERED("preregistered", false, "false"),
	LOGIN_METHOD("login.method", false, "install.id"),
	SIMULATE_PHONE_NUMBER("simulate.phone.number", false, null),
	SIMULATION_SPEED("simulation.speed", false, null),
	POSITION_NETWORK_ALLOW("position.network.allow", false, "false"),
	SENSORLOG_KEEP("sensorlog.keep", false, "false"),
	TTS_DISABLE("tts.disable", false, "false"),
	TTS_ONBOARD_ONLY("tts.onboard.only", false, "false"),
	TTS_ONBOARD_PROVIDER("tts.onboard.provider", false, null),
	TTS_DATA_DIR("tts.data.dir", false, "tts"),
	LICENSE_ISPEECH("license.ispeech", false, null),
	LICENSE_RME("license.rme", false, null);

	public final String key;
	/**
	 * Every constant flagged true here also has a null default, so defaultAsString returns nothing
	 * for it.
	 */
	public final boolean mandatory;
	private final String defaultValue;

	Config(String key, boolean mandatory, String defaultValue) {
		this.key = key;
		this.mandatory = mandatory;
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns the default exactly as declared, for example "install.id" for LOGIN_METHOD or null
	 * for TARIFF_TOKEN; boolean keys come back as the string "false".
	 */
	public String defaultAsString() {
		return defaultValue;
	}

	/** licence keys are not written to the log */
	public String pretty(String value) {
		// Only LICENSE_ISPEECH and LICENSE_RME match the prefix, so a 40-character key prints as
		// <40 chars>; any other value is wrapped in single quotes, so false prints as 'false'.
		return name().startsWith("LICENSE_") ? "<" + value.length() + " chars>" : "'" + value + "'";
	}
}
