/*
 * Loads a properties resource once, when the class is first initialized, and exposes selected keys
 * as public static final strings. It also derives two values from them: a two-letter language code
 * and an audio buffer size. If the load fails, the error is logged and the properties stay empty,
 * so every readConstant call then returns null.
 */
package com.vellavex.navigation.build;

import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class BuildConstants {

    private static final Properties properties = new Properties();

    public static final String versionName;
	public static final String versionDetail;
	public static final String buildNumber;
	public static final String gitHash;
	public static final String platform;
	public static final String country;
	public static final String locale;
	public static final String language;
	public static final String audioFormat;
	public static final int audioBufferSize;

	static
	{
		try
		{
			InputStream input = ResourceLoader.loadResource("/constants.properties");
			properties.load(input);
			input.close();
			
			Log.debug(Log.CONFIG, "loaded 'constants.properties'");
			Log.debug(Log.CONFIG, properties.toString());
		}
		catch (IOException e)
		{
			Log.error(Log.CONFIG, "error loading 'constants.properties'", e);
		}

		versionName = readConstant("version.name");
		versionDetail = readConstant("version.detail");
		buildNumber = readConstant("build.number");
		gitHash = readConstant("git.hash");
		platform = readConstant("platform");
		country = readConstant("country");
		locale = readConstant("locale");
		// The language is the first two characters of the locale, for example "en_US" gives "en",
		// so the locale must hold at least two characters.
		language = locale.substring(0, 2);
		audioFormat = readConstant("audio.format");
		
		// WAV audio gets a larger buffer than other formats
		audioBufferSize = "wav".equals(audioFormat) ? 512 : 64;
	}

	/**
	 * Returns null for a key that is absent, and logs each lookup together with its value.
	 */
	private static String readConstant(final String key)
    {
		final String value = properties.getProperty(key);
      Log.debug(Log.CONFIG, "retrieving constant property " + key + " = '" + value + "'");
      
      return value;
    }

}
