package com.fenlerix.android.couchbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.SyncGatewayServer;

/**
 * The cloud config sync started with the engine: it replicates with the sync gateway once the
 * engine gives the credentials, hands configuration documents to the engine, queues the themes
 * of the catalog and pushes the user's properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class CouchbaseSyncTest {

    @Test
    public void configurationReachesTheEngineThemesAreQueuedAndUserPropertiesPushed() throws Exception {
        // the sync is kept per process, and the process ends with each test here
        ReflectionHelpers.setStaticField(CouchbaseSync.class, "instance", null);
        // the sync user is the partner and the device; the engine gives it the device id as password
        String deviceId = CoyoteApplication.getInstance().getTelephony().getDeviceId();
        // The sync user is the partner id and the device id joined by "_".
        String userId = CoyoteApplication.getInstance().getPreferences().getStringValue("webServicePartnerId", null) + "_" + deviceId;
        // Port 4984 is also the one the theme URL below must carry.
        try (SyncGatewayServer gateway = new SyncGatewayServer(4984, "jump", userId, deviceId)) {
            gateway.put("alert_config_fr", Map.of("type", "alert_configuration", "speed_margin", 5));
            // The catalogue names theme_night, whose own document below holds its key and assets.
            gateway.put("themes_v1.0_android", Map.of("available_themes", List.of("theme_night")));
            gateway.put("theme_night", Map.of("key", "night", "version", "2.0", "display_name", Map.of("fr", "Nuit"),
                    "assets", Map.of("mdpi", Map.of("url", "night.zip", "download_size", 10, "extract_size", 20, "md5", "0f"))));

            // Starting the engine also starts the sync.
            CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
            ShadowCoyoteServiceAPIImpl engine = Shadow.extract(ReflectionHelpers.getField(app.getEngine(), "coyoteServiceApi"));
            String userDocument = "user_properties_" + userId;
            // the themes are queued from the pulled catalogue after the configuration reaches the engine
            for (int i = 0; i < 200 && (gateway.get(userDocument) == null || engine.syncedDocuments.isEmpty()
                    || ThemeDownloader.getInstance(app).findByThemeKey("night") == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            assertEquals(1, gateway.get(userDocument).get("user_application_launch"));
            // The first document handed to the engine is the configuration, as JSON.
            assertTrue(engine.syncedDocuments.get(0).contains("\"speed_margin\":5"));
            ThemeDownloader.ThemeDownload night = ThemeDownloader.getInstance(app).findByThemeKey("night");
            assertNotNull(night);
            // The asset's relative url is resolved against the gateway's address and /storage/.
            assertEquals("http://127.0.0.1:4984/storage/night.zip", night.getUrl());
            // Stops the sync before the gateway is closed at the end of the try block.
            CouchbaseSync.getInstance().stop();
        }
    }
}
