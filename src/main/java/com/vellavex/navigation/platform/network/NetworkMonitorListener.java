/*
 * Marker interface with no methods; NetworkMonitor.addListener registers its instances, skipping
 * duplicates.
 */
package com.vellavex.navigation.platform.network;

public interface NetworkMonitorListener
{

}
