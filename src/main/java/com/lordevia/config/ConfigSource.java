package com.lordevia.config;

/**
 * Source of the application's runtime configuration.
 */
public interface ConfigSource {
}
