package com.fenlerix.android.jump.utils;

import android.content.Context;
import android.os.Environment;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.lordevia.alertcode.AlertCodeMapper;
import com.fenlerix.android.jump.data.MapPropertiesLoader;
import com.vellavex.maplib.HybridMode;
import com.vellavex.maplib.LaunchState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Builds map launch states and serves per-alert colours and ratios; loadProperties must run before
 * createLaunchState or any getter, otherwise properties is null and the getters throw
 * NullPointerException.
 */
public final class MapLaunchStateFactory {
    final Context context;
    private Properties properties;

    public MapLaunchStateFactory(Context context2) {
        this.context = context2;
    }

    /**
     * Sources are tried in order: external storage, then the application's map configuration, then
     * APK assets; the first non-null one wins.
     */
    public final void loadProperties() {
        Properties loadFromExternalStorage = MapPropertiesLoader.loadFromExternalStorage();
        if (loadFromExternalStorage == null) {
            loadFromExternalStorage = CoyoteApplication.getInstance().getThemeManager().getMapProperties();
            if (loadFromExternalStorage == null) {
                loadFromExternalStorage = MapPropertiesLoader.loadFromAssets(this.context);
                if (loadFromExternalStorage == null) {
                    // Failing fast here because every later lookup depends on these properties.
                    throw new RuntimeException("Missing map.properties in APK assets");
                }
            }
        }
        this.properties = loadFromExternalStorage;
    }

    /**
     * z selects a flat view (perspective ratio 0) when true, otherwise full perspective (1); i is
     * passed through unchanged as the zoom level.
     */
    public final LaunchState createLaunchState(Context context2, boolean z, int i) {
        Map<String, String> loadExternalConfig = loadExternalConfig();
        LaunchState.DDSConfig dDSConfig = new LaunchState.DDSConfig(context2.getString(R.string.config_tile_host), context2.getString(R.string.config_tile_port), context2.getString(R.string.config_tile_style), context2.getString(R.string.config_tile_username), context2.getString(R.string.config_tile_password));
        dDSConfig.setStyleOverride(0, context2.getString(R.string.config_tile_style_raster));
        dDSConfig.setStyleOverride(1, context2.getString(R.string.config_tile_style_vector));
        dDSConfig.useG4 = "true".equalsIgnoreCase(context2.getString(R.string.config_tile_use_g4));
        LaunchState.DDSConfig dDSConfig2 = new LaunchState.DDSConfig(context2.getString(R.string.config_traffic_host), context2.getString(R.string.config_traffic_port), context2.getString(R.string.config_traffic_style), context2.getString(R.string.config_traffic_username), context2.getString(R.string.config_traffic_password));
        dDSConfig2.useG4 = "true".equalsIgnoreCase(context2.getString(R.string.config_traffic_use_g4));
        LaunchState.DDSConfig dDSConfig3 = new LaunchState.DDSConfig(context2.getString(R.string.config_satellite_host), context2.getString(R.string.config_satellite_port), context2.getString(R.string.config_satellite_style), context2.getString(R.string.config_satellite_username), context2.getString(R.string.config_satellite_password));
        LaunchState.DDSConfig dDSConfig4 = new LaunchState.DDSConfig(context2.getString(R.string.config_satellite_hybrid_host), context2.getString(R.string.config_satellite_hybrid_port), context2.getString(R.string.config_satellite_hybrid_style), context2.getString(R.string.config_satellite_hybrid_username), context2.getString(R.string.config_satellite_hybrid_password));
        LaunchState.DDSConfig dDSConfig5 = new LaunchState.DDSConfig(context2.getString(R.string.config_static_alert_host), context2.getString(R.string.config_static_alert_port), context2.getString(R.string.config_static_alert_style), context2.getString(R.string.config_static_alert_username), context2.getString(R.string.config_static_alert_password));
        LaunchState.DDSConfig dDSConfig6 = new LaunchState.DDSConfig(context2.getString(R.string.config_dynamic_alert_host), context2.getString(R.string.config_dynamic_alert_port), context2.getString(R.string.config_dynamic_alert_style), context2.getString(R.string.config_dynamic_alert_username), context2.getString(R.string.config_dynamic_alert_password));
        LaunchState.DDSConfig dDSConfig7 = new LaunchState.DDSConfig(context2.getString(R.string.config_poi_host), context2.getString(R.string.config_poi_port), context2.getString(R.string.config_poi_style), context2.getString(R.string.config_poi_username), context2.getString(R.string.config_poi_password));
        // Argument order must match the LaunchState constructor: tile, traffic, satellite,
        // satellite hybrid, static alert, dynamic alert, POI, then null.
        LaunchState launchState = new LaunchState(HybridMode.HYBRID, dDSConfig, dDSConfig2, dDSConfig3, dDSConfig4, dDSConfig5, dDSConfig6, dDSConfig7, null, this.properties, loadExternalConfig);
        launchState.setPerspectiveRatio(z ? 0.0f : 1.0f);
        launchState.setZoomLevel(i);
        return launchState;
    }

    /**
     * Returns an empty map when config.properties is absent or unreadable; an IOException drops
     * the whole file, keeping no partial entries.
     */
    private static Map<String, String> loadExternalConfig() {
        Map<String, String> newHashMap = new LinkedHashMap<>();
        File file = new File(Environment.getExternalStorageDirectory(), "config.properties");
        if (file.exists()) {
            try {
                Properties properties2 = new Properties();
                FileInputStream fileInputStream = new FileInputStream(file);
                properties2.load(fileInputStream);
                // Skipped if load throws, so the stream stays open on that path.
                fileInputStream.close();
                for (Map.Entry entry : properties2.entrySet()) {
                    newHashMap.put((String) entry.getKey(), (String) entry.getValue());
                }
            } catch (IOException e) {
            }
        }
        return newHashMap;
    }

    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Returns 0 when the key is missing or the value is not hex.
     */
    public final int getPoiColor(int i) {
        int intValue = AlertCodeMapper.toSoundCode(i);
        String str = (String) this.properties.get(String.format("ColorPoi_%d", Integer.valueOf(intValue)));
        int i2 = 0;
        if (str != null) {
            // A six-digit RRGGBB value gains an opaque alpha, e.g. "00FF00" becomes "FF00FF00",
            // parsed as 0xFF00FF00 and cast to int -16711936.
            if (str.length() == 6) {
                str = "FF" + str;
            }
            try {
                // Parsed as long because eight hex digits with alpha above 7F overflow
                // Integer.parseInt; the int cast keeps the low 32 bits.
                i2 = (int) Long.parseLong(str, 16);
            } catch (NumberFormatException e) {
            }
        }
        return i2;
    }

    /**
     * Same rules as getPoiColor, read from the BorderColorPoi_ keys.
     */
    public final int getBorderPoiColor(int i) {
        int intValue = AlertCodeMapper.toSoundCode(i);
        String str = (String) this.properties.get(String.format("BorderColorPoi_%d", Integer.valueOf(intValue)));
        int i2 = 0;
        if (str != null) {
            if (str.length() == 6) {
                str = "FF" + str;
            }
            try {
                i2 = (int) Long.parseLong(str, 16);
            } catch (NumberFormatException e) {
            }
        }
        return i2;
    }

    /**
     * Defaults to 1.0 when the key is missing or the value is not a number.
     */
    public final float getVectorPoiRatio(int i) {
        int intValue = AlertCodeMapper.toSoundCode(i);
        String str = (String) this.properties.get(String.format("VectorPoiRatio_%d", Integer.valueOf(intValue)));
        float f = 1.0f;
        if (str != null) {
            try {
                f = Float.parseFloat(str);
            } catch (NumberFormatException e) {
            }
        }
        return f;
    }
}
