package com.priretia.routing.model;

import com.priretia.route.Route2;
import com.priretia.route.RouteLink;

/**
 * Finds edges of a {@link Route2} graph that lie close to a given edge.
 *
 * <p>Each query first walks the linked list of candidate edges and then
 * scans all edges of the graph.
 *
 * <h3>Proximity thresholds (squared coordinate distance)</h3>
 * <ul>
 *   <li>{@link #matchEdge} — start and end distances together below 100</li>
 *   <li>{@link #matchEdgeStrict} — end to end below 50</li>
 *   <li>{@link #matchEdgeToPoint} — end to start below 50</li>
 * </ul>
 */
public final class EdgeMatcher {

	/** Graph to search. */
	private final Route2     graph;

	/** When {@code true}, {@link #hasGraph()} is {@code false} and {@link #activeGraph()} returns {@code null}. */
	private final boolean    offRoute;

	/** Waypoint passed at construction. */
	private final Waypoint anchor;

	// ── Construction ──────────────────────────────────────────────────────────

	/**
	 * Creates an edge matcher over the given graph.
	 *
	 * @param graph    graph to query
	 * @param offRoute {@code true} to hide the graph from {@link #activeGraph()}
	 * @param anchor   associated waypoint
	 */
	public EdgeMatcher(Route2 graph, boolean offRoute, Waypoint anchor) {
		// No argument is checked. A null graph works with hasGraph and activeGraph but makes every
		// query throw.
		this.graph    = graph;
		this.offRoute = offRoute;
		this.anchor   = anchor;
	}

	// ── Graph reference ───────────────────────────────────────────────────────

	/** Returns {@code true} if a valid, active graph is present. */
	public final boolean hasGraph() {
		// Returns false when offRoute is set even though graph may be non-null; the queries below
		// ignore offRoute.
		return !offRoute && graph != null;
	}

	/**
	 * Returns the underlying {@link Route2} graph, or {@code null}.
	 *
	 * @return graph, or {@code null} if off-route
	 */
	public final Route2 activeGraph() {
		return offRoute ? null : graph;
	}

	// ── Queries ───────────────────────────────────────────────────────────────

	/**
	 * Finds an edge whose start and end are together close to those of {@code query}.
	 *
	 * @param query edge to match
	 * @return matching edge, or {@code null} if none found
	 */
	public final RouteLink matchEdge(RouteLink query) {
		// The first match wins. Candidate-list edges are tested before the full edge array, so a
		// candidate can be returned even if an earlier array edge also fits.
		for (RouteLink edge : candidateEdges()) {
			if (isNearEdge(query, edge)) {
				return edge;
			}
		}
		// When neither the candidate list nor the edge array has a match, this returns null.
		for (RouteLink edge : graph.edges) {
			if (isNearEdge(query, edge)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * Finds an edge whose end is close to the end of {@code query}.
	 *
	 * @param query edge to match
	 * @return matching edge, or {@code null}
	 */
	public final RouteLink matchEdgeStrict(RouteLink query) {
		for (RouteLink edge : candidateEdges()) {
			if (isNearTail(query, edge)) {
				return edge;
			}
		}
		for (RouteLink edge : graph.edges) {
			if (isNearTail(query, edge)) {
				return edge;
			}
		}
		return null;
	}

	/**
	 * Finds an edge whose start is close to the end of {@code query}.
	 *
	 * @param query edge to match
	 * @return matching edge, or {@code null}
	 */
	public final RouteLink matchEdgeToPoint(RouteLink query) {
		for (RouteLink edge : candidateEdges()) {
			if (isNearHead(query, edge)) {
				return edge;
			}
		}
		for (RouteLink edge : graph.edges) {
			if (isNearHead(query, edge)) {
				return edge;
			}
		}
		return null;
	}

	// ── Internal spatial test ─────────────────────────────────────────────────

	/**
	 * Lazily iterable over the linked list of candidate edges.
	 *
	 * @return iterable starting at {@code graph.edges[graph.auxEdgeCount]}
	 */
	private Iterable<RouteLink> candidateEdges() {
		// The list starts at the array slot auxEdgeCount, so auxEdgeCount must be a valid index
		// into edges. A null slot gives an empty list.
		return new EdgeIterable(this, graph.edges[graph.auxEdgeCount]);
	}

	private static boolean isNearEdge(RouteLink query, RouteLink edge) {
		// The start points are compared with pairs endLongitude/startLatitude, and the end points
		// with endLatitude/startLatitudeEnd. Both squared distances are summed, so 6² + 6² = 72
		// passes but 8² + 8² = 128 fails the limit of 100.
		long dist = distanceSquared(query.endLongitude, query.startLatitude, edge.endLongitude, edge.startLatitude)
				+ distanceSquared(query.endLatitude, query.startLatitudeEnd, edge.endLatitude, edge.startLatitudeEnd);
		return dist < 100;
	}

	private static boolean isNearTail(RouteLink query, RouteLink edge) {
		// Compares only the end points; a squared distance of 49 (a 7-unit offset on one axis)
		// passes.
		return distanceSquared(query.endLatitude, query.startLatitudeEnd, edge.endLatitude, edge.startLatitudeEnd) < 50;
	}

	private static boolean isNearHead(RouteLink query, RouteLink edge) {
		// Compares the end of query with the start of edge, which is useful for finding the next
		// edge along the route.
		return distanceSquared(query.endLatitude, query.startLatitudeEnd, edge.endLongitude, edge.startLatitude) < 50;
	}

	/**
	 * Squared Euclidean distance in coordinate units.
	 *
	 * @param x1 x-coordinate of point A
	 * @param y1 y-coordinate of point A
	 * @param x2 x-coordinate of point B
	 * @param y2 y-coordinate of point B
	 * @return squared distance
	 */
	private static long distanceSquared(int x1, int y1, int x2, int y2) {
		// The int subtraction happens before widening to long, so differences beyond the int range
		// wrap. Squaring in long then avoids overflow for any int difference.
		long dx = x1 - x2;
		long dy = y1 - y2;
		return dx * dx + dy * dy;
	}
}
