/*
 * Feeds location fixes from Android's location service to a SensorListener on a dedicated worker
 * thread. startup starts a thread whose run prepares a Looper, registers this object for GPS (and
 * optionally network) updates and GPS status events, then blocks in Looper.loop, so the location
 * and status callbacks arrive on that thread. Each location update is written into one reused
 * SensorInfo and handed to the callback, while satellite status events keep per-constellation
 * counts that supply the satellite number when a fix lacks one. shutdown quits the worker's
 * looper, which lets run unregister, and joins the thread.
 */
package com.vellavex.navigation.platform.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.priretia.javax.microedition.util.Log;

/**
 * <p>
 * An implementation of {@link com.vellavex.navigation.platform.sensor.GpsDevice} for detecting the current
 * location using the GPS in the android handset. Invokes a
 * {@link SensorListener} in a worker thread.
 * 
 */
public final class GpsDevice implements SensorEventListener, GpsStatus.Listener, LocationListener,
	com.vellavex.navigation.platform.sensor.GpsDevice, Runnable {

	private final Context context;
	
	/**
	 * The callback to be called with the detected location.
	 */
	private SensorListener callback;
	
	/**
	 * Thread handler for getting notified from sensors. Needed to invoke the
	 * callback in a dedicated thread.
	 */
	private Thread gpsThread;
	
	/**
	 * Looper of the worker thread.
	 */
	private volatile Looper gpsLooper;
	
	/**
	 * Container to hold sensor data.
	 */
	private final SensorInfo fix = new SensorInfo();
	
	/**
	 * Manager. Abstraction for accessing Android sensors.
	 */
	private LocationManager locationManager;
	private SensorManager sensorManager;

	/**
	 * Satellites used in the last fix, counted from status events: PRN 1 to 32 counts as GPS, 65
	 * to 88 as GLONASS; onLocationChanged falls back to the GPS count.
	 */
	private int gpsSatelliteCount = 0;
	private int glonassSatelliteCount = 0;

	/**
	 * Read once from POSITION_NETWORK_ALLOW at construction; when true the worker also subscribes
	 * to network-provider positions.
	 */
	boolean networkEnabled;

	/**
	 * Constructor supplying a context.
	 * 
	 * @param context
	 * @param config
	 */
	public GpsDevice( Context context, PlatformConfig config ) {
		this.context = context;
		networkEnabled = config.getBoolean( Config.POSITION_NETWORK_ALLOW );
		Log.fine( Log.GPS, "AndroidLog.GPSProvider.<init>" );
	}

	/**
	 * Starts android location listener.
	 * 
	 * @param aCallback
	 *            callback
	 */
	@Override
	public final void startup( SensorListener aCallback ) {
		Log.debug( Log.GPS, "AndroidLog.GPSProvider.startup()" );
		callback = aCallback;
		// Cleared before the new thread starts so shutdown's wait loop cannot pick up a looper
		// left from an earlier run.
		gpsLooper = null;
		gpsThread = new Thread( this );
		gpsThread.start();
	}

	/**
	 * Mandatory cleanup.
	 */
	@Override
	public final void shutdown() {
		Log.debug( Log.GPS, "AndroidGPSDevice.shutdown()" );
		// Quitting the looper lets run() fall out of Looper.loop() and remove its listeners, so
		// the join below can return; calling this before startup fails on a null thread.
		while ( gpsLooper == null && gpsThread.isAlive() ) {
			// Busy-waits with yields until run has published its looper or the thread has already
			// ended, such as after an exception in run.
			Thread.yield();
		}
		if ( gpsLooper != null ) {
			gpsLooper.quit();
		}
		callback = null;
		try {
			gpsThread.join();
			gpsThread = null;
		} catch ( InterruptedException e1 ) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void run() {
		try {
			Log.fine( Log.GPS, "AndroidGPSDevice: start looper" );
			// Looper.prepare binds a message queue to this worker thread; the registrations below
			// pass no looper, so they use the calling thread's and their callbacks run here.
			Looper.prepare();
			// Published through the volatile field so shutdown, on another thread, can see it and
			// quit the loop.
			gpsLooper = Looper.myLooper();

			locationManager = (LocationManager) context
					.getSystemService( Context.LOCATION_SERVICE );
			if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				Log.debug( Log.GPS, "AndroidLog.GPSProvider: Log.GPS not enabled" );
				// The callback hears onEnd when GPS is off, but the registrations below still go
				// ahead.
				callback.onEnd();
			}
			locationManager.addGpsStatusListener( this );
			locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 0, 0, this );
			Log.debug(Log.GPS, "AndroidGPSDevice: subscribed to Log.GPS");
			if ( networkEnabled ) {
				locationManager.requestLocationUpdates(
						android.location.LocationManager.NETWORK_PROVIDER, 0, 0, this );
				Log.debug(Log.GPS, "AndroidGPSDevice: subscribed to network positions");
			}

			// the compass is not used
			fix.compassAvailable = false;

			Log.fine( Log.GPS, "AndroidGPSDevice: Looper.loop()" );
			// Blocks here until shutdown calls quit on this looper.
			Looper.loop();

			locationManager.removeUpdates( this );
			locationManager.removeGpsStatusListener( this );
			if ( fix.compassAvailable ) {
				sensorManager.unregisterListener( this );
			}
		} catch ( RuntimeException e ) {
			Log.error(Log.GPS, "AndroidGPSDevice.run() exception ", e);
		} finally {
			Log.fine( Log.GPS, "AndroidGPSDevice: exit looper" );
		}
	}

	/**
	 * Catches a GPS fix.
	 * 
	 * @param location
	 *            the position detected
	 */
	@Override
	public final void onLocationChanged( Location location ) {

		if ( Log.debugEnabled( Log.GPS ) ) Log.debug( Log.GPS, "AndroidGPSDevice: onLocationChanged(" + location + ")" );

		try {
			// The same SensorInfo instance is overwritten on each update and passed on, so a
			// receiver that keeps the reference sees it change on later updates.
			fix.timestamp = location.getTime();
			fix.valid = true;
			fix.hasPosition = true;
			fix.latitude = location.getLatitude();
			fix.longitude = location.getLongitude();
			fix.altitude = (float) location.getAltitude();
			fix.speed = location.getSpeed();
			fix.hasHeading = location.hasBearing();
			fix.heading = location.getBearing();
			fix.horizEpe = location.getAccuracy();
			int numSats;
			// Non-GPS providers such as the network one report no satellites, so the count is 0.
			if ( !location.getProvider().equals( LocationManager.GPS_PROVIDER ) ) {
				numSats = 0;
			} else {
				// Example: a GPS fix with no extras, or extras lacking a satellites entry, yields
				// -1, which is then replaced by the count from the latest satellite status event,
				// say 7.
				numSats = location.getExtras() != null ? location.getExtras().getInt( "satellites", -1 ) : -1;
				Log.debug( Log.GPS, "AndroidGPSDevice: satellite in bundle "+numSats+" "+gpsSatelliteCount+" "+glonassSatelliteCount);
				if ( numSats == -1 ) {
					numSats = gpsSatelliteCount;
				}
			}
			fix.numSats = numSats;
			fix.locationMethod = location.getProvider();

			callback.onSensorInfo( fix );

		} catch ( RuntimeException re ) {
			Log.error(Log.GPS, "AndroidGPSDevice.onLocationChanged()", re);
		}
	}

	/**
	 * As the sensor automatically became enabled, indicate validity.
	 * 
	 * @param provider
	 */
	@Override
	public final void onProviderEnabled( String provider ) {
		fix.valid = true;
		if ( Log.debugEnabled( Log.GPS ) ) Log.debug( Log.GPS, "AndroidGPSDevice.onProviderEnabled " + provider );
	}

	/**
	 * As the GPS sensor automatically became disabled, indicate invalidity.
	 * 
	 * @param provider
	 */
	@Override
	public final void onProviderDisabled( String provider ) {
		fix.valid = false;
		if ( Log.debugEnabled( Log.GPS ) ) Log.debug( Log.GPS, "AndroidGPSDevice.onProviderDisabled " + provider );
	}

	/**
	 * Only logged.
	 * 
	 * @param provider
	 * @param status
	 * @param extras
	 */
	@Override
	public final void onStatusChanged( String provider, int status, Bundle extras ) {
		if ( Log.debugEnabled( Log.GPS ) ) Log.debug( Log.GPS, "AndroidGPSDevice.onStatusChanged " + provider + " status " + status + " " + extras );
	}

	@Override
	public final void onGpsStatusChanged( int event ) {

		boolean displayingStatusForced = false;
		GpsStatus gpsStatus = locationManager.getGpsStatus( null );
		switch ( event ) {
		case GpsStatus.GPS_EVENT_STARTED:
			Log.debug( Log.GPS, "AndroidGPSDevice started" );
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			Log.debug( Log.GPS, "AndroidGPSDevice stopped" );
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			if ( Log.debugEnabled( Log.GPS ) ) Log.debug( Log.GPS, "AndroidGPSDevice: timeToFirstFix = " + gpsStatus.getTimeToFirstFix() + "ms" );
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

			// count satellites
			int _gpsSatelliteCount = 0, _glonassSatelliteCount = 0;
			boolean used, hasAlmanac, hasEphemeris;
			int prn;
			for (GpsSatellite sat : gpsStatus.getSatellites()) {
				prn = sat.getPrn();
				used = sat.usedInFix();
				// Example: used PRN 5 counts as GPS, used PRN 70 as GLONASS, while PRN 120 or any
				// unused satellite counts in neither.
				if ( 0 < prn && prn <= 32 && used ) {
					_gpsSatelliteCount++;
				}
				if ( 65 <= prn && prn <= 88 && used ) {
					_glonassSatelliteCount++;
				}
			}
			
			// react on change
			if ( _gpsSatelliteCount != gpsSatelliteCount || _glonassSatelliteCount != glonassSatelliteCount ) {
				Log.debug(Log.GPS, "" );
				// Stored counts are updated only when either differs, and that change forces the
				// per-satellite listing below even without fine logging.
				gpsSatelliteCount = _gpsSatelliteCount;
				glonassSatelliteCount = _glonassSatelliteCount;
				Log.debug( Log.GPS, "AndroidGPSDevice: number of satellites changed: GPS "
				+ _gpsSatelliteCount + ", GLONASS "
				+ _glonassSatelliteCount );
				displayingStatusForced = true;
			}
			// show full status?
			if ( Log.fineEnabled( Log.GPS ) || displayingStatusForced ) {
				StringBuilder s = new StringBuilder();
				// Each satellite line shows + or - for use in the fix, the constellation (?
				// outside both PRN ranges), PRN, signal-to-noise ratio, almanac and ephemeris
				// flags, azimuth and elevation.
				for ( GpsSatellite sat : gpsStatus.getSatellites() ) {
					prn = sat.getPrn();
					String constellation = "?";
					if ( 0 < prn && prn <= 32 ) {
						constellation = "GPS";
					}
					if ( 65 <= prn && prn <= 88 ) {
						constellation = "GLONASS";
					}
					used = sat.usedInFix();
					hasAlmanac = sat.hasAlmanac();
					hasEphemeris = sat.hasEphemeris();
					s.append( "\n\t"
					+ (used ? '+' : '-') + constellation + " " + prn
					+ ": snr=" + sat.getSnr()
					+ " " + (hasAlmanac ? "+al" : "-al")
					+ " "+ (hasEphemeris ? "+eph" : "-eph")
					+ " azi=" + sat.getAzimuth()
					+ " ele=" + sat.getElevation());
				}
				Log.debug( Log.GPS, "AndroidGPSDevice: number of satellites: GPS "
						+ gpsSatelliteCount + ", GLONASS "
						+ glonassSatelliteCount
						+ " "
						+ s.toString()
				);
			}

			break;
		default:
			Log.warn(Log.GPS, "AndroidGPSDevice.onGpsStatusChanged event=" + event
					+ "?? gpsStatus=" + gpsStatus);
		}
	}

	/**
	 * run registers no sensor listener, so these two SensorEventListener methods only log.
	 */
	@Override
	public final void onAccuracyChanged( Sensor arg0, int arg1 ) {
		Log.info( Log.GPS, "AndroidLog.GPSProvider.onAccuracyChanged() " + arg0.getName() );
	}

	@Override
	public final void onSensorChanged( SensorEvent arg0 ) {
		Log.info( Log.GPS, "AndroidGPSDevice.onSensorChanged() " + arg0.sensor.getName() );
	}
}
