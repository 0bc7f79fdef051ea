/*
 * Android platform configuration that passes the given settings to PlatformConfig along with an
 * empty, unmodifiable second map.
 */
package com.vellavex.navigation.platform.android;

import java.util.Collections;
import java.util.Map;

import com.vellavex.navigation.platform.config.PlatformConfig;

public final class AndroidPlatformConfig extends PlatformConfig {

    public AndroidPlatformConfig(Map<String, String> config) {
        super(config, Collections.<String, String>emptyMap());
    }
}
