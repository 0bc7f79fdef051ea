package com.vellavex.route;

/**
 * Units in which a route's distances and speeds are given.
 */
public enum Units {
	/**
	 * RouteParams.getUnitsName returns name(), so renaming a constant changes that value.
	 */
	METRIC, IMPERIAL
}
