package com.fenlerix.android.logging;

/**
 * Scout values of the last zone or road update.
 */
final class ScoutData {
	public int mode;
	public String roadName = "";
	public int number;
	public int numberOppositeWay;
	public int reliabilityLevel;
	public int reliabilityLevelOppositeWay;
	public int nearest;
	public int radius;

	/**
	 * The argument is ignored. roadName starts empty and every number starts at zero.
	 */
	ScoutData(byte unused) {
	}
}
