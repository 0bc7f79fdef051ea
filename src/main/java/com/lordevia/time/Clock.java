package com.lordevia.time;

/**
 * Wall clock of the app, kept in step with the server by an offset in milliseconds.
 */
public final class Clock {

	private static volatile long offset = 0;

	private Clock() {}

	public static long now() {
		return System.currentTimeMillis() + offset;
	}
}
