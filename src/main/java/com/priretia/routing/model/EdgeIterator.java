package com.priretia.routing.model;

import com.priretia.route.RouteLink;
import java.util.Iterator;

/**
 * Singly-linked iterator over {@link RouteLink} objects.
 *
 * <p>Used internally by {@link EdgeIterable}.  {@link #remove()} is unsupported.
 */
final class EdgeIterator implements Iterator<RouteLink> {

	/** The enclosing matcher. */
	final EdgeMatcher matcher;

	/** The current node in the linked list. */
	private RouteLink current;

	/**
	 * Creates an iterator starting at {@code current}.
	 *
	 * @param matcher owning matcher
	 * @param current first element in the list
	 */
	public EdgeIterator(EdgeMatcher matcher, RouteLink current) {
		this.matcher = matcher;
		this.current = current;
	}

	@Override
	public final boolean hasNext() {
		// The end of the list is marked by a null nextLink.
		return current != null;
	}

	@Override
	public final RouteLink next() {
		RouteLink result = current;
		// If called after the end, current is null and this throws NullPointerException instead of
		// NoSuchElementException.
		current = current.nextLink;
		return result;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
