/*
 * Merges platform defaults and user settings into one read-only map, built once in the
 * constructor, then serves typed lookups from it. Each Config entry takes its value from the user
 * map, else the platform map, else its own default. Entries still without a value are left out and
 * logged, with an error when mandatory. Keys that no Config entry names are kept too and marked
 * '??' in the logged summary.
 */
package com.vellavex.navigation.platform.config;

import com.vellavex.config.Config;
import com.vellavex.config.ConfigValue;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** 
 * assembles a single configuration from the platform defaults and
 *   the user specified configuration; user configuration parameters
 *   override the platform defaults.
 */
public class PlatformConfig {

	private final Map<String, String> values;

	public PlatformConfig(Map<String, String> userMap, Map<String, String> platformMap) {
		final Map<String, String> loadedValues = new LinkedHashMap<String, String>();
		Log.debug(Log.CONFIG, "platform defaults: " + platformMap);
		loadedValues.putAll(platformMap);
		Log.debug(Log.CONFIG, "user config: " + userMap);
		// Put after the platform map so that a user value replaces a platform value for the same
		// key.
		loadedValues.putAll(userMap);

		final Map<String, String> mergedValues = new LinkedHashMap<String, String>();
		
		final StringBuilder msg = new StringBuilder();
		msg.append("final configuration");
		for (Config config : Config.values()) {
			String value = loadedValues.get(config.key);
			if (value == null) {
				value = config.defaultAsString();
			}
			if (value != null) {
				mergedValues.put(config.key, value);
				msg.append("\n\t" + config.key + " = " + config.pretty(value));
			}
			else if (config.mandatory == false) {
				msg.append("\n\t" + config.key + " = <undefined>");
			}
			else {
				Log.error(Log.CONFIG, "Mandatory option '" + config.key + "' undefined.");
				msg.append("\n\t" + config.key + " = <undefined>");
			}
		}
		// Keys that no Config entry claimed are still stored, in the order the loaded map holds
		// them.
		for (Map.Entry<String, String> entry : loadedValues.entrySet()) {
			if (!mergedValues.containsKey(entry.getKey())) {
				msg.append("\n\t?? " + entry.getKey() + " = '" + entry.getValue() + "'");
				mergedValues.put(entry.getKey(), entry.getValue());
			}
		}
		values = Collections.unmodifiableMap(mergedValues);

		Log.info(Log.CONFIG, msg.toString());
	}

	public final String getString(Config c) {
		return values.get(c.key);
	}

	public final Integer getInteger(Config c) {
		String s = getString(c);
		// A value that is not a valid integer throws NumberFormatException; a missing one gives
		// null.
		return s == null ? null : Integer.parseInt(s);
	}

	public final Boolean getBoolean(Config c) {
		String s = getString(c);
		return s == null ? null : Boolean.parseBoolean(s);
	}

	public final ConfigValue getTypedValue(Config c) {
		String s = getString(c);
		return s == null ? null : new ConfigValue(s);
	}

	
	public final File getFile(Config c) {
		String s = getString(c);
		return s == null ? null : new File(s);
	}
	

}
