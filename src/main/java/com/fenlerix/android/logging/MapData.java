package com.fenlerix.android.logging;

/**
 * Map matching state of the last localization; strings start empty, not null.
 */
final class MapData {
	public int matched;
	public int segmentId;
	public int speedLimit;
	public String roadName;
	public int tunnel;
	public String country;

	MapData() {
		reset();
	}

	/**
	 * Back to the no-match state. The constructor uses it too, so a new object and a reset one are
	 * alike.
	 */
	final void reset() {
		matched = 0;
		segmentId = 0;
		speedLimit = 0;
		roadName = "";
		tunnel = 0;
		country = "";
	}
}
