package com.vellavex.navigation.platform;

import com.vellavex.config.Config;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public abstract class PlatformApi {
    /**
     * Keyed by interface class; registerApi replaces any earlier entry for the same class.
     */
    protected final HashMap<Class<?>, Object> apis = new HashMap<Class<?>, Object>();

    
    // TODO Consider deleting. If used early, we might not have registered all
    // APIs, and other code then assuming a API may still not be present.
    public boolean closed = false;

    
    /**
     *  @param <T> the class of the API interface to return
     *  @param apiClass the class of the API interface to return
     *  @return the respective API
     *  @throws IllegalArgumentException if apiClass is unknown
     */
    @SuppressWarnings("unchecked")
    public final <T> T getApi(Class<T> apiClass) {
        // A registered null value is treated as unknown and also throws.
        Object api = apis.get(apiClass);
        if (api == null) {
            Log.error(Log.PLATFORM, "unknown apiClass " + apiClass.getName());
            throw new IllegalArgumentException("unknown apiClass " + apiClass.getName());
        }
        
        return (T) api;
    }

    protected final <T> void registerApi(Class<T> apiClass, T api) {
        apis.put(apiClass, api);
    }

    /**
     * Needs PlatformConfig already registered, otherwise getApi throws IllegalArgumentException.
     */
    public final void initLogging() {
        // Configure the logger
        PlatformConfig config = getApi(PlatformConfig.class);
        
        File configDir = config.getFile(Config.CONFIG_DIR);
        Map<String,String> config_properties = loadLoggingProperties(configDir);
        // The debug.flags system property sets key levels before the file properties are applied.
        String debugFlags = System.getProperty("debug.flags");
        if (debugFlags != null) {
        	Log.setKeyLevels(debugFlags);
        }
        
        // The trailing slash lets the logger append file names directly to the directory path.
        String logDir = config.getFile(Config.LOG_DIR).getAbsolutePath() + "/";
        Log.setLoggingProperties(logDir, config_properties);
    }

    /** Resets logging and marks this platform as closed. */
    public void shutdown() {
    	Log.reset();
    	closed = true;
    }

    /**
     * Never returns null: a missing or unreadable file gives an empty map.
     */
    private static Map<String, String> loadLoggingProperties(File configDir) {
        Map<String,String> config_properties;
        
        File file = new File(configDir, "logging.properties");
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                Properties p = new Properties();
                p.load(in);
                
                config_properties = new HashMap<String, String>();
                for (Map.Entry<Object, Object> e : p.entrySet()) {
                    // Properties.load only produces String keys and values, so these casts hold.
                    config_properties.put((String) e.getKey(), (String) e.getValue());
                }
                
                // Skipped if load throws, so the stream stays open on that path.
                in.close();
                
                Log.info(Log.PLATFORM, "Read 'logging.properties': " + config_properties);
            }
            catch (IOException e) {
                Log.warn(Log.PLATFORM, "Failed reading existing '" + file.getAbsolutePath() + "': ", e);
                config_properties = new HashMap<String, String>();
            }
        }
        else {
            Log.info(Log.PLATFORM, "No file '" + file.getAbsolutePath() + "' (or unsupported).");
            config_properties = new HashMap<String, String>();
        }
        
        return config_properties;
    }
}
