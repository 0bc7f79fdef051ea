package com.vellavex.navigation.build;

/**
 * Marker interface.
 */
public interface Versioned {
}
