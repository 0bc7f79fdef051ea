package com.fenlerix.android.logging;

/**
 * One logged alert slot; all zero when the slot is empty.
 */
final class AlertEntry {
	public int id;
	public int type;
	public int distance;
	public int averageSpeed;
	public int speedLimit;
	public int averageSpeedLimit;

	/**
	 * The argument is ignored; every field keeps its zero default, which is the empty slot.
	 */
	AlertEntry(byte unused) {
	}
}
