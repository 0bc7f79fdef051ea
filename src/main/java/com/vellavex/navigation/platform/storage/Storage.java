package com.vellavex.navigation.platform.storage;

/**
 * Generic storage access.
 */
public class Storage {
}
