/*
 * Wraps android.util.Log with a prefix for each instance, all under one tag. A single static
 * switch, off by default, silences every instance at once.
 */
package com.evriza.capptain.android.service;

import android.util.Log;

/**
 * Logs with a fixed prefix under the "Capptain" tag; only when enabled.
 */
public final class DebugLogger {
	/**
	 * Static and mutable, so setting it anywhere affects all loggers, and because each call checks
	 * it, the change applies at once.
	 */
	public static boolean enabled = false;
	private final String prefix;

	public DebugLogger(String prefix) {
		this.prefix = prefix;
	}

	public void logInfo(String message) {
		if (enabled) Log.i("Capptain", prefix + message);
	}

	public void logError(String message) {
		if (enabled) Log.e("Capptain", prefix + message);
	}

	public void logDebug(String message) {
		if (enabled) Log.d("Capptain", prefix + message);
	}

	public void logWarn(String message) {
		if (enabled) Log.w("Capptain", prefix + message);
	}

	public void logVerbose(String message) {
		if (enabled) Log.v("Capptain", prefix + message);
	}

	public void debug(String message) {
		logDebug(message);
	}
}
