/*
 * Picks one LocationProvider and creates it lazily, based on application state and stored
 * coordinates. getProvider tries three sources in order: a TrajBinLocationProvider when the
 * application has a debug track, a TrackLocationProvider when providerName has stored coordinates,
 * and otherwise a RealLocationProvider. It records the choice in source and replays
 * pendingListeners onto the new provider. Later calls return the same instance, so changing the
 * name or threshold afterwards does not affect it.
 */
package eu.rennorex.android.location;

import android.content.Context;
import android.location.LocationListener;

import com.fenlerix.android.app.CoordinateStore;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.NamedCoordinates;

import java.util.ArrayList;
import java.util.List;

public final class LocationProviderManager {

	public enum LocationProviderSource
	{
		NONE, DEVICE, TRACK, TRAJ_BIN
	}

	/**
	 * Named coordinate sets. getSources lists their names, and getProvider looks up providerName
	 * among them.
	 */
	private final CoordinateStore config = new CoordinateStore();
	private String providerName = "GPS";
	private int precisionThreshold = 25;
    /**
     * Delay and period are in seconds, and are passed to TrackLocationProvider's fixed-rate
     * schedule.
     */
    private long initialDelay = 2;
    private long period = 1;
    private boolean enableFiltering = true;

    /**
     * Set by getProvider to record which kind of provider was built. It stays NONE until then.
     */
    private LocationProviderSource source = LocationProviderSource.NONE;
	private LocationProviderSource initialSource = LocationProviderSource.NONE;
	
	private LocationProvider provider;
	private Context context;
	private List<LocationListener> pendingListeners;
	
	public final String getProviderName() 
	{
		return providerName;
	}
	
	public final void setProviderName(String name)
	{
		providerName = name;
	}
	
	public final void setPrecisionThreshold(int threshold)
	{
		precisionThreshold = threshold;
	}
	
	public final String[] getSources()
	{
		return config.names();
	}

	public LocationProviderManager(
            Context context,
            String providerName,
            int precisionThreshold,
            long initialDelay,
            long period,
            boolean enableFiltering
    ) {
        this.providerName = providerName;
        this.precisionThreshold = precisionThreshold;
        this.initialDelay = initialDelay;
        this.period = period;
        this.enableFiltering = enableFiltering;

        this.context = context;
		this.pendingListeners = new ArrayList<LocationListener>();
	}

	public final boolean isGpsUsable()
	{
		// True only for the name GPS, in any letter case, and only when no debug track is set.
		return "GPS".equalsIgnoreCase(providerName) && !getApplication().hasDebugTrack();
	}
	
	private CoyoteApplication getApplication() {
		// The cast throws ClassCastException unless the application context is a
		// CoyoteApplication.
		return (CoyoteApplication) context.getApplicationContext();
	}

	public final LocationProvider getProvider() {
		if(this.provider == null) {
			NamedCoordinates nco = config.lookup(providerName);
			// A debug track takes priority even when providerName matches a stored coordinate set.
			if(getApplication().hasDebugTrack()) {
				final String binFile = getApplication().getDebugTrackPath();
				this.provider = new TrajBinLocationProvider(binFile);
				source = LocationProviderSource.TRAJ_BIN;
			} else if(nco != null && nco.hasCoordinates()) {
				this.provider = new TrackLocationProvider(
                    nco.getCoordinates(),
                    precisionThreshold,
                    enableFiltering,
                    initialDelay,
                    period
                );
				source = LocationProviderSource.TRACK;
			} else {
				this.provider = new RealLocationProvider(this.context);
				source = LocationProviderSource.DEVICE;
			}
			final LocationProvider finalProvider = this.provider;
			
			// Listeners queued before the provider existed are added to it here, under the list's
			// monitor.
			synchronized(pendingListeners) 	{	
				for(LocationListener ll : pendingListeners) {
					finalProvider.addListener(ll);
				}
			}
		}
		return this.provider;
	}
	
}
