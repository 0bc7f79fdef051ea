/*
 * Exposes one string through a getter; nothing here ever assigns it.
 */
package com.dorvarix.model;

public final class ValueHolder {
	private String value;

	public final String getValue() {
		return value;
	}
}
