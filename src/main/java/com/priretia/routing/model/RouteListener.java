package com.priretia.routing.model;

/**
 * Callback interface for route requests.
 */
public interface RouteListener {

	/**
	 * Called with a completed result.
	 *
	 * @param result the completed route result
	 */
	void onRoute(RouteResult result);

	/**
	 * Called on an error.
	 *
	 * @param code    error code
	 * @param message description of the error
	 */
	void onError(int code, String message);
}
