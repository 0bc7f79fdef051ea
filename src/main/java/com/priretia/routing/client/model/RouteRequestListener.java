package com.priretia.routing.client.model;

import com.priretia.routing.model.RouteListener;

/**
 * Base of the listeners that take the server's answers to route requests.
 */
public abstract class RouteRequestListener implements RouteListener {
}
