/*
 * Joins a search result's two address lines, putting a newline between them only when both exist,
 * and returns an empty string when neither exists.
 */
package com.fenlerix.android.jump.utils;

import com.fenlerix.android.jump.data.L2SearchResult;

public final class AddressFormatter {

	/**
	 * Format an address in several lines
	 */
	public static String formatAddress(L2SearchResult searchResult) {

		StringBuilder formattedAddress = new StringBuilder();

		boolean useAddress1 = searchResult.hasAddress1();
		boolean useAddress2 = searchResult.hasAddress2();
		// Concat both
		if (useAddress1) {
			formattedAddress.append(searchResult.getAddress1());
			// With only address1 "1 Main St", the result is "1 Main St" with no trailing newline.
			if (useAddress2) {
				formattedAddress.append('\n');
			}
		}
		if (useAddress2) {
			formattedAddress.append(searchResult.getAddress2());
		}
		return formattedAddress.toString();

	}

}
