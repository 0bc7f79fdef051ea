/*
 * Adds no members; it only fills the Versioned registration slot.
 */
package com.vellavex.navigation.platform.android;

import com.vellavex.navigation.build.Versioned;

public final class EmptyCallbacks implements Versioned {
}
