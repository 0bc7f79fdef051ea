package com.fenlerix.android.logging;

/**
 * Last fix and satellite counts reported by the GPS status listener.
 */
final class GpsData {
	public int fix;
	public int satellitesVisible;
	public int satellitesUsed;

	/**
	 * The argument is ignored; all counts start at zero until the first report.
	 */
	GpsData(byte unused) {
	}
}
