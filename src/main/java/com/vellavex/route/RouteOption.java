package com.vellavex.route;

/**
 * Options of a route request.
 */
public enum RouteOption {
	/**
	 * RouteParams.optionsToString sends name() of these, so renaming a constant changes what the
	 * server receives.
	 */
	FASTEST, ENABLE_TRAFFIC
}
