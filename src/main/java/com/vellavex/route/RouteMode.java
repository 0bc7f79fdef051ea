package com.vellavex.route;

/**
 * Means of travel a route is calculated for.
 */
public enum RouteMode {
	CAR
}
