/*
 * Wraps one licence key string and compares wrappers by that string alone, so two instances with
 * equal keys are equal and share a hash code.
 */
package com.vellavex.config;

/** A licence key taken from the configuration. */
public class License {

	private final String key;

	public License(String key) {
		this.key = key;
	}

	public final String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof License && key.equals(((License) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
