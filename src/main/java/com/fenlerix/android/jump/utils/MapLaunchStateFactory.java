/*
 * Builds map-library LaunchState objects from string resources and two property sources, and reads
 * per-alert POI styling from those properties. loadProperties must run first: it picks the map
 * properties from external storage, then the theme manager, then the APK assets, and stores the
 * first non-null result. createLaunchState passes those stored properties on together with a fresh
 * read of config.properties on every call. The POI getters turn an alert code into a sound code
 * and look up color and ratio keys for that code in the same stored properties.
 */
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

public final class MapLaunchStateFactory {
    final Context context;
    private Properties properties;

    public MapLaunchStateFactory(Context context) {
        this.context = context;
    }

    /**
     * Fallback chain in which the first source that returns non-null wins. Until this succeeds,
     * properties stays null: createLaunchState would pass null, and the POI getters would throw
     * NullPointerException.
     */
    public final void loadProperties() {
        Properties loaded = MapPropertiesLoader.loadFromExternalStorage();
        if (loaded == null) {
            loaded = CoyoteApplication.getInstance().getThemeManager().getMapProperties();
            if (loaded == null) {
                loaded = MapPropertiesLoader.loadFromAssets(this.context);
                if (loaded == null) {
                    // Only reached when all three sources return null, so startup fails instead of
                    // running with no map properties.
                    throw new RuntimeException("Missing map.properties in APK assets");
                }
            }
        }
        this.properties = loaded;
    }

    /**
     * flatView selects a flat view (perspective ratio 0) when true, otherwise full perspective (1);
     * zoomLevel is passed through unchanged.
     */
    public final LaunchState createLaunchState(Context context, boolean flatView, int zoomLevel) {
        // Re-read on every call, so edits to config.properties take effect on the next launch
        // state without reloading the map properties.
        Map<String, String> loadExternalConfig = loadExternalConfig();
        // Each DDSConfig takes host, port, style, username and password, all read as strings from
        // resources.
        LaunchState.DDSConfig tileConfig = new LaunchState.DDSConfig(context.getString(R.string.config_tile_host), context.getString(R.string.config_tile_port), context.getString(R.string.config_tile_style), context.getString(R.string.config_tile_username), context.getString(R.string.config_tile_password));
        tileConfig.setStyleOverride(0, context.getString(R.string.config_tile_style_raster));
        tileConfig.setStyleOverride(1, context.getString(R.string.config_tile_style_vector));
        // Only the text "true", in any letter case, enables useG4; any other resource value,
        // including an empty one, leaves it false.
        tileConfig.useG4 = "true".equalsIgnoreCase(context.getString(R.string.config_tile_use_g4));
        LaunchState.DDSConfig trafficConfig = new LaunchState.DDSConfig(context.getString(R.string.config_traffic_host), context.getString(R.string.config_traffic_port), context.getString(R.string.config_traffic_style), context.getString(R.string.config_traffic_username), context.getString(R.string.config_traffic_password));
        trafficConfig.useG4 = "true".equalsIgnoreCase(context.getString(R.string.config_traffic_use_g4));
        LaunchState.DDSConfig satelliteConfig = new LaunchState.DDSConfig(context.getString(R.string.config_satellite_host), context.getString(R.string.config_satellite_port), context.getString(R.string.config_satellite_style), context.getString(R.string.config_satellite_username), context.getString(R.string.config_satellite_password));
        LaunchState.DDSConfig satelliteHybridConfig = new LaunchState.DDSConfig(context.getString(R.string.config_satellite_hybrid_host), context.getString(R.string.config_satellite_hybrid_port), context.getString(R.string.config_satellite_hybrid_style), context.getString(R.string.config_satellite_hybrid_username), context.getString(R.string.config_satellite_hybrid_password));
        LaunchState.DDSConfig staticAlertConfig = new LaunchState.DDSConfig(context.getString(R.string.config_static_alert_host), context.getString(R.string.config_static_alert_port), context.getString(R.string.config_static_alert_style), context.getString(R.string.config_static_alert_username), context.getString(R.string.config_static_alert_password));
        LaunchState.DDSConfig dynamicAlertConfig = new LaunchState.DDSConfig(context.getString(R.string.config_dynamic_alert_host), context.getString(R.string.config_dynamic_alert_port), context.getString(R.string.config_dynamic_alert_style), context.getString(R.string.config_dynamic_alert_username), context.getString(R.string.config_dynamic_alert_password));
        LaunchState.DDSConfig poiConfig = new LaunchState.DDSConfig(context.getString(R.string.config_poi_host), context.getString(R.string.config_poi_port), context.getString(R.string.config_poi_style), context.getString(R.string.config_poi_username), context.getString(R.string.config_poi_password));
        // The map properties are those stored by loadProperties, so this call depends on that
        // method having run first.
        LaunchState launchState = new LaunchState(HybridMode.HYBRID, tileConfig, trafficConfig, satelliteConfig, satelliteHybridConfig, staticAlertConfig, dynamicAlertConfig, poiConfig, null, this.properties, loadExternalConfig);
        launchState.setPerspectiveRatio(flatView ? 0.0f : 1.0f);
        launchState.setZoomLevel(zoomLevel);
        return launchState;
    }

    /**
     * Reads config.properties from the external storage root into an insertion-ordered map. A
     * missing file or an IOException gives an empty map, or whatever entries were copied before
     * the failure, never null.
     */
    private static Map<String, String> loadExternalConfig() {
        Map<String, String> config = new LinkedHashMap<>();
        File file = new File(Environment.getExternalStorageDirectory(), "config.properties");
        if (file.exists()) {
            try {
                Properties fileProperties = new Properties();
                FileInputStream fileInputStream = new FileInputStream(file);
                fileProperties.load(fileInputStream);
                fileInputStream.close();
                for (Map.Entry entry : fileProperties.entrySet()) {
                    // The casts hold because Properties.load stores only String keys and values.
                    config.put((String) entry.getKey(), (String) entry.getValue());
                }
            } catch (IOException e) {
            }
        }
        return config;
    }

    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Looks up ColorPoi_<soundCode> as a hex ARGB string. A six-digit value gets an opaque FF
     * alpha: "FF0000" becomes "FFFF0000", which parses to 4294901760 and casts to -65536
     * (0xFFFF0000). Parsing as long lets values above Integer.MAX_VALUE keep their top bit. A
     * missing or unparsable value gives 0.
     */
    public final int getPoiColor(int alertCode) {
        int soundCode = AlertCodeMapper.toSoundCode(alertCode);
        String value = (String) this.properties.get(String.format("ColorPoi_%d", Integer.valueOf(soundCode)));
        int color = 0;
        if (value != null) {
            if (value.length() == 6) {
                value = "FF" + value;
            }
            try {
                color = (int) Long.parseLong(value, 16);
            } catch (NumberFormatException e) {
            }
        }
        return color;
    }

    /**
     * Same parsing as getPoiColor, but for the BorderColorPoi_<soundCode> key; a missing or bad
     * value also gives 0.
     */
    public final int getBorderPoiColor(int alertCode) {
        int soundCode = AlertCodeMapper.toSoundCode(alertCode);
        String value = (String) this.properties.get(String.format("BorderColorPoi_%d", Integer.valueOf(soundCode)));
        int color = 0;
        if (value != null) {
            if (value.length() == 6) {
                value = "FF" + value;
            }
            try {
                color = (int) Long.parseLong(value, 16);
            } catch (NumberFormatException e) {
            }
        }
        return color;
    }

    /**
     * Reads VectorPoiRatio_<soundCode> as a float. A missing or unparsable value gives 1.0, not 0,
     * unlike the color getters.
     */
    public final float getVectorPoiRatio(int alertCode) {
        int soundCode = AlertCodeMapper.toSoundCode(alertCode);
        String value = (String) this.properties.get(String.format("VectorPoiRatio_%d", Integer.valueOf(soundCode)));
        float ratio = 1.0f;
        if (value != null) {
            try {
                ratio = Float.parseFloat(value);
            } catch (NumberFormatException e) {
            }
        }
        return ratio;
    }
}
