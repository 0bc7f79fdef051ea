/*
 * Name/value pair that orders by name alone, using case-sensitive String order.
 */
package com.dorvarix.sevices;

import org.apache.http.message.BasicNameValuePair;

public final class SortableNameValuePair extends BasicNameValuePair implements Comparable<Object> {

	@Override
	public final int compareTo(Object another) {
		// Comparing with anything else throws ClassCastException; equal names give 0 whatever the
		// values.
		SortableNameValuePair pair = (SortableNameValuePair) another;
		return this.getName().compareTo(pair.getName());
	}

	public SortableNameValuePair(String name, String value) {
		super(name, value);
	}

	@Override
	public final String toString() {
		return super.toString();
	}
}
