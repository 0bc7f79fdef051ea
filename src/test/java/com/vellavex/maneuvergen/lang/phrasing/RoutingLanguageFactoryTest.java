/*
 * Checks that the German routing language from the factory formats an arrival phrase, and that a
 * null language code makes the factory throw NullPointerException.
 */
package com.vellavex.maneuvergen.lang.phrasing;

import static org.junit.Assert.assertEquals;

import com.vellavex.maneuvergen.lang.RoutingLanguage;
import com.vellavex.maneuvergen.lang.RoutingLanguage.LangCode;

import org.junit.Test;

public class RoutingLanguageFactoryTest {

	@Test
	public void germanPhrasesLeftTurnOntoNamedStreet() {
		RoutingLanguage de = RoutingLanguageFactory.create(LangCode.DE, "NT", 0);
		// The output is backslash-terminated records, each beginning with the distance "10": first
		// the turn, then the street and road number, then the direction and the last string.
		assertEquals("10,left\\10,\"auf Hauptstraße\",\"B 27\"\\10,\"in Richtung Stuttgart\",\"Mitte\"\\",
				de.formatArrival("10", "Hauptstraße", "B 27", "Stuttgart", "Mitte", false, 4, false, false, null, null));
	}

	@Test(expected = NullPointerException.class)
	public void refusesMissingLanguage() {
		RoutingLanguageFactory.create(null, "NT", 0);
	}
}
