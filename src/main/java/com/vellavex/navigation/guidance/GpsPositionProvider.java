/*
 * Turns raw sensor readings from a PositionSource into a single shared LocationFix that is pushed
 * to registered PlatformListeners. Each reading is cleaned (NaN replacement, satellite count
 * clamped, EPE rescaled per device class). It then passes through a pinning filter that holds the
 * output at an anchor while the device looks stationary, and is projected onto the best-scoring
 * edge of the routing snapshot. Separately, extrapolate advances the last matched point along the
 * chain of nextLink edges at an estimated speed, or marks the fix as a pulse when it cannot. The
 * anchor and previous-fix fields, the matcher fields and the lastMatchedTime/lastExtrapolatedTime
 * pair carry state between these paths. startup must run before setPositionDevice, and that must
 * run before sensor updates arrive; shutdown logs timing statistics and stores the last stable fix
 * as XML.
 */
package com.vellavex.navigation.guidance;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.sensor.CoordinateFormatter;
import com.vellavex.navigation.platform.sensor.PlatformListener;
import com.vellavex.navigation.platform.sensor.SensorInfo;
import com.vellavex.navigation.platform.sensor.SensorListener;
import com.vellavex.navigation.platform.callback.StatusCallback;
import com.vellavex.navigation.platform.thread.ThreadLoop;
import com.vellavex.navigation.route.ClientRouting;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.priretia.javax.microedition.util.Log;
import com.priretia.route.Route2;
import com.priretia.route.RouteLink;
import com.priretia.routing.model.EdgeMatcher;
import com.priretia.routing.model.LocationFix;
import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Interacts with the location provider and triggers location processing (map
 * matching and extrapolation).
 */
public class GpsPositionProvider implements Component {
	// ============================================================
	// divisors for the estimated position error, indexed by number of satellites
	private static final int[] EPE_DIVISORS_INT = { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 2, 2 };
	/**
	 * Each table has 13 entries so it can be indexed by numSats once onSensorUpdate has clamped it
	 * to 0..12; model class 2 uses the integer table, class 3 this one, class 4 the next and class
	 * 5 the last.
	 */
	private static final float[] EPE_DIVISORS_A = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 1.33f, 1.33f, 1.33f, 1.33f };
	private static final float[] EPE_DIVISORS_B = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
	/**
	 * Class 5 also adds a staleness term, so with 8 satellites a reported EPE of 33 becomes 33 /
	 * 11 = 3 before that term is added.
	 */
	private static final float[] EPE_DIVISORS_C = { 1, 1, 1, 1, 2, 3, 5, 9, 11, 14, 20, 20, 20 };

	// map coordinates are in 1/600000 degree
	private static final double MAP_UNITS_TO_DEGREES = 1.6666666666666667e-06;
	/**
	 * METERS_PER_DEGREE times MAP_UNITS_TO_DEGREES gives METERS_PER_MAP_UNIT, about 0.1855 m, so
	 * edge coordinates in map units and fixes in degrees can share one metre plane.
	 */
	private static final double METERS_PER_DEGREE = 111319.49079327357;
	private static final double METERS_PER_MAP_UNIT = 0.18553248465545596;

	// ============================================================
	// filtering parameters
	protected boolean moving;
	/**
	 * Recomputed on every non-network fix in onSensorUpdate: averageSpeed is moveDistance per
	 * elapsed time converted to m/s, and timeDiff is the gap in ms since the previous fix.
	 */
	protected double averageSpeed;
	// scales the penalty that ScoredCandidate adds to links neither main nor destination
	protected double penaltyScale = 6;
	protected long timeDiff;
	protected double distanceFromLast;
	protected double bearingFromLast;
	/**
	 * hasMoved measures the distance from the anchor, while moving measures the distance from the
	 * previous raw fix; both are compared against SLOW_MOVEMENT.
	 */
	protected boolean hasMoved;
	/**
	 * The AND of six consistency checks in onSensorUpdate; a valid heading by itself prevents
	 * pinning.
	 */
	protected boolean headingValid;

	// ============================================================
	protected RouteLink matchedEdge;

	// ============================================================
	protected List<ScoredCandidate> candidateEdges;
	/**
	 * Rebuilt on every mapMatch, with each edge from matchedEdge forward mapped to 10.
	 */
	Map<RouteLink, Integer> penaltyEdges;
	// ============================================================
	private PersistentProperties lastKnownStore;
	/**
	 * Records fixes only for non-live devices: logStart in setPositionDevice, logFix in
	 * onSensorUpdate, logStop on device change and shutdown.
	 */
	private SensorLogWriter positionFilter;
	/**
	 * Each processing step opens a label with onError and closes it with onComplete in a finally
	 * block, so the label is closed even when the step throws.
	 */
	private StatusCallback statusCallback;
	protected ClientRouting route;
	/**
	 * Replaced on each setPositionDevice; the old loop is shut down before the old device is
	 * stopped.
	 */
	protected ThreadLoop gapLoop;
	/**
	 * One mutable LocationFix is shared by onSensorUpdate and extrapolate and handed to listeners;
	 * setPositionDevice replaces it with a fresh instance.
	 */
	protected LocationFix position = new LocationFix();

	// ============================================================
	public GpsPositionProvider() {
	}

	// ============================================================
	@Override
	public final void startup(IocContainer ioc) {
	  // Must run before setPositionDevice, which reads lastKnownStore, and before any sensor
	  // update, which uses route and statusCallback.
	  positionFilter = new SensorLogWriter();
	  route = ioc.get(ClientRouting.class);
	  lastKnownStore = ioc.get(PersistentProperties.class);
	  statusCallback = Platform.getApi(StatusCallback.class);
	}

	@Override
	public final void shutdown() {
		if (matchCount > 0) {
			double avg = matchTimeSum / (double) matchCount;
			double sd = Math.sqrt((matchTimeSquareSum - (matchTimeSum * matchTimeSum) / (double) matchCount) / matchCount);

			Log.MAP_MATCHING.info("map matches       : " + matchCount);
			Log.MAP_MATCHING.info("average time (ms) : " + avg);
			Log.MAP_MATCHING.info("standard dev (ms) : " + sd);
		}

		if (handleCount > 0) {
			double avgAll = handleTimeSum / (double) handleCount;
			// Population standard deviation from running sums, sqrt((Σt² − (Σt)²/n)/n); for two
			// calls of 2 ms and 4 ms this is sqrt((20 − 36/2)/2) = 1.
			double sdAll = Math.sqrt((handleTimeSquareSum - (handleTimeSum * handleTimeSum) / (double) handleCount) / handleCount);

			Log.MAP_MATCHING.info("location handling : " + handleCount);
			Log.MAP_MATCHING.info("average time (ms) : " + avgAll);
			Log.MAP_MATCHING.info("standard dev (ms) : " + sdAll);
		}

		// saveLastKnownPosition writes only when the current fix is fixed and stable, so an
		// unstable final state leaves the earlier stored value.
		saveLastKnownPosition();

		// gapLoop is assigned together with the device in setPositionDevice, so the device check
		// also covers the loop.
		if (positionDevice != null) {
			gapLoop.shutdown();
			positionDevice.stop();
		}
		positionFilter.logStop();

		// Remaining listeners are only logged here; the list itself is left as it is.
		if (!gpsListeners.isEmpty()) {
			for (int i = 0; i < gpsListeners.size(); i++) {
				Log.warn(Log.GPS, "listener exists in shutdown, unregistering " + gpsListeners.get(i).getClass().getName());
			}
		}
	}

	// ============================================================

	private PositionSource positionDevice;
	/**
	 * Incremented per device change, returned to the caller and copied into position.index.
	 */
	private int positionCount;

	/**
	 * Stops any previous device and its gap loop, and rebuilds position from startPosition, else
	 * from the stored XML, else from a fixed default. It then starts the device with a listener
	 * that forwards readings, starts a new GapLoopThread and returns the new session count.
	 */
	public final int setPositionDevice(final PositionSource device, LocationFix startPosition) {
		boolean willDelete = positionDevice != null;
		positionCount++;
		Log.info(Log.POSITION_SOURCE, "PosistionProvider.setPositionDevice, isPlayback=" + device.isLive());

		if (willDelete) {
			gapLoop.shutdown();
			positionDevice.stop();
		}

		positionDevice = device;
		position = new LocationFix();
		Log.debug(Log.GPS, "before initialize");

		// Same key that saveLastKnownPosition writes; null means nothing has been stored yet.
		String lastKnown = lastKnownStore.getString("last.known.pos", null);
		Log.debug(Log.GPS, "getLastKnownLocationString() = " + lastKnown);
		// Clearing initialized makes the next non-network fix re-seed the anchor and previous-fix
		// filter state from itself.
		initialized = false;

		// reset position
		position.index = positionCount;
		position.timeMillis = 0;
		position.fixed = 0;
		position.hasHeading = false;
		position.altitude = 0;
		gpsSpeed = 0;
		position.speedCmPerS = 0;

		// set heading and validity
		position.heading = 0;
		// Accuracy starts at 4000; an explicit startPosition sets it to 0, and the stored path
		// overwrites it only if an epe attribute is present.
		position.accuracy = 4000;

		// Precedence is the caller-supplied start first, then the default when nothing is stored,
		// then the stored XML.
		if (startPosition != null) {
			position.latitudeE6 = startPosition.latitudeE6;
			position.longitudeE6 = startPosition.longitudeE6;
			position.timeMillis = System.currentTimeMillis();
			// fixed uses the monotonic clock in ms, the same base as the time value in
			// onSensorUpdate, while timeMillis is wall-clock time.
			position.fixed = System.nanoTime() / 1000000;
			position.accuracy = 0;
			Log.info(Log.GPS, "initializing position from parameter " + position);
		} else if (lastKnown == null) {
			// default location
			position.latitudeE6 = 37337646;
			position.longitudeE6 = -121889747;
			Log.warn(Log.GPS, "initializing position SFO " + position);
		} else {
			// Each attribute is applied only if present, so a missing one keeps the reset value
			// set above; a non-numeric value makes parseLong or parseInt throw out of this method.
			XmlElement root = XmlParser.parse(lastKnown);
			LocationFix posTemp = position;

			String val;
			if ((val = root.getAttribute("timestamp")) != null) {
				posTemp.timeMillis = Long.parseLong(val);
			}
			if ((val = root.getAttribute("positionValid")) != null) {
				// Any value other than the exact text false counts as true.
				posTemp.hasFix = !val.equals("false");
			}
			if ((val = root.getAttribute("headingValid")) != null) {
				posTemp.hasHeading = !val.equals("false");
			}
			if ((val = root.getAttribute("lat")) != null) {
				posTemp.latitudeE6 = Integer.parseInt(val);
			}
			if ((val = root.getAttribute("lon")) != null) {
				posTemp.longitudeE6 = Integer.parseInt(val);
			}
			if ((val = root.getAttribute("altitude")) != null) {
				posTemp.altitude = Integer.parseInt(val);
			}
			if ((val = root.getAttribute("speed")) != null) {
				posTemp.speedCmPerS = Integer.parseInt(val);
			}
			if ((val = root.getAttribute("dir")) != null) {
				posTemp.heading = Integer.parseInt(val);
			}
			if ((val = root.getAttribute("epe")) != null) {
				posTemp.accuracy = Integer.parseInt(val);
			}
			Log.info(Log.GPS, "initializing position from store " + position);
		}

		// hasFix is forced true first; if isValidFix still rejects the coordinates, the fixed
		// default coordinates replace them.
		position.hasFix = true;

		// fix invalid position
		if (!position.isValidFix()) {
			// default location
			position.latitudeE6 = 37337646;
			position.longitudeE6 = -121889747;
			position.hasFix = true;
		}
		Log.POSITION.debug("position initialized " + position);

		logMatcherState();
		Log.debug(Log.GPS, "after initialize");

		// For a live device fixTime restarts at 0, so the class-5 staleness term hits its cap of
		// 10 until the next fix sets fixTime.
		if (device.isLive()) {
			fixTime = 0;
		}

		// Any previous recording is stopped first; a new one starts only for a non-live device.
		positionFilter.logStop();
		if (!device.isLive()) {
			positionFilter.logStart();
		}

		// start device
		device.start(new SensorListener() {
			@Override
			public final void onSensorInfo(final SensorInfo info) {
				if (Log.debugEnabled(Log.GPS)) {
					Log.debug(Log.GPS, "sensorUpdate " + device.getClass().getName() + ":\n\t" + info.summary() );
				}
				onSensorUpdate(info);
			}

			@Override
			public final void onEnd() {
				Log.error(Log.GPS, "GPS denied");

				PlatformListener[] listeners;
				synchronized(gpsListeners) {
					listeners = new PlatformListener[gpsListeners.size()];
					for (int i = 0; i < gpsListeners.size(); i++) {
						listeners[i] = gpsListeners.elementAt(i);
					}
				}
				for (int i = 0; i < listeners.length; i++) {
					PlatformListener listener = listeners[i];
					try {
						listener.onReady();
					} catch (RuntimeException e) {
						Log.error(Log.GPS, "error in gpsDenied of " + listener.getClass().getName() + ": ", e);
					}
				}
			}
		});

		String poneModel = positionDevice.getTrackName();
		// Only logs; a track name with no model class means EPE values from this device are left
		// unscaled.
		if (getPhoneModelClass(poneModel) == 0) {
			Log.warn(Log.GPS, "No GPS configuration for phone model '" + poneModel + "'");
		}
		// One GapLoopThread per device; both shutdown and the next setPositionDevice shut it down.
		gapLoop = new GapLoopThread(this);
		gapLoop.start();
		return positionCount;
	}

	/**
	 * A Vector that is synchronized on itself by every caller; notifiers copy it into an array
	 * under the lock before calling out.
	 */
	Vector<PlatformListener> gpsListeners = new Vector<PlatformListener>();

	/**
	 * Duplicate registrations are ignored, so each listener receives one callback per event.
	 */
	public final void addGpsListener(final PlatformListener listener) {
		if (Log.debugEnabled(Log.GPS)) {
			Log.debug(Log.GPS, "adding GPSListener " + listener.getClass().getName() );
		}
		synchronized (gpsListeners) {
			if (!gpsListeners.contains(listener)) {
				gpsListeners.addElement(listener);
			}
		}
	}

	/**
	 * Removing a listener that is not registered does nothing.
	 */
	public final void removeGpsListener(final PlatformListener listener) {
		if (Log.debugEnabled(Log.GPS)) {
			Log.debug(Log.GPS, "removing GPSListener " + listener.getClass().getName() );
		}
		synchronized (gpsListeners) {
			if (gpsListeners.contains(listener)) {
				gpsListeners.removeElement(listener);
			}
		}
	}

	// ============================================================
	protected long lastMatchedTime = 0;
	// Extrapolation
	protected long lastExtrapolatedTime = 0;
	/**
	 * When lastMatchedTime is newer than lastExtrapolatedTime, extrapolate restarts from the
	 * latest match; onRoute, set by mapMatch, must be true for extrapolation to move the position.
	 */
	protected boolean onRoute = true;

	// ============================================================
	// match
	// ============================================================
	private EdgeMatcher matchSnapshot;

	/**
	 * Metres left to the end of extrapolationEdge; each step lowers it, and it is topped up with
	 * the next edge's length when it goes negative.
	 */
	private int distanceToEdgeEnd;
	// extrapolation
	private RouteLink extrapolationEdge;
	private EdgeMatcher extrapolationSnapshot;
	/**
	 * Chosen when extrapolation restarts and kept until the next restart.
	 */
	private double extrapolationSpeed; // m/s

	private RouteLink gpsEdge;
	private double gpsSpeed; // m/s

	private boolean hasRouteMatch;

	// locations
	private double mappedLat; // final location, degrees
	private double mappedLon; // final location, degrees
	private double mappedHeading; // final location, degrees
	/**
	 * Metres from the projected point to the end of matchedEdge, as computed in mapMatch;
	 * published as geometryId.
	 */
	private double edgeOffset; // position on final edge

	// ============================================================
	private int matchCount;
	/**
	 * A count, a sum and a sum of squares are enough to report the mean and deviation in shutdown
	 * without storing samples.
	 */
	private long matchTimeSum;
	private long matchTimeSquareSum;

	private int handleCount;
	private long handleTimeSum;
	private long handleTimeSquareSum;

	// used by ScoredCandidate
	static double squaredDistanceToEdge(GpsPositionProvider provider, double lat, double lon, RouteLink edge) {
		// The instance method depends on cosLatitude from the latest filtered fix, so results
		// follow the last processed position.
		return provider.squaredDistanceToEdge(lat, lon, edge);
	}

	// ============================================================
	protected final double getSearchRadius() {
		// Twice the current horizontal EPE plus 35 m; for example, an EPE of 10 gives 55 m.
		return horizEpe * 2 + 35;
	}

	// ============================================================
	private void updateMatchState(final EdgeMatcher snapshot, final RouteLink edge) {
		// crossing is true whenever the edge object differs from the current one; the current edge
		// and matcher shift into prevEdge and secondaryMatcher before being replaced.
		position.crossing = edge != position.edge;
		position.prevEdge = position.edge;
		position.secondaryMatcher = position.matcher;
		position.edge = edge;
		// flagged mirrors the edge's tollRoad flag and is false without an edge.
		position.flagged = edge != null ? edge.tollRoad : false;

		gpsEdge = edge;

		position.matcher = snapshot;

		// avoid crossing event at once
		if (position.prevEdge == null) {
			// With no previous edge, the new edge and snapshot also become the previous ones.
			position.prevEdge = edge;
			position.secondaryMatcher = snapshot;
		}
	}

	// ============================================================
	protected final void extrapolate(final EdgeMatcher snapshot, final long time, final long realTime) {
		// The label is closed in finally; any exception inside, including the one publishPosition
		// throws at 0,0, ends the step without notifying listeners.
		statusCallback.onError("Guidance.Position.extrapolate");
		try {
			if (Log.POSITION.debugEnabled()) {
				Log.POSITION.debug("extrapolate begin" + new Date(realTime) + " " + time + " -------------------------------------------------");
			}
			// fixPending is set by each filtered fix and cleared here.
			fixPending = false;

			long dt;
			// when a new position was matched since the last extrapolation, restart extrapolation
			if (lastMatchedTime - lastExtrapolatedTime > 0) {
				// A match newer than the last step restarts from matchedEdge; for example, a match
				// at 5000 ms after a step at 4000 ms restarts with dt = time − 5000.
				extrapolationEdge = matchedEdge;
				extrapolationSnapshot = matchSnapshot;

				// On a tollRoad edge the speed is the larger of the limit × 1.1 in m/s and the GPS
				// speed; for example, 90 km/h gives 90 × 0.2778 × 1.1 ≈ 27.5 m/s, and a missing
				// limit leaves only the GPS speed.
				if (matchedEdge != null && matchedEdge.tollRoad) {
					// in a tunnel
					extrapolationSpeed = Math.max((matchedEdge.speedLimit != null ? matchedEdge.speedLimit.speedKph : 0) * KPH_TO_MS * 1.1, gpsSpeed);
				} else {
					// on a street
					if (gpsSpeed < 4) {
						// very slow moving or stopped
						extrapolationSpeed = 0;
					} else {
						// Below 4 m/s the point is held still at speed 0; otherwise the last GPS
						// speed is carried forward.
						extrapolationSpeed = gpsSpeed;
					}
				}

				if (extrapolationEdge == null) {
					distanceToEdgeEnd = 0;
				} else {
					// positionAlongEdge gives the metres from the mapped point to the end of the
					// edge, the budget that each step's distance is taken from.
					distanceToEdgeEnd = positionAlongEdge(extrapolationEdge, mappedLat, mappedLon);
					if (Log.POSITION.debugEnabled()) {
						Log.debug(Log.POSITION, "start extrapolation dist = " + distanceToEdgeEnd + " " + position);
					}
				}
				// A restart measures from the match time, an ongoing run from the previous step,
				// so no interval is counted twice.
				dt = time - lastMatchedTime;
			} else {
				// extrapolation is ongoing
				dt = time - lastExtrapolatedTime;
			}
			// Movement needs an edge, a graph and onRoute, and stops more than 600000 ms (ten
			// minutes) after the last match unless the edge has the tollRoad flag.
			boolean hasRoute = extrapolationEdge != null && snapshot.hasGraph();

			boolean isInTunnel = extrapolationEdge != null ? extrapolationEdge.tollRoad : false;
			// timeout
			boolean timeout = time - lastMatchedTime > 600000 && !isInTunnel;

			if (hasRoute && onRoute && !timeout) {
				// a new snapshot of the graph needs the matching edge of that snapshot
				if (snapshot != extrapolationSnapshot) {

					if (Log.EXTRAPOLATION.debugEnabled()) {
						Log.EXTRAPOLATION.debug("extrapolation: snapshot changed, translating " + formatEdge(extrapolationEdge));
					}

					// If matchEdge finds no counterpart in the new snapshot, both fields are
					// cleared and this step becomes a pulse.
					extrapolationEdge = snapshot.hasGraph() ? snapshot.matchEdge(extrapolationEdge) : null;
					// cache new snapshot with new edge
					extrapolationSnapshot = extrapolationEdge != null ? snapshot : null;

					if (Log.EXTRAPOLATION.debugEnabled()) {
						Log.EXTRAPOLATION.debug("extrapolation: translated to " + formatEdge(extrapolationEdge));
						Log.EXTRAPOLATION.debug("extrapolation: tunnel is: " + extrapolationEdge.tollRoad);
					}

					if (extrapolationEdge == null) {
						if (Log.POSITION.debugEnabled()) {
							Log.POSITION.debug("extrapolation: pulse (could not find edge after snapshot change)");
						}
						position.pulse = true;
						// produce pulses instead of fixes until back on the route
						extrapolationEdge = null;
						extrapolationSnapshot = null;
					}
				}

				if (extrapolationEdge != null) {
					// dt & ds
					int ds = (int) (dt * extrapolationSpeed / 1000);
					if (Log.EXTRAPOLATION.debugEnabled()) {
						Log.debug(Log.EXTRAPOLATION, "dt = " + dt + " ms, ds = " + ds + " m, speed = " + extrapolationSpeed + " m/s");
					}
					position.extrapolated = true;
					gpsSpeed = extrapolationSpeed;
					position.speedCmPerS = (int) Math.round(gpsSpeed * 100);

					// Overshoot carries into the following edges: with 5 m left and ds = 18, the
					// remaining −13 plus a 40 m next edge leaves 27 m to that edge's end.
					distanceToEdgeEnd -= ds;

					// distance < 0, went beyond edge end
					while (distanceToEdgeEnd < 0 && extrapolationEdge.nextLink != null) {
						if (Log.EXTRAPOLATION.debugEnabled()) {
							Log.debug(Log.EXTRAPOLATION,
							        "beyond end of edge by " + (-distanceToEdgeEnd) + "m " + "\n\tedge = " + extrapolationEdge
							                + "\n\tnext = " + extrapolationEdge.nextLink);
						}
						extrapolationEdge = extrapolationEdge.nextLink;
						distanceToEdgeEnd += extrapolationEdge.length;
					}

					// Still negative only when nextLink ran out, and the point is then clamped to
					// the end of the last edge.
					if (distanceToEdgeEnd < 0) {
						if (Log.EXTRAPOLATION.debugEnabled()) {
							Log.debug(Log.EXTRAPOLATION, "reached end of route in extrapolation at edge " + extrapolationEdge);
						}
						if (!extrapolationEdge.destination) {
							Log.error(Log.EXTRAPOLATION, "reached end of track in extrapolation at non-destination edge "
							        + extrapolationEdge);
						}
						distanceToEdgeEnd = 0;
					} else {
						// end of edge not yet reached
						if (Log.EXTRAPOLATION.debugEnabled()) {
							Log.debug(Log.EXTRAPOLATION, "distance to end of edge " + distanceToEdgeEnd + "m" + ", edge = "
							        + extrapolationEdge);
						}
					}

					position.pulse = false; // Explicitly set
					position.hasHeading = true;
					position.timeMillis = time;
					position.fixed = time;
					// lat/lon
					double ratioAlongEdge = (double) distanceToEdgeEnd / extrapolationEdge.length;
					position.latitudeE6 = (int) ((extrapolationEdge.startLatitude * ratioAlongEdge + extrapolationEdge.startLatitudeEnd * (1 - ratioAlongEdge)) / 0.6);
					position.longitudeE6 = (int) (((1 - ratioAlongEdge) * extrapolationEdge.endLatitude + extrapolationEdge.endLongitude * ratioAlongEdge) / 0.6);
					// getEdgeCost uses the next edge's heading when this edge has zero length.
					position.heading = getEdgeCost(extrapolationEdge);

					updateMatchState(snapshot, extrapolationEdge);
					// Same split as in onSensorUpdate: edgeProgress is the metres left to the edge
					// end and edgeDistance the metres already covered.
					position.edgeDistance = extrapolationEdge.length - distanceToEdgeEnd;
					position.edgeProgress = distanceToEdgeEnd;
					position.geometryId = 0;
					if (Log.POSITION.debugEnabled()) {
						Log.POSITION.debug("extrapolation = "
						        + formatPosition(position.latitude(), position.longitude(), position.accuracy, extrapolationSpeed,
						                true, position.heading));
					}
				}
			} else {
				// Pulse path: the coordinates stay as last published, and with the edge cleared,
				// pulses continue until a newer match restarts extrapolation.
				position.pulse = true;
				extrapolationEdge = null;
				extrapolationSnapshot = null;
				position.flagged = false;
				Log.POSITION.debug("extrapolation: pulse TIMES:" + time + " " + lastMatchedTime + " hasRoute: " + snapshot.hasGraph()
				        + " " + formatEdge(extrapolationEdge));
			}
			StringBuilder sb = new StringBuilder();
			sb.append(position);
			if (extrapolationEdge != null) {
				sb.append("\n\t");
				sb.append("edge[");
				sb.append(extrapolationEdge.startLatitude / 600000.0);
				sb.append("/");
				sb.append(extrapolationEdge.endLongitude / 600000.0);
				sb.append(" #" + (int) extrapolationEdge.id + "/");
				sb.append(Integer.toHexString(extrapolationSnapshot.hashCode()));
				sb.append("] " + (extrapolationEdge.length - distanceToEdgeEnd) + " m, " + distanceToEdgeEnd + " m, 0 m");
				sb.append(" isTunnel: " + extrapolationEdge.tollRoad);
			}
			Log.EXTRAPOLATION.debug("extrapolated/pulse: " + sb.toString());
			// The next call measures dt from this time unless a newer match arrives first.
			lastExtrapolatedTime = time;
			publishPosition();
		} catch (Exception e) {
		} finally {
			statusCallback.onComplete();
		}
	}

	// ============================================================
	private void publishPosition() {
		if (Log.POSITION.debugEnabled()) {
			Log.POSITION.debug("send: " + position);
		}
		logMatcherState();
		// A position at exactly 0,0 is rejected with an exception before any listener is notified.
		if (position.latitudeE6 == 0 && position.longitudeE6 == 0) {
			throw new IllegalStateException();
		}

		notifyListeners(position);

		// publishCount advances only for fixed, stable positions; the first such position is saved
		// (0 % 300 == 0), then every 300th after it.
		if (position.isFixed() && position.isStableFix()) {
			// store every 300th published position
			if (publishCount++ % 300 == 0) {
				saveLastKnownPosition();
			}
		}
	}

	/**
	 * The parameter is shadowed by a local of the same name, so the log and the callbacks use the
	 * argument, not the field.
	 */
	private void notifyListeners(LocationFix positionParameter) {
		LocationFix position = positionParameter;
		PlatformListener[] listeners;
		synchronized(gpsListeners) {
			listeners = new PlatformListener[gpsListeners.size()];
			for (int i = 0; i < gpsListeners.size(); i++) {
				listeners[i] = gpsListeners.elementAt(i);
			}
		}
		if (Log.debugEnabled(Log.GPS)) {
			String thread = Thread.currentThread().getName();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < listeners.length; i++) {
				sb.append(" ").append(listeners[i].getClass().getName());
			}
			Log.debug(Log.GPS, thread + ": notifying " + listeners.length + " GPSListeners:" + sb.toString() + "\n\t"
			        + position);
		}
		// Only RuntimeException is caught per listener, so one failing listener does not stop the
		// others from being notified.
		for (int i = 0; i < listeners.length; i++) {
			PlatformListener listener = listeners[i];
			try {
				listener.onEvent(position);
			} catch (RuntimeException e) {
				Log.error(Log.GPS, "error in gpsEvent of " + listener.getClass().getName() + ": ", e);
			}
		}
	}

	private int publishCount = 0;
	/**
	 * Indexed by the clamped satellite count 0..12; averaging runs only in debug for devices with
	 * model class 0, and each bucket is logged once, when it reaches 100 samples.
	 */
	private float[] epeSums = new float[13];
	private int[] epeCounts = new int[13];

	/**
	 * Writes, as attributes of one element, the nine fields that setPositionDevice reads back;
	 * nothing is written for an unfixed or unstable position or when serialize returns null.
	 */
	private void saveLastKnownPosition() {
		if (position.isFixed() && position.isStableFix()) {
			LocationFix posTemp = position;
			XmlElement root = new XmlElement("location");
			root.setAttribute("timestamp", String.valueOf(posTemp.timeMillis));
			root.setAttribute("positionValid", String.valueOf(posTemp.hasFix));
			root.setAttribute("headingValid", String.valueOf(posTemp.hasHeading));
			root.setAttribute("lat", String.valueOf(posTemp.latitudeE6));
			root.setAttribute("lon", String.valueOf(posTemp.longitudeE6));
			root.setAttribute("altitude", String.valueOf(posTemp.altitude));
			root.setAttribute("speed", String.valueOf(posTemp.speedCmPerS));
			root.setAttribute("dir", String.valueOf(posTemp.heading));
			root.setAttribute("epe", String.valueOf(posTemp.accuracy));
			String value = XmlParser.serialize(root);
			if (value != null) {
				lastKnownStore.setString("last.known.pos", value);
			}
		}
	}

	/**
	 * Maps the device track name to an EPE correction class; 0 means no correction, and two
	 * different names share class 2.
	 */
	private static int getPhoneModelClass(String model) {
		int phoneModel;
		if (model.equals("blackberry9700") || model.equals("blackberry8900") || model.equals("blackberry8530")) {
			phoneModel = 1;
		} else if (model.equals("blackberry9650")) {
			phoneModel = 2;
		} else if (model.equals("passion")) {
			phoneModel = 3;
		} else if (model.equals("SCH-I500")) {
			phoneModel = 4;
		} else if (model.equals("SPH-D700")) {
			phoneModel = 5;
		} else if (model.equals("blackberry9630")) {
			phoneModel = 2;
		} else {
			phoneModel = 0;
		}
		return phoneModel;
	}

	private static boolean isZeroLength(RouteLink link) {
		// Zero length means both ends have equal coordinates, with (startLatitude, endLongitude)
		// paired against (startLatitudeEnd, endLatitude).
		return link.endLongitude == link.endLatitude && link.startLatitude == link.startLatitudeEnd;
	}

	static int getEdgeCost(RouteLink link) {
		// A zero-length edge takes the following edge's heading when one exists; otherwise its own
		// heading is used.
		return isZeroLength(link) && link.nextLink != null ? link.nextLink.heading : link.heading;
	}

	/**
	 * Flat approximation: the longitude difference is scaled by the cosine of latA and the degree
	 * distance is converted using the equatorial radius; for example, 0.001° of latitude gives
	 * about 111.3 m.
	 */
	public static double distanceMeters(double latA, double lonA, double latB, double lonB) {
		double x = Math.abs(latA - latB);
		double y = Math.abs(lonA - lonB);
		double cosOfA = Math.cos(latA / 180 * Math.PI);
		double dist = Math.sqrt(x * x + y * (cosOfA * cosOfA * y));
		final double DEGREE_TO_RADIAN = Math.PI / 180.0;
		final double EQUATORIAL_RADIUS_METERS = 6378137;
		return dist * DEGREE_TO_RADIAN * EQUATORIAL_RADIUS_METERS;
	}

	private static double bearingDegrees(double latFrom, double lonFrom, double latTo, double lonTo) {
		// atan2 gives an angle counterclockwise from east, and 450 minus it in degrees turns that
		// into a clockwise bearing from north, reduced to at most 360. Due east gives 450 − 0 →
		// 90, due south 450 + 90 → 180, and due north 450 − 90 = 360 stays 360.
		double bearing = 450
		        - Math.atan2(latTo - latFrom, Math.abs(Math.cos(latFrom * (Math.PI / 180))) * (lonTo - lonFrom))
		        / (Math.PI / 180);
		while (bearing > 360) {
			bearing -= 360;
		}
		return bearing;
	}

	private static double headingDelta(double heading1, double heading2) {
		// Gives a value in (−180, 180] for headings in 0..360; for example, 10 and 350 give 540 +
		// 10 − 350 = 200 and 180 − 200 = −20. Callers use only the absolute value.
		double result = 540 + heading1 - heading2;
		while (result - 360 >= 0) {
			result -= 360;
		}
		return 180 - result;
	}

	// ============================================================
	protected double latitude, longitude;	//raw position
	/**
	 * Cosine of the last filtered latitude, set for each fix and used to scale longitudes into
	 * metres during matching.
	 */
	private double cosLatitude;

	/**
	 * accuracy is filled from sensorInfo.altitude and published as position.altitude.
	 */
	private float accuracy, speed;	// other raw data
	/**
	 * Restored into accuracy whenever a fix is pinned.
	 */
	private float previousAccuracy;			// value at last anchor
	private boolean initialized;	// true if first fix seen
	protected long fixTime;

	// filter state
	protected double anchorLatitude;
	protected double anchorLongitude;
	protected float anchorHeading;
	protected boolean anchorHasHeading;
	protected boolean pinned;
	protected boolean fixPending; // true if filter has state not yet put into public variables

	// data from previous fix
	protected double prevLatitude;
	protected double turnRate; // 0 if last fix was pinned
	protected double prevLongitude;
	protected double prevSpeed;
	protected double prevHeading;
	protected boolean prevHasHeading;
	protected long prevFixTime;
	protected float moveDistance; // distance from last fix
	protected double prevBearing; // bearing based on last two fixes

	// filtered fix
	protected float heading;
	protected boolean hasHeading;
	protected float horizEpe;

	// derived quantities
	protected double headingChange;

	private static final double KPH_TO_MS = 0.277777778;

	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final double ACCURACY_THRESHOLD = 50; // positions with a larger error are treated as network positions
	private static final long NETWORK_MAPMATCH_INTERVAL = 10 * MINUTE; // network positions are ignored within this time after a match
	private static final double SLOW_MOVEMENT = 0.01; // distance below which no movement is assumed

	// ============================================================
	// enhanced intelligent pinning
	// ============================================================

	private static final double UNPIN_SPEED = 2.5; // speed to keep the current heading when unpinned

	private static final double PIN_SPEED = 4.5; // speed from which no pinning takes place

	private static final double PIN_ANCHOR_DISTANCE = 5; // distance between previous fix and anchor for a valid heading
	private static final double PIN_BEARING_DIFFERENCE = 20; // angle between anchor heading and heading, degrees
	private static final double BEARING_TWEEN_BEARINGS = 50; // angle between heading and bearing from the previous fix, degrees
	private static final double BEARING_TWEEN_DIFFERENCE = 65; // angle between heading and bearing from the anchor, degrees
	private static final double SPEED_DIFFERENCE = 10; // allowable difference between reported speed and speed
	// computed from two positions, m/s

	// ============================================================
	protected final synchronized void onSensorUpdate(final SensorInfo sensorInfo) {
		// The whole handler is synchronized on the provider, and the outer finally adds every
		// call's elapsed time to the handle statistics even if processing fails; startMillis holds
		// nanoTime, and dividing by 1000000 gives monotonic ms.
		long startMillis = System.nanoTime();
		try {
			long time = startMillis / 1000000;
			// Overwriting realTime with monotonic ms keeps every filter time difference on one
			// clock.
			sensorInfo.realTime = time;
			if (!positionDevice.isLive()) {
				positionFilter.logFix(sensorInfo);
			}

			long realTime = System.currentTimeMillis();
			statusCallback.onError("Guidance.Position.sensorUpdated");
			try {
				if (Log.POSITION.debugEnabled()) {
					Log.POSITION.debug("sensorUpdated " + new Date(realTime) + " " + time
					        + " -------------------------------------------------");
					Log.POSITION.debug("sensorInfo = " + formatSensor(sensorInfo));
				}
				// NaN inputs are replaced: altitude and speed by 0, heading by 0 with hasHeading
				// false, and EPE by 3000, which makes the fix count as a network fix (above 50).
				if (Float.isNaN(sensorInfo.altitude)) {
					sensorInfo.altitude = 0;
				}
				if (Float.isNaN(sensorInfo.speed)) {
					sensorInfo.speed = 0;
				}
				if (Float.isNaN(sensorInfo.heading)) {
					sensorInfo.hasHeading = false;
					sensorInfo.heading = 0;
				}
				if (Float.isNaN(sensorInfo.horizEpe)) {
					sensorInfo.horizEpe = 3000;
				}
				// Clamping to 0..12 keeps every EPE table index in range.
				if (sensorInfo.numSats < 0) {
					sensorInfo.numSats = 0;
				}
				if (sensorInfo.numSats > 12) {
					sensorInfo.numSats = 12;
				}

				// EPE adjust
				int positionModelClass = getPhoneModelClass(positionDevice.getTrackName());
				if (positionModelClass == 2) {
					sensorInfo.horizEpe /= EPE_DIVISORS_INT[sensorInfo.numSats];
				} else if (positionModelClass == 3) {
					sensorInfo.horizEpe /= EPE_DIVISORS_A[sensorInfo.numSats];
				} else if (positionModelClass == 4) {
					sensorInfo.horizEpe /= EPE_DIVISORS_B[sensorInfo.numSats];
				} else if (positionModelClass == 5) {
					// Adds 2 m per second since the last fix, minus one second, capped at 10; a 4
					// s gap adds (4 − 1) × 2 = 6, and a gap under 1 s truncates to 0 and subtracts
					// 2.
					sensorInfo.horizEpe = sensorInfo.horizEpe / EPE_DIVISORS_C[sensorInfo.numSats]
					        + Math.min(10, ((sensorInfo.realTime - fixTime) / 1000 - 1) * 2);
				} else if (positionModelClass == 0) {
					if (Log.debugEnabled(Log.GPS)) {
						epeSums[sensorInfo.numSats] += sensorInfo.horizEpe;
						epeCounts[sensorInfo.numSats]++;
						if (epeCounts[sensorInfo.numSats] == 100) {
							Log.debug(Log.GPS, "GPSProvider avgEPE[" + sensorInfo.numSats + "]="
							        + epeSums[sensorInfo.numSats] / epeCounts[sensorInfo.numSats]);
						}
					}
				}
				if (Log.POSITION.debugEnabled()) {
					Log.POSITION.debug("adjusted = " + formatSensor(sensorInfo));
				}

				EdgeMatcher snapshot = route.getSnapshot();

				// ---- determine position provider state

				boolean cellTower = sensorInfo.horizEpe > ACCURACY_THRESHOLD;
				// A fix with EPE above 50 m is a network fix; jitter applies only to non-playback
				// sources and rejects reported speeds above 100 m/s.
				boolean jitter = !positionDevice.isPlayback() && sensorInfo.speed > 100;

				if (Log.POSITION.debugEnabled()) {
					Log.POSITION.debug("isNetwork = " + cellTower + ", hasRoute = " + snapshot.hasGraph() + ", timeDiff = " + (time
					        - lastMatchedTime) + " ms");
				}
				// ---- cell tower position, matched recently and has route detail
				if (cellTower && time - lastMatchedTime <= NETWORK_MAPMATCH_INTERVAL && snapshot.hasGraph()) {
					// A network fix is dropped only when a match happened within the last 10
					// minutes and a graph exists; otherwise it continues unfiltered.
					Log.POSITION.debug("ignoreNetwork");
				} else if (jitter) {
					Log.POSITION.debug("ignoreUnreasonable " + sensorInfo.summary());
				} else {
					// shift positions inside the China bounding box
					if (sensorInfo.latitude > 49.235295 || sensorInfo.latitude < 25.461792 || sensorInfo.longitude < 99.228156
					        || sensorInfo.longitude > 123.156738) {
						Log.POSITION.fine("no need to shift");
					} else {
						// The first comma-separated value is read as latitude and the second as
						// longitude; a zero result, or one outside the wider second box, leaves
						// the fix unchanged.
						String str = Platform.getApi(CoordinateFormatter.class).formatCoordinate(sensorInfo.longitude,
					        sensorInfo.latitude, (int) sensorInfo.altitude);
						if (str.equals("0.0,0.0") || str.equals("0,0")) {
							Log.POSITION.warn("shifting failed " + formatSensor(sensorInfo));
						} else {
							double oldLatitude = Double.parseDouble(str.split(",")[0]);
							double oldLongitude = Double.parseDouble(str.split(",")[1]);
							if (oldLatitude > 53.55 || oldLatitude < 3.8667 || oldLongitude < 73.6667 || oldLongitude > 135.0417) {
								Log.POSITION.fine("shifted outside China, ignore");
							} else {
								sensorInfo.latitude = oldLatitude;
								sensorInfo.longitude = oldLongitude;
								Log.POSITION.fine("shifted = " + formatSensor(sensorInfo));
							}
						}
					}

					// Only non-network fixes go through pinning; the first one after initialized
					// was cleared seeds all state from itself, so its distances are zero.
					if (!cellTower) {
						if (!initialized) {
							// for first fix seen, initialize all stored values
							anchorLatitude = sensorInfo.latitude;
							anchorLongitude = sensorInfo.longitude;
							previousAccuracy = sensorInfo.altitude;
							initialized = true;
							anchorHeading = sensorInfo.heading; // known heading at time of last pin
							anchorHasHeading = sensorInfo.hasHeading; // whether anchor heading is known
							prevLatitude = sensorInfo.latitude; // current GPS fix, for turn rate reference
							prevLongitude = sensorInfo.longitude; // current GPS fix, for turn rate reference
							prevHeading = sensorInfo.heading; // heading of previous fix
							prevHasHeading = sensorInfo.hasHeading; // validity of previous fix
							turnRate = 0; // no turn yet
							prevSpeed = sensorInfo.speed; // speed at previous fix
							prevFixTime = sensorInfo.realTime; // time of previous fix
							fixPending = false; // filter was not run yet
						}

						// Distance from the previous raw fix, not from the anchor.
						moveDistance = (float) distanceMeters(sensorInfo.latitude, sensorInfo.longitude, prevLatitude,
						        prevLongitude);
						// copy in values
						latitude = sensorInfo.latitude;
						longitude = sensorInfo.longitude;
						accuracy = sensorInfo.altitude;
						speed = sensorInfo.speed;
						this.heading = sensorInfo.heading;
						this.hasHeading = sensorInfo.hasHeading;
						fixTime = sensorInfo.realTime;
						this.horizEpe = sensorInfo.horizEpe;

						// ---- compute filtering parameters
						distanceFromLast = distanceMeters(anchorLatitude, anchorLongitude, latitude, longitude);
						hasMoved = distanceFromLast > SLOW_MOVEMENT;
						// When the fix has not moved, bearingFromLast keeps its old value; the
						// same holds for prevBearing below.
						if (hasMoved) {
							// compute bearing from last anchor to this fix
							bearingFromLast = bearingDegrees(anchorLatitude, anchorLongitude, latitude, longitude);
						}
						moving = moveDistance > SLOW_MOVEMENT;

						if (moving) {
							// compute actual bearing from last fix
							prevBearing = bearingDegrees(prevLatitude, prevLongitude, latitude, longitude);
						}

						// compute actual speed since last fix
						timeDiff = fixTime - prevFixTime;
						// In m/s; for example, 30 m over 2000 ms gives 15. On the seeding fix, 0 m
						// over 0 ms gives NaN, which fails the speed check below.
						averageSpeed = moveDistance * 1000.0 / timeDiff;

						// compute change of heading since last fix
						headingChange = prevHasHeading ? heading - prevHeading : 0;

						// Starts true and ANDs in each check, so any single failing check makes
						// the heading invalid.
						headingValid = true;

						// it's defined as "known" by the hardware
						headingValid &= hasHeading;

						// it is consistent with the direction of movement since the last fix
						headingValid &= Math.abs(headingDelta(this.heading, prevBearing)) < BEARING_TWEEN_BEARINGS;

						// it is consistent with the direction from the anchor
						headingValid &= Math.abs(headingDelta(this.heading, bearingFromLast)) < BEARING_TWEEN_DIFFERENCE;

						// the reported speed is consistent with the distance between fixes
						headingValid &= Math.abs(speed - averageSpeed) < SPEED_DIFFERENCE;

						// it is consistent with the last known heading
						headingValid &= !anchorHasHeading ||	Math.abs(headingDelta(this.heading, anchorHeading)) < PIN_BEARING_DIFFERENCE;

						// the previous fix is close to the anchor
						headingValid &= distanceMeters(prevLatitude, prevLongitude, anchorLatitude, anchorLongitude) < PIN_ANCHOR_DISTANCE;

						// ---- determine if pinned

						// assume pin conditions until one of them is false
						pinned = true;

						// movement is slow
						pinned &= !(speed >= PIN_SPEED);

						// not moved further from the anchor than the accuracy allows
						pinned &= !(distanceFromLast > 20.0F + horizEpe);

						// heading is not valid
						pinned &= !headingValid;

						// Pinned only when all three hold: speed under 4.5 m/s, within 20 m + EPE
						// of the anchor, and no valid heading; for example, 1 m/s at 12 m from the
						// anchor with EPE 5 pins, since 12 < 25.
						if (pinned) {
							// pin position at existing location

							latitude = anchorLatitude;
							longitude = anchorLongitude;
							accuracy = previousAccuracy;
							this.heading = anchorHeading;
							this.hasHeading = anchorHasHeading;
							speed = 0; // not changing

							if (Log.PINNING.debugEnabled()) {
								Log.PINNING.debug("pinned = " + formatPosition(latitude, longitude, horizEpe, speed, hasHeading,
								        heading));
							}
						} else {
							// An unpinned fix becomes the new anchor; the anchor heading is
							// renewed only at 2.5 m/s or more with a hardware heading, and
							// otherwise the heading is held and speed is set to 0.
							anchorLatitude = latitude;
							anchorLongitude = longitude;
							previousAccuracy = accuracy;

							// reset filter for unpinned position
							if (speed >= UNPIN_SPEED && hasHeading) {
								// moving, reference heading = current heading
								anchorHeading = this.heading;
								anchorHasHeading = hasHeading;
								if (Log.PINNING.debugEnabled()) {
									Log.PINNING.debug("unpinned = " + formatPosition(latitude, longitude, horizEpe, speed, hasHeading,
									        heading));
								}
							} else {
								// stationary, keep anchor heading
								anchorHasHeading = false;
								this.heading = anchorHeading;
								hasHeading = false;
								speed = 0; // stationary
								if (Log.PINNING.debugEnabled()) {
									Log.PINNING.debug("heading pinned = " + formatPosition(latitude, longitude, horizEpe, speed,
									        hasHeading, heading));
								}
							}
						}

						// ---- set up for next fix
						cosLatitude = Math.cos(latitude * (Math.PI / 180));

						// The previous-fix values take the raw reading rather than the pinned
						// output, so the next moveDistance and headingChange measure raw movement.
						prevLatitude = sensorInfo.latitude;
						prevLongitude = sensorInfo.longitude;
						prevHeading = sensorInfo.heading;
						prevHasHeading = sensorInfo.hasHeading;
						// A pinned fix records no turn.
						turnRate = pinned ? 0 : headingChange;
						prevSpeed = sensorInfo.speed;
						prevFixTime = sensorInfo.realTime;
						fixPending = true;
						// ---- end of filtering

					} else {
						// no filtering
						fixTime = sensorInfo.realTime;
						// Network fixes bypass the filter and leave the anchor and previous-fix
						// state untouched.
						latitude = sensorInfo.latitude;
						longitude = sensorInfo.longitude;
						cosLatitude = Math.cos(sensorInfo.latitude * (Math.PI / 180));
						accuracy = sensorInfo.altitude;
						speed = sensorInfo.speed;
						this.heading = sensorInfo.heading;
						this.hasHeading = sensorInfo.hasHeading;
						this.horizEpe = sensorInfo.horizEpe;
						Log.PINNING.debug("network, no pinning = " + formatPosition(latitude, longitude, horizEpe, speed, hasHeading,
						        heading));
					}

					// Matching needs a filtered fix and a graph; position.rough is cleared because
					// the result came from map matching.
					if (!cellTower && snapshot.hasGraph()) {
						Log.POSITION.debug("map-matching");

						mapMatch(snapshot);

						position.rough = false;
						position.timeMillis = realTime;
						position.fixed = time;
						lastMatchedTime = time;
					} else {
						// lastMatchedTime also advances for a filtered fix without a graph, but
						// not for a network fix.
						if (!cellTower) {
							Log.POSITION.debug("network, not map-matching");
							lastMatchedTime = time;
						} else {
							Log.POSITION.debug("no route, not map-matching");
						}

						// ---- produce provisional results
						mappedLat = latitude;
						mappedLon = longitude;
						mappedHeading = heading;
						position.rough = cellTower;
						position.timeMillis = realTime;
						position.fixed = time;
					}

					if (Log.POSITION.debugEnabled()) {
						String posStr = formatPosition(mappedLat, mappedLon, speed, horizEpe, hasHeading, heading);
						Log.POSITION.debug("publish sensor = " + posStr);
					}
					position.pulse = false;
					position.extrapolated = false;
					position.index = positionCount;

					// ---- build output LocationFix
					position.hasFix = true;
					position.hasHeading = this.hasHeading;
					// Degrees to millionths by truncation; for example, 37.1234567 gives 37123456.
					position.latitudeE6 = (int) (mappedLat * 1E06);
					position.longitudeE6 = (int) (mappedLon * 1E06);
					// The altitude field is filled from accuracy, which came from the sensor's
					// altitude.
					position.altitude = (int) (accuracy);
					gpsSpeed = speed;
					position.speedCmPerS = (int) (gpsSpeed * 100);

					position.heading = (int) (mappedHeading);
					position.accuracy = (int) (this.horizEpe);

					// state produced by matching is updated here
					position.route = onRoute;
					hasRouteMatch = matchedEdge != null;
					position.road = hasRouteMatch;

					// ---- update match state
					RouteLink edge;
					// Without a match, the previous gpsEdge is reused, or, if there is none, the
					// graph's edge at index auxEdgeCount.
					if (hasRouteMatch) {
						edge = matchedEdge;
					} else {
						edge = gpsEdge;
						Route2 route = snapshot.activeGraph();
						if (edge == null && route != null) {
							edge = route.edges[route.auxEdgeCount];
						}
					}
					updateMatchState(snapshot, edge);

					if (matchedEdge == null) {
						position.edgeProgress = 0;
						position.edgeDistance = 0;
						position.geometryId = 0;
					} else {
						// edgeProgress is the metres from the mapped point to the edge end and
						// edgeDistance the remainder of the length.
						position.edgeProgress = positionAlongEdge(matchedEdge, mappedLat, mappedLon);
						position.edgeDistance = matchedEdge.length - position.edgeProgress;
						position.geometryId = (int) (edgeOffset);
					}

					// Without a route match but with an edge, all three fields get the truncated
					// distance from the mapped point to that edge's first point.
					if (!hasRouteMatch && edge != null) {
						int distToA = (int) distanceMeters(mappedLat, mappedLon, edge.startLatitude * MAP_UNITS_TO_DEGREES,
						        edge.endLongitude * MAP_UNITS_TO_DEGREES);
						position.geometryId = distToA;
						position.edgeDistance = distToA;
						position.edgeProgress = distToA;
					}

					// Exceptions here, including the 0,0 rejection in publishPosition, are printed
					// and the update is not delivered.
					publishPosition();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				statusCallback.onComplete();
			}
		} finally {
			long stopMillis = System.nanoTime();
			long elapsedMillis = (stopMillis - startMillis) / 1000000;
			handleCount++;
			handleTimeSum += elapsedMillis;
			handleTimeSquareSum += elapsedMillis * elapsedMillis;
		}

	}

	// ============================================================

	/**
	 * Matches the filtered position against the edges of the active graph. If an appropriate edge is found, sets
	 * matchedEdge and mappedLat/mappedLon to the projection onto it, else keeps the filtered position as
	 * mappedLat/mappedLon.
	 */
	private void mapMatch(EdgeMatcher snapshot) {
		// Called only from onSensorUpdate, and only with a snapshot that has a graph.
		statusCallback.onError("Guidance.Position.mapmatch");
		try {
			Route2 route = snapshot.activeGraph();
			penaltyEdges = new HashMap<RouteLink, Integer>();

			// Built only when the latest event was a match rather than an extrapolation step. It
			// walks nextLink from matchedEdge until more than 300 m is summed or an edge with a
			// maneuver is included; lengths 120, 150 and 80 stop after the third edge (350 > 300).
			if (lastMatchedTime > lastExtrapolatedTime) {
				RouteLink maybeCurrentEdge = matchedEdge;
				int threshold = 0;
				while (maybeCurrentEdge != null) {
					penaltyEdges.put(maybeCurrentEdge, 10);
					int length = maybeCurrentEdge.length;
					threshold += length;
					if (threshold > 300) {
						break;
					} else if (maybeCurrentEdge.maneuver != null) {
						break;
					}
					maybeCurrentEdge = maybeCurrentEdge.nextLink;
				}
			}

			candidateEdges = new ArrayList<ScoredCandidate>();
			// Every graph edge within 200 m (squared, 40000) of the filtered fix becomes a
			// candidate; after sorting, the first one is taken as the best.
			for (int auxEdgeIndex = 0; auxEdgeIndex < route.edges.length; auxEdgeIndex++) {
				RouteLink auxLink = route.edges[auxEdgeIndex];
				double guess = squaredDistanceToEdge(latitude, longitude, auxLink);
				boolean closeEnough = guess < 200 * 200;
				if (closeEnough) {
					candidateEdges.add(new ScoredCandidate(this, auxLink));
				}
			}

			Collections.sort(candidateEdges);

			// When nothing qualifies, an existing matchedEdge is kept but onRoute becomes false
			// and the output falls back to the filtered position; with no previous match, the
			// graph's edge at auxEdgeCount is used.
			if (candidateEdges.isEmpty()
			        || candidateEdges.get(0).isAboveThreshold()) {
				// no matching edge
				if (matchedEdge == null) {
					matchedEdge = route.edges[route.auxEdgeCount];
					matchSnapshot = snapshot;
				}
				onRoute = false;

				mappedLat = latitude;
				mappedLon = longitude;
				mappedHeading = this.heading;

				edgeOffset = 0;
			} else {
				matchedEdge = candidateEdges.get(0).node;
				matchSnapshot = snapshot;

				onRoute = matchedEdge.isMainOrDestination();

				// project the position onto the edge, in metres
				double longitudeM = longitude * METERS_PER_DEGREE * cosLatitude;
				double startLonM = matchedEdge.endLongitude * METERS_PER_MAP_UNIT * cosLatitude;
				double startLatM = matchedEdge.startLatitude * METERS_PER_MAP_UNIT;
				double endLonM = matchedEdge.endLatitude * METERS_PER_MAP_UNIT * cosLatitude;
				double endLatM = matchedEdge.startLatitudeEnd * METERS_PER_MAP_UNIT;

				double edgeLonM = endLonM - startLonM;
				double edgeLatM = endLatM - startLatM;

				double w = edgeLonM * edgeLonM + edgeLatM * edgeLatM;
				double u = (latitude * METERS_PER_DEGREE - startLatM) * edgeLatM + (longitudeM - startLonM) * edgeLonM;

				// A degenerate edge (w = 0) projects onto its first point.
				double r = (w == 0 ? 0 : u / w);

				if (r < 0) {
					mappedLat = matchedEdge.startLatitude * MAP_UNITS_TO_DEGREES;
					mappedLon = matchedEdge.endLongitude * MAP_UNITS_TO_DEGREES;
					edgeOffset = matchedEdge.length;
				} else if (r > 1) {
					mappedLat = matchedEdge.startLatitudeEnd * MAP_UNITS_TO_DEGREES;
					mappedLon = matchedEdge.endLatitude * MAP_UNITS_TO_DEGREES;
					edgeOffset = 0;
				} else {
					// interpolate
					mappedLat = (matchedEdge.startLatitudeEnd * r + (1 - r) * matchedEdge.startLatitude) * MAP_UNITS_TO_DEGREES;
					mappedLon = (matchedEdge.endLatitude * r + (1 - r) * matchedEdge.endLongitude) * MAP_UNITS_TO_DEGREES;
					edgeOffset = (1 - r) * matchedEdge.length;
				}

				mappedHeading = getEdgeCost(matchedEdge);
			}
		} finally {
			statusCallback.onComplete();
		}
	}

	// ============================================================

	/**
	 * Return the square of the distance in metres from latitude, longitude to edge.
	 */
	private double squaredDistanceToEdge(double latitude, double longitude, RouteLink edge) {
		// Same metre plane as mapMatch: before the first point or past the second, the distance is
		// to that endpoint; otherwise the squared cross product over the squared length gives the
		// perpendicular distance squared. For an edge from (0,0) to (100,0) and the point (50,30),
		// u = −3000, and 9000000 / 10000 = 900, or 30 m.
		double longitudeM = METERS_PER_DEGREE * longitude * cosLatitude;
		double latitudeM = METERS_PER_DEGREE * latitude;

		double startLonM = edge.endLongitude * METERS_PER_MAP_UNIT * cosLatitude;
		double startLatM = edge.startLatitude * METERS_PER_MAP_UNIT;
		double endLonM = edge.endLatitude * METERS_PER_MAP_UNIT * cosLatitude;
		double endLatM = edge.startLatitudeEnd * METERS_PER_MAP_UNIT;

		double edgeLonM = endLonM - startLonM;
		double edgeLatM = endLatM - startLatM;

		double w = edgeLonM * edgeLonM + edgeLatM * edgeLatM;

		double fromStartLonM = longitudeM - startLonM;
		double fromStartLatM = latitudeM - startLatM;
		double toEndLonM = endLonM - longitudeM;
		double toEndLatM = endLatM - latitudeM;
		double scp = fromStartLonM * edgeLonM + fromStartLatM * edgeLatM;

		if (scp <= 0) {
			return fromStartLonM * fromStartLonM + fromStartLatM * fromStartLatM;
		} else if (scp > w) {
			return toEndLonM * toEndLonM + toEndLatM * toEndLatM;
		} else {
			double u = fromStartLonM * edgeLatM - fromStartLatM * edgeLonM;
			return u * u / w;
		}
	}

	/**
	 * Return the number of metres from lat,lon to the end of the edge.
	 */
	private static int positionAlongEdge(RouteLink edge, double lat, double lon) {
		// Interpolates along whichever axis the edge spans more; for latitudes 10.000 to 10.002 on
		// a 220 m edge with the point at 10.0005, it gives (0.0015 / 0.002) × 220 = 165. A point
		// off the edge can yield a value below 0 or above the length.
		double latA = edge.startLatitude * MAP_UNITS_TO_DEGREES;
		double lonA = edge.endLongitude * MAP_UNITS_TO_DEGREES;
		double latB = edge.startLatitudeEnd * MAP_UNITS_TO_DEGREES;
		double lonB = edge.endLatitude * MAP_UNITS_TO_DEGREES;

		if (edge.endLongitude == edge.endLatitude && edge.startLatitude == edge.startLatitudeEnd) {
			// zero-length edge
			return 0;
		} else if (Math.abs(latB - latA) > Math.abs(lonB - lonA)) {
			// measure using latitude mostly
			return (int) (((latB - lat) / (latB - latA)) * edge.length);
		} else {
			// measure using longitude mostly
			return (int) (((lonB - lon) / (lonB - lonA)) * edge.length);
		}
	}

	// ============================================================
	private void logMatcherState() {
		// Logs only when position debugging is on, so the formatting cost is skipped otherwise.
		if (Log.POSITION.debugEnabled()) {
			Log.POSITION.debug("map matcher state: matchedEdge = " + formatEdge(matchedEdge));
			Log.POSITION.debug("map matcher state: extrapolationEdge = " + formatEdge(extrapolationEdge));
			Log.POSITION.debug("map matcher state: gpsEdge = " + formatEdge(gpsEdge));
			Log.POSITION.debug("map matcher state: extrapolationSpeed = " + extrapolationSpeed + " m/s" + ", distance = "
			        + distanceToEdgeEnd + " m");
			Log.POSITION.debug("map matcher state: onRoute = " + onRoute + ", onRoad = " + this.hasRouteMatch);
			Log.POSITION.debug("map matcher state: " + mappedLat + "," + mappedLon + ", " + gpsSpeed);
		}
	}

	// ============================================================
	private static String formatPosition(double lat, double lon, double speed, double epe, boolean hasHeading,
	        double heading) {
		// The pattern prints latitude, longitude, epe, heading with an invalid marker, and then
		// speed last.
		return String.format("%f,%f (+/- %.1f m), %.1f\u00b0%s, %.2f m/s", lat, lon, epe, heading, (hasHeading ? ""
		        : "(invalid)"), speed);
	}

	private static String formatSensor(SensorInfo sensormInfo) {
		return formatPosition(sensormInfo.latitude, sensormInfo.longitude, sensormInfo.speed, sensormInfo.horizEpe,
		        sensormInfo.hasHeading, sensormInfo.heading);
	}

	private static String formatEdge(RouteLink edge) {
		String str;
		if (edge == null) {
			str = "null";
		} else {
			StringBuilder sb = new StringBuilder();
			// The label is main for main or destination edges, cross for cross streets and corr
			// for anything else, with -zero appended for zero-length edges.
			sb.append("#").append(edge.id).append("-").append((edge.isMainOrDestination() ? "main" : edge.crossStreet ? "cross" : "corr"))
			        .append(isZeroLength(edge) ? "-zero" : "").append(" '").append(edge.name).append("' (").append(edge.length)
			        .append(" m -> ").append(getEdgeCost(edge)).append(", eme = ");
			int eme;
			// A display value chosen by linkClass: 55 for classes 0 and 1, 45 for 2, 35 for 3, 25
			// for 4, 15 for 5 and 6, and 35 for any other class.
			switch (edge.linkClass) {
				case 0:
					eme = 55;
					break;
				case 1:
					eme = 55;
					break;
				case 2:
					eme = 45;
					break;
				case 3:
					eme = 35;
					break;
				case 4:
					eme = 25;
					break;
				case 5:
					eme = 15;
					break;
				case 6:
					eme = 15;
					break;
				default:
					eme = 35;
					break;
			}
			sb.append(eme).append(")");
			str = sb.toString();
		}
		return str;
	}
}
