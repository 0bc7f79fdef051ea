/*
 * Mutable pair of string key and value; both fields start null and are package-visible.
 */
package com.vellavex.maneuvergen;

public final class TextItem {
	
	String key;
	String value;


	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}


	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}

}
