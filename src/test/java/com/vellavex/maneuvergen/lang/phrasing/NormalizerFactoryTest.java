/*
 * Checks that the US English normalizer shortens direction and street words and drops the trailing
 * period, and that localize lengthens the street word and splits the house number for speech.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import static org.junit.Assert.assertEquals;

import com.vellavex.maneuvergen.lang.LanguageBase;
import com.vellavex.maneuvergen.lang.RoutingCountrySpecifics.CountryCode;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import org.junit.Test;

public class NormalizerFactoryTest {

	@Test
	public void usAddressIsShortenedAndSpokenOut() {
		LanguageBase us = NormalizerFactory.createNormalizer(LangCode.EN, CountryCode.US, "NT", 0);
		assertEquals("N Main Ave", us.normalize("North Main Avenue."));
		assertEquals("S Main Ave", us.normalize("South Main Avenue."));
		// "1405" is spoken as "14 Oh 5" and "St" becomes "Street", while "N" is left as it is.
		assertEquals("14 Oh 5 N Main Street", us.localize("1405 N Main St"));
	}
}
