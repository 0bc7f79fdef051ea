package com.vellavex.maneuvergen;

/**
 * A language with an optional country, written as a tag such as "en-GB".
 */
public final class Locale {

	private final String language;
	private final String country;

	private Locale(final String language, final String country) {
		this.language = language;
		this.country = country;
	}

	/**
	 * Reads a tag "ll-CC" (or "ll_CC", or just "ll"): the language is lower-cased, the country
	 * upper-cased.
	 */
	public static Locale toLocale(final String tag) {
		// '-' is looked for first, and '_' only when there is none. Only the first separator
		// splits, so "zh-Hant-TW" gives country "HANT-TW".
		int sep = tag.indexOf('-');
		if (sep < 0) {
			sep = tag.indexOf('_');
		}
		if (sep < 0) {
			// ROOT keeps the case mapping independent of the device locale. A null tag throws
			// NullPointerException; "" gives language "" and no country.
			return new Locale(tag.toLowerCase(java.util.Locale.ROOT), "");
		}
		// Example: "en_gb" becomes language "en", country "GB", printed as "en-GB".
		return new Locale(tag.substring(0, sep).toLowerCase(java.util.Locale.ROOT),
				tag.substring(sep + 1).toUpperCase(java.util.Locale.ROOT));
	}

	/**
	 * Always joins with '-', whatever separator was read.
	 */
	public String toString() {
		return country.equals("") ? language : language + "-" + country;
	}
}
