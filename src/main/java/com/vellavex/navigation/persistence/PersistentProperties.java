/*
 * Keeps string properties in memory, loaded at startup from persistent.properties in the
 * configured application directory. setString, including values set by other components, changes
 * only the in-memory copy. store writes the whole set back to the file, and shutdown does not call
 * it. A missing file leaves the set empty, and read or write errors are logged rather than thrown.
 */
package com.vellavex.navigation.persistence;

import com.vellavex.config.Config;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Persistent application properties.
 *
 */
public class PersistentProperties implements Component {

    private File directory;
    private Properties properties = new Properties();

    public final void startup(IocContainer container) {
        // directory is set only here, so store and getPropertiesFile rely on startup having run
        // first.
        directory = Platform.getApi(PlatformConfig.class).getFile(Config.APPLICATION_DIR);
        final File propertiesFile = getPropertiesFile();
        Log.debug(Log.PERSISTENT_PROPERTIES, "load persistent properties from " + propertiesFile);
        if (propertiesFile.exists()) {
            try {
                InputStream in = new FileInputStream(getPropertiesFile());
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                Log.error(Log.PERSISTENT_PROPERTIES, "Cannot read persistent properties from '" + propertiesFile + "'");
            }
        }
    }

    public final void shutdown() {
    }

    public final String getString(String key, String defaultValue) {
        // The default is returned only when the key is absent, not when its value is empty.
        final String value = properties.getProperty(key, defaultValue);
        Log.debug(Log.PERSISTENT_PROPERTIES, key + " = '" + value + "' (default = '" + defaultValue + "')");
        return value;
    }

    /**
     * Sets the value, or removes the key if the value is null.
     */
    public final void setString(String key, String value) {
        if (value != null) {
            Log.debug(Log.PERSISTENT_PROPERTIES, key + " = '" + value + "'");
            properties.setProperty(key, value);
        } else {
            Log.debug(Log.PERSISTENT_PROPERTIES, key + " = null");
            properties.remove(key);
        }
    }

    public final void store() {
        Log.debug(Log.PERSISTENT_PROPERTIES, "store");
        File dest = getPropertiesFile();
        try {
            // Opening the stream overwrites any existing file with the current in-memory set.
            OutputStream out = new FileOutputStream(dest);
            try {
                properties.store(out, "persistent application properties");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.error(Log.PERSISTENT_PROPERTIES, "Could not write persistent properties to '" + dest + "'", e);
        }
    }

    public final boolean getBoolean(String key, boolean fallback) {
        // Only the exact text "true" gives true: "TRUE" or "1" give false, and a missing key falls
        // back through String.valueOf(fallback).
        return "true".equals(getString(key, String.valueOf(fallback)));
    }

    private File getPropertiesFile() {
        return new File(directory, "persistent.properties");
    }
}
