package com.vellavex.config;

/** A configuration value read as a typed value (a licence key). */
public class ConfigValue extends License {

	/**
	 * Only wraps the string; equality and hashing come from License.
	 */
	public ConfigValue(String value) {
		super(value);
	}
}
