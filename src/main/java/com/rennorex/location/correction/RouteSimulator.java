/*
 * Simulates movement along a chain of checkpoints and reports a Location for a requested time. The
 * constructor precomputes segment lengths and total route length with the haversine distance.
 * locationAt advances from the last reported location by speed times elapsed time, passing through
 * whole segments and then placing the point inside the current one with computeDestination. Each
 * call updates the stored time, location, speed and segment index, so a result depends on the
 * previous call; a looping route wraps to the start while a non-looping one stops at the last
 * checkpoint.
 */
package com.rennorex.location.correction;

import com.rennorex.location.AccuratePosition;
import com.rennorex.location.BasicLocation;
import com.rennorex.location.GeoUtils;
import com.rennorex.location.LatLon;
import com.rennorex.location.Location;

public final class RouteSimulator {

	private long lastTimeMillis;
	
	private final AccuratePosition[] checkpoints;
	
	/**
	 * segmentLengths[i] is the distance from checkpoint i-1 to checkpoint i; index 0 holds 0.
	 */
	private final double[] segmentLengths;

    private final boolean looping;

	private int segmentIndex = 0;
	
	private final LatLon position = new LatLon(0.0, 0.0);
	
	private final ValueAdjuster adjuster;
	
	private double speed;
	
	private final double acceleration;
	
	private final double accuracy = 33;

    private Location lastLocation;

    private double hAccuracy;

	private final double routeLength;
	
	private RouteSimulator(
			final long startMillis,
			final double mpsSpeed,
            final AccuratePosition[] checkpoints,
            final ValueAdjuster adjuster,
            final boolean looping) {
        lastTimeMillis = System.currentTimeMillis();
		// At least two checkpoints are needed so the initial bearing from checkpoint 0 to 1
		// exists.
		if (2 > checkpoints.length) {
			throw new IllegalArgumentException("checkpoints must have 2 elements at least");
		}
		this.lastTimeMillis = startMillis;
        this.looping = looping;
		this.checkpoints = checkpoints;
		
		segmentLengths = new double[checkpoints.length];
		segmentLengths[0] = 0.0;
		
		double sum = 0.0;
		for (int i = 1; i < segmentLengths.length; ++i) {
			segmentLengths[i] = GeoUtils.haversineDistance(
					checkpoints[i - 1].getLatitude(), checkpoints[i - 1].getLongitude(),
					checkpoints[i].getLatitude(), checkpoints[i].getLongitude());
			sum += segmentLengths[i];
		}
		routeLength = sum;
		
		// A checkpoint's known accuracy value is used as the speed instead of mpsSpeed; locationAt
		// does the same at each checkpoint it passes.
		if (this.checkpoints[0].isAccuracyKnown()) {
			speed = this.checkpoints[0].getAccuracy();
		} else {
			speed = mpsSpeed;
		}
		
		// With zero acceleration the quadratic term in locationAt and the speed update at its end
		// add nothing.
		acceleration = 0.0;
		
        this.adjuster = adjuster; 
        
        final double bearing = GeoUtils.initialBearing(
        		this.checkpoints[0].getLatitude(), this.checkpoints[0].getLongitude(),
        		this.checkpoints[1].getLatitude(), this.checkpoints[1].getLongitude());
        
        lastLocation = new BasicLocation(
        		this.checkpoints[0].getLatitude(), this.checkpoints[0].getLongitude(),
        		accuracy, (float) bearing, (float) speed, startMillis);
        hAccuracy = 10;
	}

    /**
     * Parses the checkpoints from the string, starts the clock now and uses a zero-offset
     * adjuster.
     */
    public RouteSimulator(
            final double mpsSpeed,
            final String instance,
            final boolean isLooping) {
        this(System.currentTimeMillis(), mpsSpeed, AccuratePosition.parseAll(instance),
                new OffsetAdjuster(), isLooping);
    }
	
	/**
	 * Restarts timing only; position and segment index are kept, so the next call moves on from
	 * the last location without counting the pause.
	 */
	public final void reset() {
		lastTimeMillis = System.currentTimeMillis();
	}

	public final synchronized Location locationAt(final long runTime) {
		// segmentIndex is the start of the current segment; below the last index there is still a
		// checkpoint ahead.
		if (segmentIndex < (checkpoints.length - 1)) {
			final long timeDiff = runTime - lastTimeMillis;
			final Location loc = lastLocation;
			AccuratePosition nextPosition = checkpoints[segmentIndex + 1];
			final LatLon current = new LatLon(loc.getLatitude(), loc.getLongitude());
			
			double dist = GeoUtils.haversineDistance(
					current.latitude, current.longitude,
					nextPosition.getLatitude(), nextPosition.getLongitude());
			
			// distance covered since the last update; time is in milliseconds
			double timeSpeedFac = (speed * (double) timeDiff) + (acceleration * (double) timeDiff * (double) timeDiff * 0.5);
			// Example: speed 10 and timeDiff 2500 ms give 25000 / 1000 = 25 units of distance.
			double timeDist = timeSpeedFac / 1000.0;
			
            if (looping) {
            	// A looping route drops whole laps, e.g. route length 100 and distance 250 leave
            	// 50.
            	while (timeDist >= routeLength) {
            		timeDist -= routeLength;
            	}
            }

			boolean finish = false;
			// Consumes whole segments while the remaining distance reaches the next checkpoint;
			// after the first step, dist comes from the precomputed lengths.
			while (dist <= timeDist && timeDist > 0) {
				segmentIndex++;
				// At the last checkpoint a looping route continues from checkpoint 0, while a
				// non-looping one stops there with speed 0.
				if (segmentIndex == checkpoints.length - 1) {
		            if (looping) {
		                segmentIndex = 0;
		                nextPosition = checkpoints[0];
		            } else {
			    		double finalBearing = GeoUtils.initialBearing(
			    				current.latitude, current.longitude,
			    				nextPosition.getLatitude(), nextPosition.getLongitude());
	                    final double bearing = adjuster.adjust(GeoUtils.finalBearing(
	                    		current.latitude, current.longitude, finalBearing, timeDist));
	
	                    lastLocation = new BasicLocation(
	                    		nextPosition.getLatitude(), nextPosition.getLongitude(), accuracy,
	                    		(float) bearing, 0.0f, (float) hAccuracy, loc.getTime() + timeDiff, 3, 0);
	                    finish = true;
	                    break;
		            }
				}
				timeDist -= dist;
				current.latitude = nextPosition.getLatitude();
				current.longitude = nextPosition.getLongitude();
				
				if (nextPosition.isAccuracyKnown()) {
					speed = nextPosition.getAccuracy();
				}
				
				nextPosition = checkpoints[segmentIndex + 1];
				dist = segmentLengths[segmentIndex + 1];
			}
			
			if (!finish) {
	    		final double firstTimeBearing = GeoUtils.initialBearing(current.latitude, current.longitude,
	    				nextPosition.getLatitude(), nextPosition.getLongitude());
	    		// Leftover distance is walked from the last passed point toward the next
	    		// checkpoint; with none left the location stays at that point.
	    		if (timeDist > 0) {
	    			GeoUtils.computeDestination(current.latitude, current.longitude,
	    					firstTimeBearing, timeDist, position);
	    			final double bearing = adjuster.adjust(GeoUtils.finalBearing(
	    					current.latitude, current.longitude, firstTimeBearing, timeDist));

	    			lastLocation = new BasicLocation(
	    					position.latitude, position.longitude,
	    					accuracy, (float) bearing, (float) speed, (float) hAccuracy,
	    					loc.getTime() + timeDiff, 3, 0);
	    		} else {
	    			final double bearing = adjuster.adjust(GeoUtils.finalBearing(
	    					current.latitude, current.longitude, firstTimeBearing, dist));
	    			
	    			lastLocation = new BasicLocation(
	    					current.latitude, current.longitude,
	    					accuracy, (float) bearing,
	    					(float) speed, (float) hAccuracy,
	    					loc.getTime() + timeDiff,
	    					3, 0);
	    		}
			}
	        
	        speed += acceleration * (double) timeDiff;
	        
	        lastTimeMillis = runTime;
	        
	        return lastLocation;
		} else if (looping) {
            segmentIndex = 0;
            return locationAt(runTime);
        }
        return null;
	}
}
