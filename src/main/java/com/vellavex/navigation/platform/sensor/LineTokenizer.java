/*
 * Splits the comma-separated text in rest one field per call, consuming that field and removing
 * its surrounding quotes.
 */
package com.vellavex.navigation.platform.sensor;

final class LineTokenizer {
	String rest;
	private String token;

	final SensorInfo owner;

	LineTokenizer(SensorInfo owner2) {
		owner = owner2;
	}

	final String nextToken() {
		int n;
		if (rest.length() > 0 && rest.charAt(0) == '"') {
			// Quoted fields may hold commas, so the search starts at the closing quote.
			n = rest.indexOf(',', rest.indexOf('"', 1));
		}
		else {
			n = rest.indexOf(',');
		}
		if (n >= 0) {
			token = rest.substring(0, n);
			rest = rest.substring(n + 1);
		}
		else {
			token = rest;
			rest = "";
		}
		if (token.length() > 0 && token.charAt(0) == '"') {
			token = token.substring(1, token.length() - 1);
		}
		return token;
	}
}
