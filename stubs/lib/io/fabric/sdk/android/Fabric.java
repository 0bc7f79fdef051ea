// Stand-in for the Fabric SDK (crash reporting and analytics), which is not served: a plain
// local replacement that only keeps what the app hands it.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Starts the given kits once per process; nothing is sent anywhere.
 */
public final class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            // The kits are only stored here; the SDK would initialize each one.
            instance = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
