package com.evriza.capptain;

/**
 * The type of an IQ stanza.
 */
public enum IqType {
	GET, SET, RESULT, ERROR;

	@Override
	public String toString() {
		// Locale.US keeps the wire values independent of the device locale.
		return name().toLowerCase(java.util.Locale.US);
	}
}
