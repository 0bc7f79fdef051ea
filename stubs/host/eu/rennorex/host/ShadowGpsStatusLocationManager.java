package eu.rennorex.host;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stands in for the location service's GPS status listeners as Android keeps them for an app that
 * targets SDK 23, as this one does: Robolectric's location manager refuses GpsStatus listeners on
 * every API level above 30, whatever the app's target. Listeners are kept and removed; no status is
 * sent to them. Everything else is Robolectric's location manager.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> statusListeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (statusListeners) {
			statusListeners.add(listener);
		}
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (statusListeners) {
			statusListeners.remove(listener);
		}
	}
}
