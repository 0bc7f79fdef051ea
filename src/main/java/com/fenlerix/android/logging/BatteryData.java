package com.fenlerix.android.logging;

/**
 * Last battery readings for the status log; the byte argument only tells the constructor apart.
 */
final class BatteryData {
	public int voltage;
	/**
	 * Empty rather than null before the first reading.
	 */
	public String status = "";
	public int chargePercent;
	public int temperature;
	public int chargingCurrent;

	BatteryData(byte unused) {
	}
}
