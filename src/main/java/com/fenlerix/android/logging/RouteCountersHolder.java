/*
 * Holds public hours, minutes and seconds counters, all starting at zero.
 */
package com.fenlerix.android.logging;

final class RouteCountersHolder {
	public int hours;
	public int minutes;
	public int seconds;
	
	private RouteCountersHolder() {
		hours = 0;
		minutes = 0;
		seconds = 0;
	}
}
