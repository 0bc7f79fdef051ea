package com.vellavex.navigation.platform;

/**
 * The platform clock interface.
 */
public interface Clock {
	/**
	 * Milliseconds as defined by the implementing platform.
	 */
	public long getTimeMillis();
}
