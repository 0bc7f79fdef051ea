package com.evriza.capptain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message the push service kept for an application: its id and its named values.
 */
public final class PushMessage {
	private final String id;
	/**
	 * A linked map keeps values in the order they were put. The getter returns this map itself, so
	 * callers change the message's values.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public PushMessage(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
