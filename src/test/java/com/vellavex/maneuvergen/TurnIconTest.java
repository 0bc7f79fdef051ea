/*
 * Packs a TurnIcon's fields into an int, decodes that int into a new icon, and checks the round
 * trip and the readable form.
 */
package com.vellavex.maneuvergen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TurnIconTest {

	@Test
	public void packsAndDecodesIconCode() {
		int code = new TurnIcon(2, 0x0123, 3).pack();
		// In this example the hex digits read exit 3, geometry 0123 and type 2: 0x300000 + 0x1230
		// + 0x2 = 0x301232.
		assertEquals(0x301232, code);
		TurnIcon decoded = new TurnIcon(code);
		assertEquals(code, decoded.pack());
		assertEquals("icon [2=round counterclock,exit=3,geometry=0000000100100011]", decoded.toString());
	}
}
