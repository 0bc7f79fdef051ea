package com.vellavex.config;

/** Thrown when the configuration handed to the guidance engine is incomplete or invalid. */
public class ConfigurationException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public ConfigurationException(String message) {
		super(message);
	}
}
