// Stand-in for the Fabric SDK (crash reporting and analytics), which is not served: a plain
// local replacement that only keeps what the app hands it.
package io.fabric.sdk.android;

/**
 * A part of Fabric started by Fabric.with.
 */
public abstract class Kit {
}
