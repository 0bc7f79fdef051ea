/*
 * Three modes, parsed case-insensitively by name, with a default for null input.
 */
package com.vellavex.maplib;

public enum HybridMode {
	ONBOARD,
	OFFBOARD,
	HYBRID;
	
	public static HybridMode fromName(String s, HybridMode defaultValue) {
		// Unknown names throw IllegalArgumentException from valueOf.
		return (s!=null) ? HybridMode.valueOf(HybridMode.class, s.toUpperCase(java.util.Locale.ROOT)) : defaultValue;
	}

}
