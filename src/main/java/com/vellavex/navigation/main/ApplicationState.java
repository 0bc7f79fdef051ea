/*
 * Lifecycle states that NavigationApp moves through, from INITIAL up to TERMINATED.
 */
package com.vellavex.navigation.main;

public enum ApplicationState {
    INITIAL, STARTING, SETUP_REQUIRED, SETTING_UP, READY, GETTING_ROUTE, ROUTE_AVAILABLE,
    TERMINATED
}
