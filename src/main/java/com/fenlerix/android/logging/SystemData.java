package com.fenlerix.android.logging;

/**
 * Last CPU usage and available memory.
 */
final class SystemData {
	public int cpu;
	public long ram;

	/**
	 * The argument is ignored. cpu and ram start at zero until the first reading.
	 */
	SystemData(byte unused) {
	}
}
