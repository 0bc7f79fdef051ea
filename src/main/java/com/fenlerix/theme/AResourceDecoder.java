/*
 * Base for theme resource readers: holds the properties file name given at construction and passes
 * it, with a resource directory and key, to native color and image lookups.
 */
package com.fenlerix.theme;

public class AResourceDecoder {
	private final String propertiesName;
	
	static {
		// Loaded once, when the class is initialized.
		System.loadLibrary("themeLib");
	}
	
	public AResourceDecoder(String propertiesName) {
		this.propertiesName = propertiesName;
	}
	
	protected final int readColor(String resourceName, String keyName) {
		return getNativeColor(resourceName, keyName, propertiesName);
	}
	
	protected final byte[] readImage(String resourceName, String keyName) {
		return getNativeImage(resourceName, keyName, propertiesName);
	}
	
	protected native byte[] getNativeImage(String resourceName, String keyName, String propertiesName);
	private native int getNativeColor(String resourceName, String keyName, String propertiesName);
}
