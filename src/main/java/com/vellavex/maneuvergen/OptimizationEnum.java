package com.vellavex.maneuvergen;

/**
 * What route generation optimises for.
 */
public enum OptimizationEnum {
	OPTIMIZATION_TIME
}
