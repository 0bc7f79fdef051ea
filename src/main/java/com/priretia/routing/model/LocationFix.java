package com.priretia.routing.model;

import com.priretia.route.RouteLink;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single location fix, optionally matched to route edges.
 *
 * <h3>Unit conventions</h3>
 * <ul>
 *   <li>Coordinates: 1&nbsp;E-6 degrees, stored as {@code int}.
 *       Divide by {@link #FIXED_PRECISION} for floating-point.</li>
 *   <li>Speed: cm/s internally; {@link #speedKmh()} converts to km/h.</li>
 *   <li>Heading: degrees.</li>
 *   <li>Altitude: metres.</li>
 *   <li>Accuracy: metres.</li>
 * </ul>
 */
public final class LocationFix {

	// ── Fix-state flags ──────────────────────────────────────────────────────

	/** {@code true} for a pulse fix; a pulse fix is never a valid fix. */
	public boolean pulse;

	/** {@code true} if the fix was extrapolated. */
	public boolean extrapolated;

	/** {@code true} for a rough fix. */
	public boolean rough;

	/** Not copied by the copy constructor and not part of equality. */
	public long fixed;

	/** Shown as {@code +Route}; defaults to {@code true}. */
	public boolean route = true;

	/** Shown as {@code +Road}. */
	public boolean road;

	/** {@code true} if latitude / longitude fields are populated. */
	public boolean hasFix;

	/** {@code true} if the heading field is populated. */
	public boolean hasHeading;

	// ── Coordinate ───────────────────────────────────────────────────────────

	/** Latitude in E-6 degrees (1 unit = 1×10⁻⁶ deg). */
	public int latitudeE6;

	/** Longitude in E-6 degrees. */
	public int longitudeE6;

	// ── Navigation state ─────────────────────────────────────────────────────

	/** Altitude in metres. */
	public int altitude;

	/** Ground speed in centimetres per second. */
	public int speedCmPerS;

	/** Heading in degrees. */
	public int heading;

	/** Accuracy in metres. */
	public int accuracy;

	/** Timestamp of this fix in milliseconds. */
	public long timeMillis;

	// ── Map-matching state ───────────────────────────────────────────────────

	/** The edge this fix has been matched to, or {@code null}. */
	public RouteLink edge;

	/** The previous edge, or {@code null}. */
	public RouteLink prevEdge;

	/** Shown as {@code +X} on the edge line. */
	public boolean crossing;

	/** First edge value in metres. */
	public int edgeDistance;

	/** Second edge value in metres. */
	public int edgeProgress;

	/** Third value shown on the edge line of {@link #toString()}. */
	public int geometryId;

	/** Sequence number of this fix. */
	public int index;

	/** Additional flag; copied and not part of equality. */
	public boolean flagged;

	/** The {@link EdgeMatcher} for the matched edge. */
	public EdgeMatcher matcher;

	/** Secondary matcher. */
	public EdgeMatcher secondaryMatcher;

	// ── Scale constants ───────────────────────────────────────────────────────

	/** Coordinate fixed-point scale: divide by this to get decimal degrees. */
	public static final int FIXED_PRECISION = 1_000_000;

	// ── Construction ─────────────────────────────────────────────────────────

	/** Creates an empty fix with all defaults. */
	public LocationFix() { }

	/**
	 * Copy constructor. Shallow-copies object references; copies every
	 * field except {@link #fixed}.
	 *
	 * @param other fix to copy
	 */
	public LocationFix(LocationFix other) {
		// The fixed field is not copied, so a copy always starts with fixed at 0. Edges and
		// matchers are shared with the source, not duplicated.
		this.pulse     = other.pulse;
		this.index     = other.index;
		this.timeMillis = other.timeMillis;
		this.hasFix    = other.hasFix;
		this.hasHeading = other.hasHeading;
		this.latitudeE6  = other.latitudeE6;
		this.longitudeE6 = other.longitudeE6;
		this.altitude   = other.altitude;
		this.speedCmPerS = other.speedCmPerS;
		this.heading    = other.heading;
		this.accuracy   = other.accuracy;
		this.rough      = other.rough;
		this.extrapolated = other.extrapolated;
		this.route      = other.route;
		this.road       = other.road;
		this.matcher    = other.matcher;
		this.secondaryMatcher = other.secondaryMatcher;
		this.edge       = other.edge;
		this.prevEdge   = other.prevEdge;
		this.crossing   = other.crossing;
		this.edgeDistance = other.edgeDistance;
		this.edgeProgress = other.edgeProgress;
		this.geometryId = other.geometryId;
		this.flagged    = other.flagged;
	}

	// ── Equality ──────────────────────────────────────────────────────────────

	@Override
	public final int hashCode() {
		// Covers exactly the fields equals compares; extrapolated, rough, flagged and fixed are
		// left out of both, so fixes that differ only there are equal and hash alike.
		final int p = 31;
		int h = p + altitude;
		h = p * h + heading;
		h = p * h + edgeDistance;
		h = p * h + geometryId;
		h = p * h + edgeProgress;
		h = p * h + (edge  == null ? 0 : edge.hashCode());
		h = p * h + (crossing ? 1231 : 1237);
		h = p * h + accuracy;
		h = p * h + (hasHeading ? 1231 : 1237);
		h = p * h + (pulse ? 1231 : 1237);
		h = p * h + latitudeE6;
		h = p * h + longitudeE6;
		h = p * h + (road ? 1231 : 1237);
		h = p * h + (route ? 1231 : 1237);
		h = p * h + (hasFix ? 1231 : 1237);
		h = p * h + (prevEdge == null ? 0 : prevEdge.hashCode());
		h = p * h + (secondaryMatcher == null ? 0 : secondaryMatcher.hashCode());
		h = p * h + (matcher    == null ? 0 : matcher.hashCode());
		h = p * h + index;
		h = p * h + speedCmPerS;
		// Folds the high 32 bits of the timestamp into the low ones, as Long.hashCode does.
		h = p * h + (int)(timeMillis ^ (timeMillis >>> 32));
		return h;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Compares exact classes; because LocationFix is final this amounts to an instanceof
		// check.
		if (getClass() != obj.getClass()) return false;
		LocationFix o = (LocationFix) obj;
		if (altitude   != o.altitude)   return false;
		if (heading    != o.heading)    return false;
		if (edgeDistance != o.edgeDistance) return false;
		if (geometryId != o.geometryId) return false;
		if (edgeProgress != o.edgeProgress) return false;
		// Null edges are equal only to null; a non-null edge is compared with its own equals.
		if (edge == null) { if (o.edge != null) return false; }
		else if (!edge.equals(o.edge)) return false;
		if (crossing   != o.crossing)   return false;
		if (accuracy   != o.accuracy)   return false;
		if (hasHeading != o.hasHeading) return false;
		if (pulse      != o.pulse)      return false;
		if (latitudeE6  != o.latitudeE6)  return false;
		if (longitudeE6 != o.longitudeE6) return false;
		if (road   != o.road)   return false;
		if (route  != o.route)  return false;
		if (hasFix != o.hasFix) return false;
		if (prevEdge == null) { if (o.prevEdge != null) return false; }
		else if (!prevEdge.equals(o.prevEdge)) return false;
		if (secondaryMatcher == null) { if (o.secondaryMatcher != null) return false; }
		else if (!secondaryMatcher.equals(o.secondaryMatcher)) return false;
		if (matcher == null) { if (o.matcher != null) return false; }
		else if (!matcher.equals(o.matcher)) return false;
		if (index != o.index) return false;
		if (speedCmPerS != o.speedCmPerS) return false;
		if (timeMillis != o.timeMillis) return false;
		return true;
	}

	// ── Logging ───────────────────────────────────────────────────────────────

	/**
	 * Returns a human-readable string for debug logs.
	 *
	 * <p>Format: {@code #<index> <tags>[M/R/N flags] (+- <accuracy>m) <lat>/<lon> -> <heading>°, <speed> m/s, <alt> m, <timestamp>}
	 *
	 * @return debug string (multi-line when an edge is matched)
	 */
	@Override
	public final String toString() {
		// Example: latitudeE6 52520000 prints as 52.52.
		double lat = latitude();
		double lon = longitude();
		String mFlag = isValidFix() ? "+M" : "-M";
		String rFlag = isStableFix() ? "+R" : "-R";
		String nFlag = isFixed() ? "+N" : "-N";

		StringBuilder sb2 = new StringBuilder();
		if (pulse)        sb2.append("+Pulse");
		if (extrapolated) sb2.append("+Extrapolated");
		if (rough)        sb2.append("+Rough");
		if (edge != null) sb2.append("+Edge");
		if (road)         sb2.append("+Road");
		if (route)        sb2.append("+Route");

		// A new formatter is built on every call, and the timestamp is formatted in the default
		// time zone.
		String timeStr = new SimpleDateFormat("HH:mm:ss.SSS yyyy-MM-dd").format(new Date(timeMillis));

		StringBuilder sb = new StringBuilder();
		// Example: speedCmPerS 1250 is shown as 12.5 m/s.
		sb.append(new StringBuilder("#").append(index).append(" ")
				.append(sb2).append("[").append(mFlag).append(rFlag).append(nFlag).append("] ")
				.append("(+- ").append(accuracy).append("m) ")
				.append(hasFix ? lat + "/" + lon : "-").append(" -> ")
				.append(hasHeading ? heading + "°" : "-").append(", ")
				.append(speedCmPerS / 100.0).append(" m/s, ")
				.append(altitude).append(" m, ")
				.append(timeStr)
				.toString());

		// Edge coordinates are in 1/600000 degree units, not E-6; dividing 31512000 by 600000
		// gives 52.52.
		if (edge != null) {
			sb.append("\n\t");
			if (crossing) sb.append("+X ");
			sb.append("edge[").append(edge.startLatitude / 600000.0)
				.append(",").append(edge.endLongitude / 600000.0)
				.append(" -> ").append(edge.startLatitudeEnd / 600000.0)
				.append(",").append(edge.endLatitude / 600000.0)
				.append(new StringBuilder()
					.append(" #").append(edge.id)
					.append(edge.isMainOrDestination() ? "[route]" : "[main]")
					.append("/").toString());
			// This dereferences matcher whenever an edge is present, so a fix with an edge and a
			// null matcher throws here.
			sb.append(Integer.toHexString(matcher.hashCode()));
			sb.append("] " + edgeDistance + " m, " + edgeProgress + " m, " + geometryId);
		}

		if (prevEdge != null) {
			sb.append("\n\t");
			sb.append("prev[").append(prevEdge.startLatitude / 600000.0)
				.append(",").append(prevEdge.endLongitude / 600000.0)
				.append(" -> ").append(prevEdge.startLatitudeEnd / 600000.0)
				.append(",").append(prevEdge.endLatitude / 600000.0)
				.append(new StringBuilder()
					.append(" #").append(prevEdge.id)
					.append(prevEdge.isMainOrDestination() ? "[route]" : "[main]")
					.append("/").toString());
			sb.append("]");
		}

		return sb.toString();
	}

	// ── Convenience accessors ─────────────────────────────────────────────────

	/** Latitude in decimal degrees. */
	public final double latitude() {
		return latitudeE6 / (double) FIXED_PRECISION;
	}

	/** Longitude in decimal degrees. */
	public final double longitude() {
		return longitudeE6 / (double) FIXED_PRECISION;
	}

	/** Latitude in 1/600000 degree units. */
	public final int latitudeTicks() {
		// Converts E-6 degrees to 1/600000 degree units. Example: 52520000 * 6 / 10 = 31512000.
		// The multiplication is done in int and overflows once the absolute value exceeds about
		// 357 million, that is about 357 degrees.
		return latitudeE6 * 6 / 10;
	}

	/** Longitude in 1/600000 degree units. */
	public final int longitudeTicks() {
		return longitudeE6 * 6 / 10;
	}

	/** Speed converted from centimetres/second to km/h. */
	public final int speedKmh() {
		// Integer division truncates toward zero. Example: 1250 cm/s * 36 / 1000 = 45 km/h.
		return speedCmPerS * 36 / 1000;
	}

	/** Returns {@code true} if this is a fix that is not a pulse fix. */
	public final boolean isValidFix() {
		// A pulse fix is never valid, even when hasFix is set.
		return hasFix && !pulse;
	}

	/** Returns {@code true} if this is a non-pulse fix that is not also {@link #rough}. */
	public final boolean isFixed() {
		return hasFix && !pulse && !rough;
	}

	/** Returns {@code true} if this is a valid, non-pulse fix that is not {@link #rough}. */
	public final boolean isStableFix() {
		return hasFix && !pulse && !rough;
	}

	/**
	 * Formats this fix as a {@code $LOCATIONAPI} string.
	 *
	 * @return string ending with the placeholder checksum {@code A*hh}
	 */
	public final String toLocationApiString() {
		String result = new String();
		// A missing heading is sent as -1.
		int h = hasHeading ? heading : -1;
		// When there is no fix, the status is V, but the coordinate fields are still filled from
		// whatever latitudeE6 and longitudeE6 hold.
		result = new StringBuilder()
				.append("$LOCATIONAPI,")
				.append(hasFix ? 'A' : 'V').append(",")
				.append(longitudeTicks()).append(",")
				.append(latitudeTicks()).append(",")
				.append(h).append(",")
				.append(speedKmh()).append(",")
				.append("A*hh")
				.toString();
		return result;
	}

}
