/*
 * Simulates driving along the active route for a position source that reports playback rather than
 * live data. A background thread calls updatePosition and then fireSensorUpdate about once per
 * second. updatePosition reads the route's current snapshot and keeps the current edge and the
 * distance left on it, re-matching the edge when the snapshot object changes. It then advances by
 * a per-second speed taken from the edge's link class and interpolates position and heading.
 * fireSensorUpdate packs these fields into a SensorInfo for the listener given to start, so start
 * must precede stop.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.vellavex.navigation.route.ClientRouting;
import com.priretia.javax.microedition.util.Log;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.EdgeMatcher;

/** CAUTION
* speed in meters per second, edge length in meters
*/
public final class GpsSimulator implements PositionSource
{
    /**
     * Source of the snapshots read on every updatePosition call.
     */
    ClientRouting route;
    SensorListener listener;
    int speed;
    /**
     * Stored as integers; fireSensorUpdate divides by 600000.0 to report them as doubles.
     */
    int latitude;
    int longitude;
    int heading;
    /** distance left on the current edge */
    int distanceLeft;
    /**
     * Current edge; null until the first update that finds an active graph, or after all
     * re-matching attempts fail.
     */
    RouteLink edge;
    /**
     * Previous snapshot, compared by identity to detect a change; it is replaced on every call,
     * even by null.
     */
    EdgeMatcher snapshot;
    /**
     * Multiplier applied to every base speed in getSpeedLimit.
     */
    private final int speedScale;

    /**
     * Does nothing if there is no snapshot or no active graph. If the previous read returned null,
     * old is null, so the kept edge is not re-matched against the new snapshot.
     */
    void updatePosition()
    {
        final EdgeMatcher old = snapshot;
        snapshot = route.getSnapshot();

        Log.fine(Log.SIMULATION, "updatePosition()");

        if (snapshot != null)
        {
           final Route2 graph = snapshot.activeGraph();
            if (graph != null)
            {
                if (old != null && old != snapshot)
                {
                    Log.info(Log.SIMULATION, "snapshot changed " + old + " -> " + snapshot);
                    // snapshot changed
                    if (edge != null)
                    {
                        Log.info(Log.SIMULATION, "old edge = " + edge);
                        // find this edge in new snapshot
                        final RouteLink oldEdge = edge;
                        // Matching falls back through three looser attempts in turn: matchEdge,
                        // then matchEdgeStrict, then matchEdgeToPoint, each tried only if the
                        // previous one returned null.
                        edge = snapshot.matchEdge(edge);
                        if (edge == null)
                        {
                            // fail
                            Log.warn(Log.SIMULATION, "could not find same edge in new snapshot");
                            edge = snapshot.matchEdgeStrict(oldEdge);
                        }
                        if (edge == null)
                        {
                            // fail
                            Log.warn(Log.SIMULATION, "could not find edge with same endpoint in new snapshot");
                            edge = snapshot.matchEdgeToPoint(oldEdge);
                            if (edge != null)
                            {
                                // extend the remaining distance by the length of the matched edge
                                distanceLeft += edge.length;
                            }
                        }
                        // If every match failed, edge stays null, so the block below restarts the
                        // drive at the snapshot's first non-auxiliary edge.
                        if (edge == null)
                        {
                            // fail
                            Log.error(Log.SIMULATION, "-------could not match any edge in new snapshot -----------------------");
                            Route2.dumpEdges(1,Log.SIMULATION,graph.edges);
                            Log.error(Log.SIMULATION, "-------end snapshot -----------------------");
                        }
                        else
                        {
                            if (Log.SIMULATION.debugEnabled())
                            	Log.debug(Log.SIMULATION, "new edge (found in new snapshot) " + edge);
                        }
                    }
                }
                if (edge == null)
                {
                    // first update after starting the drive
                    edge = graph.edges[graph.auxEdgeCount];
                    distanceLeft = edge.length;
                    Log.debug(Log.SIMULATION, "new edge (first in snapshot) " + edge);
                }
                else
                {
                    // subtract the distance you can go during one second at the current speed
                    distanceLeft -= getSpeedLimit(edge);

                    // Carries any overshoot into the following edges. For example, 10 m left at 35
                    // m/s gives -25; a next edge of 100 m leaves 75 m on it.
                    while (distanceLeft < 0 && edge.nextLink != null)
                    {
                        if (Log.SIMULATION.debugEnabled()) Log.debug(Log.SIMULATION, "beyond end of edge by " + (-distanceLeft) + "m \n\tedge = " + edge
                                + "\n\tnext = " + edge.nextLink);

                        edge = edge.nextLink;
                        distanceLeft += edge.length;
                    }

                    // With no next link and the distance still negative, the position is clamped
                    // to the final endpoint, and every later call repeats this.
                    if (distanceLeft < 0)
                    {
                        // end of track
                        if (Log.SIMULATION.infoEnabled()) Log.info(Log.SIMULATION, "reached end of track at edge " + edge);
                        if (!edge.destination)
                            Log.error(Log.SIMULATION, "reached end of track at non-destination edge " + edge);
                        distanceLeft = 0;
                    }
                    else
                    {
                        if (Log.SIMULATION.debugEnabled()) Log.debug(Log.SIMULATION, "distance to end of edge " + distanceLeft + "m, edge = " + edge);
                    }
                }
                // Held as a long so the products below are computed in long arithmetic and do not
                // overflow int.
                final long ambit = distanceLeft;
                // Zero-length edges would divide by zero, so they take the endpoint values that
                // distanceLeft 0 would give.
                if (edge.length==0)
                {
                	longitude = edge.endLatitude;
                    latitude = edge.startLatitudeEnd;
                }
                else
                {
                	// Linear interpolation weighted by distance left. With length 100,
                	// distanceLeft 25, endLongitude 1000 and endLatitude 2000, the result is
                	// (25·1000 + 75·2000)/100 = 1750.
                	longitude = (int) ((ambit * edge.endLongitude + (edge.length - ambit) * edge.endLatitude) / edge.length);
                    latitude = (int) ((ambit * edge.startLatitude + (edge.length - ambit) * edge.startLatitudeEnd) / edge.length);
                }

                // heading and speed
                heading = edge.direction;
                // if the edge has no extent then use the heading of the next edge
                if (edge.endLongitude == edge.endLatitude && edge.startLatitude == edge.startLatitudeEnd && edge.nextLink != null)
                {
                    heading = edge.nextLink.direction;
                }
                speed = getSpeedLimit(edge);

                if (Log.SIMULATION.debugEnabled())
                	Log.debug(Log.SIMULATION, "new position " + (double) latitude / 600000.0 + "/"
                        + (double) longitude / 600000.0 + " " + heading + "° " + speed + " m/s " + distanceLeft
                        + "m left on edge " + edge);
            }
        }
    }

    private DeviceInfo platform;
    public GpsSimulator(ClientRouting route, int speedScale)
    {
    	this.route = route;
    	this.speedScale = speedScale;
    	platform = Platform.getApi(DeviceInfo.class);
    }

    /**
     * Maps link class 0 to 35, 1 to 25, 2–4 to 15, and 5–7 or any unknown class to 10, then
     * multiplies by speedScale. For example, class 1 with scale 2 gives 50 m/s.
     */
    private int getSpeedLimit(RouteLink edge2)
	{
    	int baseSpeed = 10;
    	switch (edge2.linkClass)
		{
		case 0:
			baseSpeed = 35;
			break;

		case 1:
			baseSpeed = 25;
			break;

		case 2:
		case 3:
		case 4:
			baseSpeed = 15;
			break;
	
		case 5:
		case 6:
		case 7:
			break;
	
		default:
			Log.error(Log.SIMULATION, "unknown road class " + edge2);
		}
		
    	return baseSpeed * speedScale;
	}

	private ThreadLoop updateThread;
    @Override
    public final boolean isLive()
    {
        return false;
    }

    @Override
    public final boolean isPlayback()
    {
        return true;
    }

    @Override
    public final void start(SensorListener listener)
    {
        this.listener = listener;
        // Each start creates a new thread; the listener is stored first because fireSensorUpdate
        // calls it.
        updateThread = new GpsSimulationThread(this);
        updateThread.start();
    }

    @Override
    public final void stop()
    {
    	// Uses the thread created in start, so calling stop before start has no thread to shut
    	// down.
    	updateThread.shutdown();
    	updateThread = null;
        listener = null;
    }

    @Override
    public final String getTrackName()
    {
    	// The device name serves as the track name.
    	String guid = platform.getDeviceName();
        return guid;
    }

    /** time the sensor update was fired, see {@link System#currentTimeMillis()} */
    long lastUpdateTime;

    /**
     * fires a virtual {@link SensorInfo} with current position, heading, speed
     */
    void fireSensorUpdate()
    {
        // The timestamp is recorded even when there is no edge yet, so the thread keeps its
        // one-second pacing while it waits for a route.
        final long now = lastUpdateTime = System.currentTimeMillis();
        if (edge != null) {
        
        final SensorInfo info = new SensorInfo();
        info.latitude = latitude / 600000.0;
        info.longitude = longitude / 600000.0;
        info.speed = speed;
        info.heading = heading;
        info.hasHeading = true;
        info.hasPosition = true;
        info.timestamp = now;

        if (Log.SIMULATION.debugEnabled())
        	Log.debug(Log.SIMULATION, "fire sensor update (" + info.latitude + "/"
                + info.longitude + "->" + heading + "° " + speed + " m/s)");
        listener.onSensorInfo(info);
        } else {
        	Log.debug(Log.SIMULATION, 
                "no route yet, cannot fire sensor update");
        }
    }
}
