package com.vellavex.maneuvergen;

/**
 * The driver a route is generated for, as RouteSettings keys it.
 */
public interface GuidanceApi {

	String getDriverId();

	String getDriverName();
}
