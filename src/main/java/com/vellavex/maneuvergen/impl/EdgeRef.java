package com.vellavex.maneuvergen.impl;

/**
 * Reference to the route edge a route starts or ends on.
 */
public final class EdgeRef {
}
