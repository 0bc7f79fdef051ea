/*
 * Feeds device fixes from the platform LocationManager to registered listeners on a dedicated
 * looper thread. The first addListener starts a LooperThread, whose prepared looper calls
 * startUpdates. That method registers a satellite status listener, a fine criteria listener and a
 * GPS provider listener, and it either dispatches the last known fix or adds a one-shot first-fix
 * listener. Criteria and GPS fixes are stamped, then ranked against each other. dispatchLocation
 * zeroes jitter speed before fanning out. Removing the last listener quits the thread, which calls
 * stopUpdates. While GPS is off, fallbackListener waits for a fix and then restarts updates.
 */
package eu.rennorex.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.lordevia.time.Clock;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.NoGPSIntent;
import com.fenlerix.app.Parameters;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class RealLocationProvider extends LocationProvider implements GpsStatus.Listener
{
	final LocationManager locationManager;
	final int accuracyThreshold;
	private final Object statusLock = new Object();
	/**
	 * Guarded by its own monitor in addListener, removeListener and dispatchLocation, so the start
	 * and stop decisions and the fan-out all see one consistent set.
	 */
	private final ConcurrentLinkedQueue<LocationListener> listeners = new ConcurrentLinkedQueue<LocationListener>();
	/**
	 * Set when the provider is reported disabled or when startUpdates finds it off.
	 * ProviderStateListener clears it on the next fix.
	 */
	boolean gpsDisabled;
	private GpsStatus gpsStatus;
	/**
	 * Number of satellites used in the fix. It is refreshed on each satellite status event and
	 * folded in by stampLocation.
	 */
	private int usedSatellites;
	/**
	 * The previous dispatched fix, used to detect near-zero movement. It is null until the first
	 * dispatch.
	 */
	private Location lastLocation;
	/**
	 * True from the first addListener until the last removeListener, so at most one looper thread
	 * is started per session.
	 */
	private boolean started;
	HandlerThread looperThread;
	/**
	 * Created once in the constructor, so stopUpdates can always remove it, whether or not it was
	 * registered.
	 */
	final LocationListener fallbackListener;

	LocationListener criteriaListener;

	Location criteriaLocation;

	LocationListener gpsListener;

	Location gpsLocation;

	LocationListener firstFixListener;

	/**
	 * A fix arriving while gpsDisabled is set shows that the provider is usable again.
	 */
	private static final class ProviderStateListener implements android.location.LocationListener
	{
		final RealLocationProvider owner;
		private ProviderStateListener(RealLocationProvider owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onLocationChanged(Location arg0)
		{
			if(owner.gpsDisabled)
			{
				owner.gpsDisabled = false;
				// The listener removes itself before startUpdates, so the full set of listeners
				// replaces it rather than running alongside it.
				owner.locationManager.removeUpdates(owner.fallbackListener);
				owner.startUpdates(owner.looperThread.getLooper());
			}
		}

		@Override
		public final void onProviderDisabled(String arg0)
		{
			owner.gpsDisabled = true;
		}

		@Override
		public final void onProviderEnabled(String arg0)
		{
		}

		@Override
		public final void onStatusChanged(String arg0, int arg1,
				Bundle arg2)
		{
		}
	}

	/**
	 * Shared empty callbacks. Subclasses supply onLocationChanged and onProviderEnabled.
	 */
	private static abstract class SearchTask implements
			android.location.LocationListener
	{
		@Override
		public void onProviderDisabled(String arg0)
		{
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2)
		{
		}
	}

	private final static class CriteriaListener extends SearchTask
	{
		final RealLocationProvider owner;

		private CriteriaListener(RealLocationProvider owner)
		{
			super();
			this.owner = owner;
		}

		@Override
		public final void onProviderEnabled(String arg0)
		{
			owner.startUpdates(owner.looperThread.getLooper());
		}

		@Override
		public final void onLocationChanged(Location location)
		{
			// Acts only while the owner holds a criteria listener reference, which startUpdates
			// sets after a successful registration.
			if (null != owner.criteriaListener)
			{
				boolean qualifies = location.hasAccuracy()
						&& (location.getAccuracy() <= owner.accuracyThreshold)
						&& location.hasBearing() && location.hasSpeed();
				
				// A complete fix within the accuracy threshold is marked with at least 3
				// satellites. stampLocation keeps the larger of this value and the status count.
				// Example: accuracy 12 with threshold 30, extras 1 and status 0 stamps 3.
				if(qualifies) {
					Bundle extras = location.getExtras();
					if(extras != null) {
						int satellites = extras.getInt("satellites", -1);
						if(satellites < 3) {
							extras.putInt("satellites", 3);
						}
					} else {
						extras = new Bundle();
						extras.putInt("satellites", 3);
						location.setExtras(extras);
					}
				}
				
				owner.criteriaLocation = owner.stampLocation(location);

				// a recent GPS fix wins unless this one is at least as complete
				boolean showCriteria = true;
				// A GPS fix stamped within the last 1500 ms that has a higher score suppresses
				// this fix, while equal scores still dispatch. Example: this fix has accuracy and
				// speed, for a score of 2; a GPS fix 800 ms old has all three, for a score of 3;
				// so nothing is dispatched here.
				if(owner.gpsLocation != null) {
					long ageMs = Clock.now() - owner.gpsLocation.getTime();
					if(ageMs <= 1500) { //TODO Parametrize!
						if(accuracyScore(owner.criteriaLocation) < accuracyScore(owner.gpsLocation)) {
							showCriteria = false;
						}
					}
				}
				if(showCriteria) {
					owner.dispatchLocation(owner.criteriaLocation);
				}
			}
		}
	}

	private final static class GpsListener extends SearchTask
	{

		final RealLocationProvider owner;

		private GpsListener(RealLocationProvider owner)
		{
			super();
			this.owner = owner;
		}

		@Override
		public final void onProviderEnabled(String arg0)
		{
			owner.startUpdates(owner.looperThread.getLooper());
		}

		@Override
		public final void onLocationChanged(Location location)
		{
			if (null != owner.gpsListener)
			{
				owner.gpsLocation = owner.stampLocation(location);
				// a recent criteria fix wins unless this one is at least as complete
				boolean showGps = true;
				// Same ranking with the roles swapped, so whichever source scores higher within
				// 1500 ms wins, and ties let both through.
				if(owner.criteriaLocation != null) {
					long ageMs = Clock.now() - owner.criteriaLocation.getTime();
					if(ageMs <= 1500) { //TODO Parametrize!
						if(accuracyScore(owner.gpsLocation) < accuracyScore(owner.criteriaLocation)) {
							showGps = false;
						}
					}
				}
				if(showGps) {
					owner.dispatchLocation(owner.gpsLocation);
				}
			}
		}
	}

	/**
	 * Used when no last known fix exists. It unregisters on its first fix or when the provider is
	 * disabled.
	 */
	private final class FirstFixListener extends SearchTask
	{
		@Override
		public final void onProviderEnabled(String arg0)
		{
			startUpdates(looperThread.getLooper());
		}

		@Override
		public final void onProviderDisabled(String arg0)
		{
			locationManager.removeUpdates(this);
		}

		@Override
		public final void onLocationChanged(Location location)
		{
			locationManager.removeUpdates(this);
			// The fix becomes criteriaLocation without going through stampLocation, so its time
			// and extras stay as delivered.
			criteriaLocation = location;
			dispatchLocation(criteriaLocation);
		}
	}

	/**
	 * Called from LooperThread.quit. It locks locationManager as startUpdates does, so a stop and
	 * a restart do not interleave their registrations.
	 */
	void stopUpdates()
	{
		locationManager.removeUpdates(fallbackListener);
		synchronized (locationManager)
		{
			locationManager.removeGpsStatusListener(this);
			if (null != criteriaListener)
			{
				locationManager.removeUpdates(criteriaListener);
			}
			if (null != gpsListener)
			{
				locationManager.removeUpdates(gpsListener);
			}
			if (null != firstFixListener)
			{
				locationManager.removeUpdates(firstFixListener);
			}
		}
	}

	/**
	 * Counts which of accuracy, speed and bearing are present, giving 0 to 3. Used only to rank
	 * criteria fixes against GPS fixes.
	 */
	static int accuracyScore(Location criteria) {
		int result = 0;
		if(criteria.hasAccuracy()) result++;
		if(criteria.hasSpeed()) result++;
		if(criteria.hasBearing()) result++;
		return result;
	}

	public RealLocationProvider(Context context)
	{

		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The threshold comes from application parameters, and defaults to 30 when none are
		// available.
		Parameters application = ((CoyoteApplication) context.getApplicationContext()).getParameters();
		if (application != null)
			accuracyThreshold = application.getInt("CONFIG_GPS_SEUIL_PRECISION", 30);
		else
			accuracyThreshold = 30;
		fallbackListener = new ProviderStateListener(this);
	}

	@Override
	public final boolean isEnabled()
	{
		boolean enabled = false;
		// Any exception from the platform check counts as disabled, which sends startUpdates down
		// the fallback path.
		try
		{
			enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
		}
		return enabled;
	}

	@Override
	public final void addListener(LocationListener arg0)
	{
		synchronized (this.listeners)
		{
			this.listeners.add(arg0);
			// The first listener starts the thread. Updates begin only once its looper is
			// prepared, not when this call returns.
			if (!started)
			{
				started = true;
				looperThread = new LooperThread(this, "RealLocationProvider");
				looperThread.start();
			}
		}
	}

	@Override
	public final void removeListener(LocationListener arg0)
	{
		synchronized (this.listeners)
		{
			listeners.remove(arg0);
			// Removing an unknown listener leaves the set as it was, and only an empty set stops
			// the updates. Clearing started lets the next addListener create a fresh thread.
			if (listeners.size() == 0 && started)
			{
				if (null != looperThread)
				{
					looperThread.quit();
				}
				started = false;
			}
		}
	}

	// satellites are only reported when the fix is accurate enough
	Location stampLocation(Location location) {
		// For the threshold test, a missing accuracy is taken as 1111 and a zero or negative one
		// as 2222. The accuracy stored on the Location is not changed.
		float accuracy;
		if(location.hasAccuracy()) {
			accuracy = location.getAccuracy();
			if(accuracy <= 0)
			    accuracy = 2222f;			
		} else {
			accuracy = 1111f;
		}

		// The satellite count is the larger of the status count and any count already in the
		// extras.
		int effectiveUsedSatellites = usedSatellites;

		Bundle extras = location.getExtras();
		if (null != extras) {
			int mappedSatellites = extras.getInt("satellites", 0);
			effectiveUsedSatellites = Math.max(mappedSatellites,
					effectiveUsedSatellites);
		}

		int thresholdUsedSatellites = 0;
		// Example with threshold 30, status count 5 and extras 3: accuracy 20 stamps 5, while
		// accuracy 40 stamps 0.
		if(accuracy <= accuracyThreshold)
			thresholdUsedSatellites = effectiveUsedSatellites;

		if (null == extras)
			extras = new Bundle();

		extras.putInt("satellites", thresholdUsedSatellites);
		location.setExtras(extras);

		// The Location is changed in place, and its time is replaced with Clock.now(), which the
		// 1500 ms ranking measures against.
		location.setTime(Clock.now());
		return location;
	}

	@Override
	public final void onGpsStatusChanged(int arg0)
	{
		// Passing the previous GpsStatus lets the manager refill the same object.
		this.gpsStatus = this.locationManager.getGpsStatus(this.gpsStatus);
		switch (arg0)
		{
		case (GpsStatus.GPS_EVENT_FIRST_FIX):
			break;
		case (GpsStatus.GPS_EVENT_STOPPED):
			break;
		case (GpsStatus.GPS_EVENT_STARTED):
			break;
		// Only satellite status events change state: the number of satellites flagged usedInFix
		// becomes usedSatellites.
		case (GpsStatus.GPS_EVENT_SATELLITE_STATUS):
			int satellites = 0;
            for (GpsSatellite satellite : this.gpsStatus.getSatellites()) {
				if(satellite.usedInFix()) satellites++;
			}
			this.usedSatellites = satellites;
			break;
		default:
			String.format("Unhandled GpsStatus %d", arg0);
			break;
		}
	}

	protected final void dispatchLocation(Location location) {
        synchronized (statusLock) {
            // Fixes with speed below 1.388889 are checked for movement, but only once a previous
            // fix exists, so the first fix is never altered.
            if (lastLocation != null && location.getSpeed() < 1.388889f) {
                float filtered;

                float computedSpeed = location.getSpeed();
                double latgap = Math.abs(lastLocation.getLatitude() - location.getLatitude());
                double longgap = Math.abs(lastLocation.getLongitude() - location.getLongitude());
                // Movement is the sum of the absolute latitude and longitude differences in
                // degrees. Example: 0.00001 plus 0.000005 gives 0.000015, which is not above
                // 0.00002, so the speed becomes 0.
                if (latgap + longgap > 0.00002d) {
                    filtered = computedSpeed;
                } else {
                    filtered = 0f;
                }
                location.setSpeed(filtered);
            }
            lastLocation = location;
            // Fan-out runs under both statusLock and the listener monitor, so dispatches do not
            // overlap and the set cannot change in the middle of one.
            synchronized (listeners) {
                for (LocationListener listener : listeners) {
                    listener.onLocationChanged(lastLocation);
                }
            }
        }

	}

	/**
	 * Runs on the looper thread, from onLooperPrepared or from a provider-enabled or fallback
	 * callback. Each listener kind replaces its earlier registration before adding a new one.
	 */
	void startUpdates(Looper looper)
	{
		int listenerCount = 0;
		Location lastKnown = null;
		// Lock order is locationManager first, then the listener monitor through isEnabled-free
		// paths. The last known fix is dispatched only after this lock is released.
		synchronized (this.locationManager)
		{
			if (isEnabled())
			{
				this.locationManager.addGpsStatusListener(this);

				Criteria initialCriteria = new Criteria();
				initialCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
				initialCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
				initialCriteria.setAltitudeRequired(false);
				initialCriteria.setBearingRequired(false);
				initialCriteria.setSpeedRequired(false);
				initialCriteria.setCostAllowed(true);

				try
				{
					// An exception anywhere in this block skips both the last-known dispatch and
					// the first-fix listener.
					String provider = locationManager.getBestProvider(initialCriteria, true);							
					Location location = locationManager.getLastKnownLocation(provider);
					if(location != null) {
						// The last known fix is adjusted to pass the threshold. A missing accuracy
						// becomes the threshold, and a larger one becomes 90% of it, so threshold
						// 30 gives 27. Its speed is then zeroed.
						if(!location.hasAccuracy()) {
							location.setAccuracy(accuracyThreshold);
						} else {
							if(location.getAccuracy() > accuracyThreshold) {
								location.setAccuracy(accuracyThreshold * 0.9f);
							}
						}
						
						location.setSpeed(0f);
						// Setting satellites to 0 in the extras makes stampLocation use only the
						// live status count.
						Bundle extras = location.getExtras();
						if(extras != null) {
							extras.putInt("satellites", 0);
						}
						this.criteriaLocation = stampLocation(location);					
						lastKnown = this.criteriaLocation;
					} else {
						if (null != this.firstFixListener)
						{
							this.locationManager.removeUpdates(this.firstFixListener);
						}
						final FirstFixListener firstFixListener = new FirstFixListener();
						this.locationManager.requestLocationUpdates(1000,
								0f, initialCriteria, firstFixListener, looper);
						this.firstFixListener = firstFixListener;
					}
				}
				catch (Exception e)
				{

				}
				final Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setPowerRequirement(Criteria.POWER_HIGH);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(true);
				criteria.setSpeedRequired(true);
				criteria.setCostAllowed(true);

				if (null != this.criteriaListener)
				{
					this.locationManager.removeUpdates(this.criteriaListener);
				}
				final CriteriaListener criteriaListener = new CriteriaListener(this);
				try
				{
					this.locationManager.requestLocationUpdates(1000, 0f,
							criteria, criteriaListener, looper);
					this.criteriaListener = criteriaListener;					
					listenerCount++;
				}
				catch (Exception e)
				{
				}
				if (null != this.gpsListener)
				{
					this.locationManager.removeUpdates(this.gpsListener);
				}
				final GpsListener gpsListener = new GpsListener(this);
				try
				{
					// This overload takes no looper, so callbacks arrive on the calling thread's
					// looper, which is the looper thread here.
					this.locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 0f,
							gpsListener);
					this.gpsListener = gpsListener;
					listenerCount++;
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// The fallback listener restarts the updates on the first fix once GPS is on.
				gpsDisabled = true;
				this.locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0f, fallbackListener);				
				// -1 forces the NoGPSIntent broadcast below, even though the fallback listener is
				// registered.
				listenerCount = -1;
			}
			// Zero means neither the criteria listener nor the GPS listener registered. Both cases
			// announce that GPS is unavailable.
			if (listenerCount <= 0)
			{
				CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(
						new NoGPSIntent());
			}
		}
		if (lastKnown != null)
		{
			try
			{
				dispatchLocation(lastKnown);
			}
			catch (Exception e)
			{
			}
		}
	}
}
