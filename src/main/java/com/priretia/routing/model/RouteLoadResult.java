package com.priretia.routing.model;

/**
 * Route-load request, serialized as a {@code <loadRoute2 …/>} XML element
 * by {@link RouteRequestBuilder}.
 */
public final class RouteLoadResult extends RouteResult { }
