package com.vellavex.route;

/** Vehicle a route is calculated for. */
public enum RouteMode {
    CAR
}
