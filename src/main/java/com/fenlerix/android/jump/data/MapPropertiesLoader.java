package com.fenlerix.android.jump.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Load map.properties
 *
 */
public final class MapPropertiesLoader {

	/**
	 * Load from the /sdcard/map.properties file
	 * @return the properties, or null if /sdcard/map.properties doesn't exist
	 */
	public static Properties loadFromExternalStorage() {
		final File propertiesFile = new File(Environment.getExternalStorageDirectory().getPath(), "map.properties");
		return loadFromFile(propertiesFile);
	}

	/**
	 * Load from the /asset/map.properties file
	 * This file is packaged directly with the package APK
	 * @return the properties, or null if the file doesn't exist. Should not occur !
	 */
	public static Properties loadFromAssets(Context context) {
		try {
			InputStream stream = context.getAssets().open("map.properties");
			Properties properties = new Properties();
			properties.load(stream);
			stream.close();
			return properties;
		}
		catch (IOException e) {
			return null;
		}

	}

	/**
	 * A missing file and a read failure both give null, so callers can't tell them apart.
	 */
	private static Properties loadFromFile(File propertiesFile) {
		if (propertiesFile.exists()) {
			try {
				String.format("Use map.properties from %s", propertiesFile);
				InputStream stream = new FileInputStream(propertiesFile);
				Properties properties = new Properties();
				properties.load(stream);
				stream.close();
				return properties;

			} catch (IOException e) {
				String.format("Reading map.properties from %s failed", propertiesFile);
				return null;
			}
		}
		else {
			String.format("Reading map.properties from %s : doesn't exist", propertiesFile);
			return null;
		}
	}
}
