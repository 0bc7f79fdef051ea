/*
 * Running totals that RouteLink.parse adds to for each link.
 */
package com.priretia.route;

public final class ParseCounters {
	public int entryCount;
	public int bitCount;
	public int nestedCount;
}
