package com.vellavex.maneuvergen;

/**
 * Vehicle type a route is generated for.
 */
public enum CarTypeEnum {
	CAR_NORMAL
}
