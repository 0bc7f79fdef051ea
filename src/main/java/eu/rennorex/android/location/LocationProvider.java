/*
 * Common contract for location sources: report whether they are available, and add or remove
 * platform location listeners.
 */
package eu.rennorex.android.location;

import android.location.LocationListener;

public abstract class LocationProvider {
	public abstract boolean isEnabled();
	public abstract void addListener(LocationListener listener);
	public abstract void removeListener(LocationListener listener);
}
