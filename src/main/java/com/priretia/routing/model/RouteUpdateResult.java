package com.priretia.routing.model;

/**
 * Second concrete request type derived from {@link RouteResult}.
 */
public final class RouteUpdateResult extends RouteResult { }
