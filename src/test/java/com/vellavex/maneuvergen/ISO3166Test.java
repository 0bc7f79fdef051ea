/*
 * Checks ISO3166 lookups by car code, caller id number, lower-case subdivision code and
 * three-letter code, plus a subdivision's parent and default locale.
 */
package com.vellavex.maneuvergen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ISO3166Test {

	@Test
	public void looksUpCountriesByTheirCodes() {
		assertEquals(ISO3166.CANADA, ISO3166.forCarCode("CAN"));
		// A +1 number resolves to Canada and a +44 number to the United Kingdom.
		assertEquals(ISO3166.CANADA, ISO3166.getForCallerId("+14165550100"));
		assertEquals(ISO3166.ONTARIO, ISO3166.forStringCode("ca-on"));
		assertEquals(ISO3166.CANADA, ISO3166.ONTARIO.getParent());
		assertEquals(ISO3166.GERMANY, ISO3166.forThreeLetterCode("DEU"));
		assertEquals(ISO3166.UNITED_KINGDOM, ISO3166.getForCallerId("+442071234567"));
		assertEquals("fr-FR", ISO3166.QUEBEC.getDefaultLocale().toString());
	}
}
