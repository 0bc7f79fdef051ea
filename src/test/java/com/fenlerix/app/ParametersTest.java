/*
 * Checks the Parameters id-name table, the country lookup and the choice of real-time server on
 * top of MapParameters. MapParameters keeps every value in a HashMap, so the reads go straight
 * back to what the setters wrote.
 */
package com.fenlerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ParametersTest {

	/** The app keeps its parameters in preferences; a map does the same here. */
	static final class MapParameters extends Parameters {
		final Map<String, Object> values = new HashMap<>();
		public boolean setBoolean(String key, boolean value) { values.put(key, value); return true; }
		public void setInt(String key, int value) { values.put(key, value); }
		/**
		 * Returns the default when the key was never set, and casts the stored value to Integer
		 * otherwise.
		 */
		public int getInt(String key, int defaultValue) { Object v = values.get(key); return v == null ? defaultValue : (Integer) v; }
		public void setString(String key, String value) { values.put(key, value); }
		public String getString(String key) { return (String) values.get(key); }
		public void remove(String key) { values.remove(key); }
	}

	@Test
	public void tableCountriesAndRealTimeServer() {
		MapParameters parameters = new MapParameters();
		assertEquals("CONFIG_RT_SERVER_PORT", parameters.getKeyName(53));
		// An id that is not in the table gives null rather than an exception.
		assertNull(parameters.getKeyName(99999));
		assertEquals(10012, parameters.getIdByName("CONFIG_MODE_MAP_ON_START"));
		assertEquals(Integer.valueOf(184), Parameters.getCountryId("gb"));
		// With no current country stored the code is NONE; once the country is set to 8 it becomes
		// DE.
		assertEquals("NONE", parameters.getCurrentCountryCode());
		parameters.setInt("CONFIG_CURRENT_COUNTRY", 8);
		assertEquals("DE", parameters.getCurrentCountryCode());

		// Writes the defaults that the real-time server getters read.
		parameters.setDebugDefaults();
		assertEquals("realtime.example:48009/tcpka", parameters.getRtServerHost() + ":" + parameters.getRtServerPort() + parameters.getRtServerPath() + "/" + parameters.getRtServerMethod());
		// Server 13 with method 0 changes both the host and the method name.
		parameters.setInt("CONFIG_RT_SERVER", 13);
		parameters.setInt("CONFIG_RT_SERVER_METHOD", 0);
		assertEquals("dev.realtime.example/http", parameters.getRtServerHost() + "/" + parameters.getRtServerMethod());
		// A debug host and port, once set, are what the host and port getters return.
		parameters.setString("CONFIG_DEBUG_RT_SERVER_HOST", "127.0.0.1");
		parameters.setInt("CONFIG_DEBUG_RT_SERVER_PORT", 9000);
		assertEquals("127.0.0.1:9000", parameters.getRtServerHost() + ":" + parameters.getRtServerPort());
	}
}
