package com.priretia.routing.model;

import com.priretia.route.RouteLink;
import java.util.Iterator;

/**
 * Iterable view over a singly-linked list of {@link RouteLink}
 * objects starting at {@code start}.
 *
 * <p>Returns a fresh {@link EdgeIterator} each time {@link #iterator()} is called.
 */
final class EdgeIterable implements Iterable<RouteLink> {

	/** The matcher that created this view. */
	final EdgeMatcher matcher;

	/** Starting edge of the linked list. */
	private final RouteLink start;

	/**
	 * Creates an iterable starting at {@code start}.
	 *
	 * @param matcher the matcher that created this view
	 * @param start   first edge of the linked list
	 */
	public EdgeIterable(EdgeMatcher matcher, RouteLink start) {
		// The matcher is kept only to hand on to each iterator; iteration never reads it.
		this.matcher = matcher;
		this.start   = start;
	}

	@Override
	public final Iterator<RouteLink> iterator() {
		// A fresh iterator is made on each call, so the same list can be walked several times.
		return new EdgeIterator(matcher, start);
	}
}
